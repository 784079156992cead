/*
 * Every 10 ms, eases the scroll toward target by 30% of the remaining distance, but at least 1 px.
 * Within 1 px it lands exactly on target and reports the selection. For example, 10 px away it
 * moves 3 px, then 2.1 px, and so on.
 */
package com.bigkoo.lib;

/**
 * 平滑滚动到目标位置（条目对齐处），到达后通知选中
 */
final class SmoothScrollTimerTask implements Runnable {
    private static final int FRAME_MS = 10;

    private final WheelView wheelView;
    private final float target;

    SmoothScrollTimerTask(WheelView wheelView, float target) {
        this.wheelView = wheelView;
        this.target = target;
    }

    @Override
    public void run() {
        float rest = target - wheelView.totalScrollY;
        if (Math.abs(rest) <= 1f) {
            wheelView.totalScrollY = target;
            wheelView.invalidate();
            wheelView.onItemSelected();
            return;
        }
        float step = rest * 0.3f;
        if (Math.abs(step) < 1f) {
            step = rest > 0 ? 1f : -1f;
        }
        wheelView.totalScrollY += step;
        wheelView.invalidate();
        wheelView.postDelayed(this, FRAME_MS);
    }
}
