/*
 * Registration screen: a titled plain screen whose body has no lines.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class RegisterPhoneActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.login_register);
	}
}
