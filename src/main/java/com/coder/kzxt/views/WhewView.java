/*
 * Draws rings spreading from the view's centre while started, with onDraw posting the next frame
 * about every 16 ms. Each frame adds a ring at radius 0 when there is none or when the newest has
 * passed a sixth of half the max width. It then draws each ring with an alpha that falls from 127
 * to 0 as the ring grows, moves the ring out by step, and drops rings past that half. stop clears
 * the rings, so the next start begins from an empty set.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gk.women.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings spreading from the centre while started: each grows by the step every frame and fades out
 * at the max width; a new ring starts when the newest has grown a sixth of the way.
 */
public class WhewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radii of the live rings, oldest first, since new rings are appended.
     */
    private final List<Integer> rings = new ArrayList<Integer>();
    private int maxWidth = 510;
    private int step = 1;
    private boolean isStarting;

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.first_theme));
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public boolean isStarting() {
        return isStarting;
    }

    public void start() {
        isStarting = true;
        invalidate();
    }

    public void stop() {
        isStarting = false;
        rings.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isStarting) {
            return;
        }
        int radius = maxWidth / 2;
        // Example: the default max width of 510 gives a radius of 255, so a new ring starts once
        // the newest one exceeds 255 / 6 = 42.
        if (rings.isEmpty() || rings.get(rings.size() - 1) > radius / 6) {
            rings.add(0);
        }
        // Walking backwards lets remove(i) drop a ring without skipping the one after it.
        for (int i = rings.size() - 1; i >= 0; i--) {
            int r = rings.get(i);
            if (r > radius) {
                rings.remove(i);
                continue;
            }
            paint.setAlpha(255 * (radius - r) / radius / 2);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            rings.set(i, r + step);
        }
        // Keeps the frames coming; the loop ends when stop clears isStarting and the next onDraw
        // returns early.
        postInvalidateDelayed(16);
    }
}
