package com.bigkoo.lib;

/**
 * Receives the start and the end of each scroll of a WheelView.
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动轮滚动开始时执行该方法
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动轮停止滚动时执行该方法
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
