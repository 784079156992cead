/*
 * A vertical LinearLayout that adds a code-created 56dp add button after its XML children once
 * inflation ends, then collapses. expand and collapse set every child except the add button to
 * VISIBLE or GONE and rotate the add button 45 degrees or back. No click is attached here, so
 * callers fetch the add button and call expand or collapse themselves.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gk.women.R;

/**
 * A column of the action buttons declared inside it, with an add button at the bottom. The
 * buttons are hidden (collapsed) until expand(); the add button turns to a cross while expanded.
 */
public class FloatingActionsMenu extends LinearLayout {
    private final ImageButton addButton;
    private boolean expanded;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 56dp in pixels: at density 2.0 this is 112 px.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addButton = new ImageButton(context);
        addButton.setBackgroundResource(R.drawable.fab_add_bg);
        addButton.setImageResource(android.R.drawable.ic_input_add);
        addButton.setLayoutParams(new LayoutParams(size, size));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added in onFinishInflate so it comes after the XML children and sits at the bottom of
        // the column.
        addView(addButton);
        collapse();
    }

    public View getAddButton() {
        return addButton;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != addButton) {
                // GONE takes hidden buttons out of the layout, so a collapsed menu is only as tall
                // as the add button.
                child.setVisibility(expand ? VISIBLE : GONE);
            }
        }
        // The rotation is set at once, with no animation.
        addButton.setRotation(expand ? 45 : 0);
    }
}
