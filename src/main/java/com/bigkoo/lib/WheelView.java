/*
 * Draws a vertical wheel of adapter items and turns touches into a scroll offset. A drag moves the
 * offset directly, and a fling hands it to an inertia task. Every stop is eased by a smooth-scroll
 * task onto a whole row, after which the selection is stored and the listener told. At most one
 * task runs at a time on this view's message queue; a new touch, task or setCurrentItem cancels
 * it. With cyclic off, the offset is held between the first and last row.
 */
package com.bigkoo.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.adapter.WheelAdapter;
import com.bigkoo.listener.OnItemSelectedListener;
import com.gk.women.R;

/**
 * 滚轮：上下拖动或快速滑动选择一个条目，停下后对齐到中间一行并通知选中
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 7;
    private static final float LINE_SPACING = 2.2f;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private final GestureDetector gestureDetector;
    private final Paint paintOuterText;
    private final Paint paintCenterText;
    private final Paint paintIndicator;
    private final float itemHeight;
    private boolean isLoop;
    private int selectedItem;
    private float lastY;
    /**
     * The running inertia or smooth-scroll task, kept so it can be removed from the queue before
     * another starts.
     */
    private Runnable task;
    /** 从第0项起滚过的距离（像素），第i项在中间时为 i * itemHeight */
    float totalScrollY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = getResources().getDimension(R.dimen.pickerview_textsize);
        paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOuterText.setTextSize(textSize);
        paintOuterText.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_out));
        paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCenterText.setTextSize(textSize);
        paintCenterText.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_center));
        paintIndicator = new Paint();
        paintIndicator.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_divider));
        // Row height; for example, a 20 px text size gives 44 px rows.
        itemHeight = textSize * LINE_SPACING;
        gestureDetector = new GestureDetector(context, new LoopViewGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public final void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Jumps without animation and without calling the listener. A running task is cancelled first
     * so it can't move the wheel afterwards.
     */
    public final void setCurrentItem(int currentItem) {
        cancelTask();
        selectedItem = currentItem;
        totalScrollY = currentItem * itemHeight;
        invalidate();
    }

    public final int getCurrentItem() {
        int count = count();
        if (count == 0) {
            return 0;
        }
        if (isLoop) {
            // In cyclic mode selectedItem can run past either end, so it is wrapped; with 5 items,
            // -2 gives 3.
            return ((selectedItem % count) + count) % count;
        }
        return Math.max(0, Math.min(selectedItem, count - 1));
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** 不循环时把滚动距离限制在首尾条目之间；到了边界返回true */
    boolean clampScroll() {
        if (isLoop) {
            return false;
        }
        float max = Math.max(0, count() - 1) * itemHeight;
        if (totalScrollY <= 0) {
            totalScrollY = 0;
            return true;
        }
        if (totalScrollY >= max) {
            totalScrollY = max;
            return true;
        }
        return false;
    }

    void scrollBy(float velocityY) {
        cancelTask();
        task = new InertiaTimerTask(this, velocityY);
        post(task);
    }

    void smoothScroll() {
        cancelTask();
        // The target is the nearest whole row: with 44 px rows, a scroll of 100 px gives row 2, so
        // 88 px.
        task = new SmoothScrollTimerTask(this, Math.round(totalScrollY / itemHeight) * itemHeight);
        post(task);
    }

    private void cancelTask() {
        if (task != null) {
            removeCallbacks(task);
            task = null;
        }
    }

    void onItemSelected() {
        task = null;
        selectedItem = Math.round(totalScrollY / itemHeight);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(getCurrentItem());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always seven rows whatever the parent allows, for example 308 px for 44 px
        // rows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (itemHeight * VISIBLE_ITEMS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintIndicator);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintIndicator);
        if (count == 0) {
            return;
        }
        float position = totalScrollY / itemHeight;
        // Starts one row above the top visible row and draws ten rows, so rows partly scrolled in
        // at either edge are drawn too; position 2.4 draws rows -2 to 7.
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            int index = i;
            if (isLoop) {
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            Object item = adapter.getItem(index);
            String text = item == null ? "" : item.toString();
            // Only the row within half a row of the middle gets the center color.
            Paint paint = Math.abs(i - position) < 0.5f ? paintCenterText : paintOuterText;
            float y = centerY + (i - position) * itemHeight;
            // Shifting by half of ascent plus descent centers the text vertically on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so a fling on ACTION_UP has already started its
        // inertia task before the switch decides about snapping.
        boolean fling = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelTask();
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the offset, bringing later items to the middle.
                totalScrollY += lastY - event.getY();
                lastY = event.getY();
                clampScroll();
                invalidate();
                break;
            default:
                // An up or cancel without a fling snaps to the nearest row.
                if (!fling) {
                    smoothScroll();
                }
                break;
        }
        return true;
    }
}
