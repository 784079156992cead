/*
 * Starts an inertia scroll from a fling's vertical speed; returning true marks the fling as taken,
 * so WheelView's touch handling skips its own snap.
 */
package com.bigkoo.lib;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 把滚轮上的快速滑动交给滚轮做惯性滚动
 */
final class LoopViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final WheelView wheelView;

    LoopViewGestureListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.scrollBy(velocityY);
        return true;
    }
}
