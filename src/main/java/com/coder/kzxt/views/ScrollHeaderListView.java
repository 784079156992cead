/*
 * Pins a header view over an ExpandableListView for the group whose rows are at the top.
 * configureHeader runs on every layout and scroll. It asks the adapter, when that adapter
 * implements QQHeaderAdapter, which state applies, lets it fill the header, and lays the header
 * out, shifted up and faded when the next group pushes it. dispatchDraw then paints the header
 * after the rows. A touch that starts on the shown header is kept from the list, and a release on
 * it toggles the top group and reports the new state through setGroupClickStatus. Nothing is
 * pinned until setHeaderView has been given a view.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the group row of the rows at the top pinned over them (filled
 * in by the adapter's configureQQHeader), pushed up by the next group. A tap on the pinned row
 * collapses or expands its group.
 */
public class ScrollHeaderListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Only an adapter passed to setAdapter that implements this interface enables the header; any
     * other adapter leaves it hidden.
     */
    public interface QQHeaderAdapter {
        /** 0 hides the pinned row, 1 shows it, 2 shows it pushed up by the next group. */
        int getQQHeaderState(int groupPosition, int childPosition);

        /**
         * alpha is 255 while the header sits at the top and falls toward 0 as the next group
         * pushes it out.
         */
        void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * Receives 0 after a tap on the header collapses the group and 1 after a tap expands it.
         */
        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }

    private View headerView;
    private boolean headerVisible;
    /**
     * Set on each ACTION_DOWN and kept for the rest of that gesture, so the list gets either the
     * whole gesture or none of it.
     */
    private boolean headerTouched;
    private QQHeaderAdapter qqAdapter;

    public ScrollHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own scrolls. A list holds a single scroll listener, so a later
        // setOnScrollListener call would stop the header updating on scroll.
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        // The header is never added as a child, so it is given layout params here for measureChild
        // to read.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter clears qqAdapter, and configureHeader then returns before pinning
        // anything.
        qqAdapter = adapter instanceof QQHeaderAdapter ? (QQHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // Measured after the list with the list's own specs, so configureHeader can read the
            // header's measured height.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // The header is not a child, so this call is the only thing that paints it; drawing it
            // after the rows puts it on top.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeader();
    }

    private void configureHeader() {
        // Cleared first so that every early return below leaves the header hidden.
        headerVisible = false;
        if (headerView == null || qqAdapter == null || getChildCount() == 0) {
            return;
        }
        // Maps the adapter position of the first visible row to its group and child; the child is
        // -1 when that row is a group row.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        int state = qqAdapter.getQQHeaderState(group, child);
        if (state == 0) {
            return;
        }
        int height = headerView.getMeasuredHeight();
        int y = 0;
        int alpha = 255;
        int bottom = getChildAt(0).getBottom();
        // Example: a header 60 px high and a first row ending at 20 px give y = -40 and alpha =
        // 255 * 20 / 60 = 85.
        if (state == 2 && bottom < height) {
            y = bottom - height;
            alpha = 255 * (height + y) / height;
        }
        qqAdapter.configureQQHeader(headerView, group, child, alpha);
        headerView.layout(0, y, headerView.getMeasuredWidth(), height + y);
        headerVisible = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only a press above the header's bottom edge claims the gesture. That edge moves up
            // while the header is being pushed, so the hit area shrinks with it.
            headerTouched = headerVisible && ev.getY() < headerView.getBottom();
        }
        if (!headerTouched) {
            return super.dispatchTouchEvent(ev);
        }
        // A release that has drifted below the header toggles nothing, yet the gesture stays
        // consumed.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() < headerView.getBottom()) {
            int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
            if (isGroupExpanded(group)) {
                collapseGroup(group);
                qqAdapter.setGroupClickStatus(group, 0);
            } else {
                expandGroup(group);
                qqAdapter.setGroupClickStatus(group, 1);
            }
            // Brings the toggled group to the top of the list.
            setSelectedGroup(group);
        }
        // Every event of a claimed gesture is consumed here, so the rows under the header never
        // receive it.
        return true;
    }
}
