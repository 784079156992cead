/*
 * Shows a plain member-info screen that passes the userid extra, with its user-id label, to
 * addExtra.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class Members_Of_ClassInfo_Activity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_member_info);
		addExtra(R.string.plain_user_id, "userid");
	}
}
