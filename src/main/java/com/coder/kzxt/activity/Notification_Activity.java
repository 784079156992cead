/*
 * Notification screen: the plain title bar and back control with this title, and an empty body.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class Notification_Activity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_notification);
	}
}
