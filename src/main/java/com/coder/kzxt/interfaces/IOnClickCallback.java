package com.coder.kzxt.interfaces;

/**
 * 点击事件回调
 */
public interface IOnClickCallback {

	void onClickCallback();
}
