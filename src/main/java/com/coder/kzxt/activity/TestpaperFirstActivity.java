/*
 * Plain screen titled with the name extra, or with the generic test paper title when that extra is
 * missing or empty.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.gk.women.R;

public class TestpaperFirstActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(name)) {
			title.setText(R.string.plain_testpaper);
		} else {
			title.setText(name);
		}
	}
}
