// Stand-in for the Baidu Cloud Push SDK (not served): startWork only remembers that push was started and with which key.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static String apiKey;

	public static void startWork(Context context, int loginType, String key) {
		apiKey = key;
	}

	/** The API key push was last started with, or null if it was never started. */
	public static String getStartedApiKey() {
		return apiKey;
	}
}
