/*
 * Keeps one process-wide record of the most recently registered Activity. The reference is weak,
 * so it does not keep a finished Activity from being collected. The getter returns null when
 * nothing was set or the Activity has been collected.
 */
package com.coder.kzxt.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前处于前台的Activity
 */
public class MyActivityManager {

	private static final MyActivityManager instance = new MyActivityManager();
	private WeakReference<Activity> current;

	private MyActivityManager() {
	}

	public static MyActivityManager getInstance() {
		return instance;
	}

	public Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	public void setCurrentActivity(Activity activity) {
		current = new WeakReference<Activity>(activity);
	}
}
