/*
 * Shows a plain screen titled my-gambits that passes the userName extra, with its label, to
 * addExtra.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class MyGambitsActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_my_gambits);
		addExtra(R.string.plain_user_name, "userName");
	}
}
