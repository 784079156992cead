package com.coder.kzxt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.kzxt.utils.MyBaseActivity;
import com.gk.women.R;

/**
 * Base of the plain screens: a title bar with a back control and a title, and under it the lines
 * the screen shows.
 */
public class PlainScreenActivity extends MyBaseActivity {

	protected TextView title;
	protected LinearLayout plain_body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_screen);
		title = (TextView) findViewById(R.id.title);
		plain_body = (LinearLayout) findViewById(R.id.plain_body);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	protected TextView addLine(String text) {
		TextView line = (TextView) getLayoutInflater().inflate(R.layout.item_plain_line, plain_body, false);
		line.setText(text);
		plain_body.addView(line);
		return line;
	}

	/** Shows the label and the extra under key, when the caller handed one. */
	protected void addExtra(int label, String key) {
		Bundle extras = getIntent().getExtras();
		Object value = extras == null ? null : extras.get(key);
		if (value != null && !TextUtils.isEmpty(value.toString())) {
			addLine(getString(label) + value);
		}
	}
}
