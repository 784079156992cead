/*
 * Shows a coming-soon screen whose line is the Looking_forward_string extra, or the title string
 * when that extra is missing or empty.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.gk.women.R;

public class LookingForwardActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_looking_forward);
		String text = getIntent().getStringExtra("Looking_forward_string");
		addLine(TextUtils.isEmpty(text) ? getString(R.string.plain_looking_forward) : text);
	}
}
