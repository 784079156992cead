/*
 * Plain screen titled by showType: "preview" gives the preview title, any other value or none
 * gives the test page title. The limitedTime extra is passed to addExtra with its label.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class TestPageActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("preview".equals(getIntent().getStringExtra("showType"))
				? R.string.plain_test_preview : R.string.plain_test_page);
		addExtra(R.string.plain_limited_time, "limitedTime");
	}
}
