package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class LoginPhoneFirstActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.login_forget_password);
		// LoginActivity clears the typed password when the forgot-password screen returns 3.
		setResult(3);
	}
}
