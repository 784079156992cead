package com.bigkoo.lib;

/**
 * Implemented by callers that react to a wheel's selected value changing.
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮的值改变时执行该方法
     * @param wheel 滚轮的引用
     * @param oldValue 值改变前
     * @param newValue 值改变后
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
