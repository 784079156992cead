/*
 * Runs one fling frame every 16 ms: it moves the scroll by velocity times frame time and keeps 92%
 * of the velocity. It hands over to snapping once the wheel hits an end or the speed falls under
 * 200 px/s. A downward fling lowers the scroll. For example, 1000 px/s first moves 16 px and snaps
 * after 20 frames.
 */
package com.bigkoo.lib;

/**
 * 快速滑动后的惯性滚动：速度逐帧衰减，慢下来或到头后对齐到最近的条目
 */
final class InertiaTimerTask implements Runnable {
    private static final int FRAME_MS = 16;
    private static final float DECAY = 0.92f;
    private static final float MIN_VELOCITY = 200f;

    private final WheelView wheelView;
    /** 像素/秒，手指向下滑为正 */
    private float velocity;

    InertiaTimerTask(WheelView wheelView, float velocityY) {
        this.wheelView = wheelView;
        this.velocity = velocityY;
    }

    @Override
    public void run() {
        wheelView.totalScrollY -= velocity * FRAME_MS / 1000f;
        boolean atEnd = wheelView.clampScroll();
        velocity *= DECAY;
        wheelView.invalidate();
        if (atEnd || Math.abs(velocity) < MIN_VELOCITY) {
            wheelView.smoothScroll();
        } else {
            wheelView.postDelayed(this, FRAME_MS);
        }
    }
}
