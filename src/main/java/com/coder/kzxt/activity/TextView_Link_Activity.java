/*
 * Shows the web_url page in a WebView under the title extra. Both the system Back key and the
 * title bar's left image go through onBackPressed. When the from extra is "welcome", onBackPressed
 * also starts the main tab screen before closing.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.coder.kzxt.utils.MyBaseActivity;
import com.gk.women.R;

/** Shows the page web_url under the title title. */
public class TextView_Link_Activity extends MyBaseActivity {

	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_link);
		from = getIntent().getStringExtra("from");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		WebView webview = (WebView) findViewById(R.id.webview);
		// With a plain WebViewClient set, pages the user follows load inside this WebView rather
		// than being passed to a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("web_url"));
	}

	@Override
	public void onBackPressed() {
		// Opened from the splash advert: WelcomeActivity has finished, so go on to the main screen.
		if ("welcome".equals(from)) {
			Intent intent = new Intent(this, MainBottomTabPagerActivity.class);
			intent.putExtra("from", "main");
			startActivity(intent);
		}
		finish();
	}
}
