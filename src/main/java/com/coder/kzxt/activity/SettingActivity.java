package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

public class SettingActivity extends PlainScreenActivity {

	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(this);
		title.setText(R.string.plain_setting);
		addLine(getString(R.string.plain_user_info)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open(User_Info_Activity.class, "SettingActivity");
			}
		});
		addLine(getString(R.string.plain_notification_setting)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open(NotificatSettingActivity.class, "notificatsettingactivity");
			}
		});
	}

	/** Opens target, or first the login screen, which opens target itself once logged in. */
	private void open(Class<?> target, String from) {
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("from", from);
			startActivityForResult(intent, 1);
		} else {
			startActivity(new Intent(this, target));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login here (result 1 or 2) is handed on, so the "me" page shows the user on return.
		if (requestCode == 1 && (resultCode == 1 || resultCode == 2)) {
			setResult(resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
