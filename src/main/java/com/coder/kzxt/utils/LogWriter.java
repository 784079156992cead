/*
 * Writes a debug log line under one fixed tag; a null message is logged as the text null.
 */
package com.coder.kzxt.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogWriter {

	private static final String TAG = "kzxt";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
