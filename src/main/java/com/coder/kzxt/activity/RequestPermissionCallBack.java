package com.coder.kzxt.activity;

/**
 * 动态权限申请的结果回调
 */
public interface RequestPermissionCallBack {

	/** 全部权限已授予 */
	void granted();

	/** 用户拒绝了权限 */
	void denied();

	/** 用户在说明对话框中选择了取消 */
	void cancel();
}
