package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class Sign_Student_Activity_New extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_sign);
		addExtra(R.string.plain_class_id, "classId");
		addExtra(R.string.plain_sign_number, "number");
	}
}
