/*
 * Base Activity that registers itself as the current Activity when created and on each resume. It
 * routes permission requests and their results through one helper object owned by this Activity.
 */
package com.coder.kzxt.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.coder.kzxt.activity.RequestPermissionCallBack;

/**
 * 所有页面的基类：记录当前页面，提供动态权限申请
 */
public class MyBaseActivity extends FragmentActivity {

	private final PermissionHelper permissionHelper = new PermissionHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering again on resume keeps the record on the visible Activity after the user
		// returns from another one. The helper's resume hook then reports the outcome if the user
		// is coming back from the system settings screen.
		MyActivityManager.getInstance().setCurrentActivity(this);
		permissionHelper.onResume(this);
	}

	/**
	 * 申请权限
	 *
	 * @param mustGrant      是否为必须的权限：被拒绝时弹出说明（重新授权 / 去设置 / 取消）
	 * @param permissionDesc 权限说明，如“相机权限”
	 */
	public void requestPermissions(Activity activity, String[] permissions, boolean mustGrant, String permissionDesc,
			RequestPermissionCallBack callBack) {
		permissionHelper.request(activity, activity, permissions, mustGrant, permissionDesc, callBack);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The superclass sees every result first. The helper then ignores any result whose request
		// code is not its own.
		permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
