/*
 * Base fragment that calls lazyLoad once its activity is created and it is visible, and again each
 * later time it becomes visible, so subclasses may load more than once. It also routes permission
 * requests and their results through one PermissionHelper, which is told about each resume.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.coder.kzxt.utils.PermissionHelper;

/**
 * 懒加载的Fragment基类：创建完成且对用户可见时调用 lazyLoad()
 */
public abstract class BaseFragment extends Fragment {

	/** 当前是否对用户可见 */
	protected boolean isVisible;
	/**
	 * Set once in onActivityCreated and never reset; it keeps lazyLoad from running before the
	 * activity and view exist.
	 */
	private boolean created;
	private final PermissionHelper permissionHelper = new PermissionHelper();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser && created) {
			lazyLoad();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		created = true;
		// The hint may have been set before creation, when lazyLoad was skipped, so it is read
		// again here.
		isVisible = getUserVisibleHint();
		if (isVisible) {
			lazyLoad();
		}
	}

	/** 可见时加载数据 */
	protected abstract void lazyLoad();

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			permissionHelper.onResume(getActivity());
		}
	}

	/** 申请权限，参数同 MyBaseActivity.requestPermissions */
	public void requestPermissions(Activity activity, String[] permissions, boolean mustGrant, String permissionDesc,
			RequestPermissionCallBack callBack) {
		permissionHelper.request(this, activity, permissions, mustGrant, permissionDesc, callBack);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (getActivity() != null) {
			permissionHelper.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
		}
	}
}
