/*
 * Scatters every keyword handed to addKeyWord across the frame when show is called. Each keyword
 * becomes a new TextView with a random size, fading and scaling in from its own centre. show
 * stores a random pair of fractions in each child's tag, and onLayout turns that pair into an
 * offset inside the space the child leaves free. A child therefore keeps its place through later
 * layout passes until show runs again.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gk.women.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the added keywords scattered at random places, each fading and growing in.
 */
public class RandomTextView extends FrameLayout {
    /**
     * Keywords build up across calls to show and nothing in this class removes one, so each show
     * redraws every keyword added so far.
     */
    private final List<String> keywords = new ArrayList<String>();
    private final Random random = new Random();

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addKeyWord(String keyword) {
        keywords.add(keyword);
    }

    public void show() {
        // Drops the previous batch, so calling show twice does not stack two copies of each word.
        removeAllViews();
        for (String keyword : keywords) {
            TextView text = new TextView(getContext());
            text.setText(keyword);
            // nextInt(6) gives 0 to 5, so text sizes run from 12 to 17.
            text.setTextSize(12 + random.nextInt(6));
            text.setTextColor(getResources().getColor(R.color.first_theme));
            // Relative position in the free space, applied in onLayout.
            text.setTag(new float[]{random.nextFloat(), random.nextFloat()});
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(new AlphaAnimation(0f, 1f));
            animation.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            animation.setDuration(600);
            text.startAnimation(animation);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The superclass first places children by their gravity; the loop then moves each child
        // whose tag holds the float pair.
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof float[]) {
                float[] place = (float[]) child.getTag();
                // Example: a 1000 px wide frame and a 200 px wide child leave 800 px, so a
                // fraction of 0.25 puts the left edge at 200. A child wider than the frame gets 0
                // free space from the max, so it sits at x 0.
                int x = (int) (place[0] * Math.max(0, getWidth() - child.getMeasuredWidth()));
                int y = (int) (place[1] * Math.max(0, getHeight() - child.getMeasuredHeight()));
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
    }
}
