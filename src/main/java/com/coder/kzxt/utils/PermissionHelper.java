/*
 * Runs a runtime permission request for an Activity or Fragment and turns the outcome into one
 * callback: granted, denied or cancel. The latest request's state lives in fields, so the host
 * must forward both its permission results and its resume events here, and a new request replaces
 * any pending one.
 */
package com.coder.kzxt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.coder.kzxt.activity.RequestPermissionCallBack;
import com.gk.women.R;

import java.util.ArrayList;

/**
 * 动态权限申请，MyBaseActivity 与 BaseFragment 共用。
 * 必须的权限（mustGrant）被拒绝时弹出说明：可重新授权（denied）、去设置或取消（cancel）；
 * 已选择“不再询问”时只提供去设置，从设置返回后按当时的授权结果回调。
 */
public class PermissionHelper {

	public static final int REQUEST_CODE = 0x7e1;

	private String[] permissions;
	private boolean mustGrant;
	private String permissionDesc;
	private RequestPermissionCallBack callBack;
	private boolean inSettings;

	/** host 为申请权限的 Activity 或 Fragment */
	public void request(Object host, Activity activity, String[] permissions, boolean mustGrant, String permissionDesc,
			RequestPermissionCallBack callBack) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// Before API 23 permissions are granted at install time, so the callback fires at once and
		// no state is stored; the same happens when nothing is missing.
		if (Build.VERSION.SDK_INT < 23 || missing.isEmpty()) {
			callBack.granted();
			return;
		}
		// The full list is kept, not just the missing entries, so the check after returning from
		// settings covers every requested permission.
		this.permissions = permissions;
		this.mustGrant = mustGrant;
		this.permissionDesc = permissionDesc;
		this.callBack = callBack;
		String[] ask = missing.toArray(new String[missing.size()]);
		if (host instanceof Fragment) {
			((Fragment) host).requestPermissions(ask, REQUEST_CODE);
		} else {
			ActivityCompat.requestPermissions(activity, ask, REQUEST_CODE);
		}
	}

	public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || callBack == null) {
			return;
		}
		boolean granted = grantResults.length > 0;
		boolean neverAsk = false;
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				// A refusal with no rationale to show means the user chose not to be asked again,
				// so only the settings screen can change the answer.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
					neverAsk = true;
				}
			}
		}
		// The callback is copied to a final local for the dialog listeners. The field is cleared
		// before each callback runs, so a later result or resume cannot fire it a second time.
		final RequestPermissionCallBack cb = callBack;
		if (granted) {
			callBack = null;
			cb.granted();
			return;
		}
		// An optional permission, or a host that is closing and cannot show a dialog, ends
		// directly in denied.
		if (!mustGrant || activity.isFinishing()) {
			callBack = null;
			cb.denied();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.perm_dialog_title)
				.setMessage(activity.getString(R.string.perm_dialog_msg, permissionDesc))
				.setCancelable(false)
				.setNegativeButton(R.string.perm_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack = null;
						cb.cancel();
					}
				});
		// The settings button leaves the callback field set, so the resume hook can report the
		// outcome once the user returns.
		if (neverAsk) {
			builder.setPositiveButton(R.string.perm_go_settings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					inSettings = true;
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.fromParts("package", activity.getPackageName(), null));
					activity.startActivity(intent);
				}
			});
		} else {
			builder.setPositiveButton(R.string.perm_retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callBack = null;
					cb.denied();
				}
			});
		}
		builder.show();
	}

	/** 从系统设置返回时调用 */
	public void onResume(Activity activity) {
		if (!inSettings || callBack == null) {
			return;
		}
		inSettings = false;
		RequestPermissionCallBack cb = callBack;
		callBack = null;
		// If any single permission is still refused, the result is denied; for example, camera
		// granted but storage still refused reports denied.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				cb.denied();
				return;
			}
		}
		cb.granted();
	}
}
