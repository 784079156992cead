/*
 * Edits the stored email: the field starts with the saved value, and saving checks the trimmed
 * text against Android's email pattern before storing it through PublicUtils.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

/**
 * 修改邮箱：显示现在的邮箱，保存新填的邮箱后返回2，调用方据此刷新显示
 */
public class ChangeEmailActivity extends MyBaseActivity {

	private EditText et_email;
	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_email);
		pu = new PublicUtils(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.change_email);
		et_email = (EditText) findViewById(R.id.et_email);
		et_email.setText(pu.getEmail());
		// The back arrow finishes without setting a result, so the caller gets the default
		// cancelled result and does not refresh.
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(R.string.save);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = et_email.getText().toString().trim();
				// An invalid address, including an empty one, shows an error on the field and
				// keeps the screen open.
				if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					et_email.setError(getResources().getString(R.string.email_error));
					return;
				}
				pu.setEmail(email);
				setResult(2);
				finish();
			}
		});
	}
}
