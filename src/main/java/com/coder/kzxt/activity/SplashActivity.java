package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gk.women.R;

/** Shown instead of the main screen when WelcomeActivity.startSplash() runs; it goes on to the main screen. */
public class SplashActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.app_name);
		addLine(getString(R.string.plain_enter)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// WelcomeActivity has finished, so leaving goes on to the main screen.
		Intent intent = new Intent(this, MainBottomTabPagerActivity.class);
		intent.putExtra("from", "main");
		startActivity(intent);
		finish();
	}
}
