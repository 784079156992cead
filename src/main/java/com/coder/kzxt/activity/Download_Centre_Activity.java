package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class Download_Centre_Activity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_download_centre);
	}
}
