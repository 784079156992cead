/*
 * Student sign-in screen on the plain layout: it shows the classId and number extras when present.
 * One line opens MapLocationActivity. Another line sends a sign-in request for that class and
 * code, and the server's message is shown as a toast.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

public class Sign_Student_Activity_New extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_sign);
		// Each line appears only when the caller passed that extra with a non-empty value.
		addExtra(R.string.plain_class_id, "classId");
		addExtra(R.string.plain_sign_number, "number");
		// 签到位置：附近地点列表（MapLocationActivity）
		addLine(getString(R.string.plain_sign_location)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Sign_Student_Activity_New.this, MapLocationActivity.class));
			}
		});
		// 签到：以班级和签到码向服务器签到，显示服务器的回复
		addLine(getString(R.string.signin)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tap starts its own request; taps are not merged or blocked while one is
				// running.
				new SignInAsyncTask().executeOnExecutor(Constants.exec);
			}
		});
	}

	private class SignInAsyncTask extends AsyncTask<String, Integer, BaseResult> {

		@Override
		protected BaseResult doInBackground(String... params) {
			PublicUtils pu = new PublicUtils(Sign_Student_Activity_New.this);
			// Missing extras are concatenated into the query as the text "null".
			return PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL
					+ "signInAction?mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
					+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&classId="
					+ getIntent().getStringExtra("classId") + "&signInNumber=" + getIntent().getStringExtra("number")));
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// Shows the message of whatever result came back, for success and failure alike.
			Toast.makeText(Sign_Student_Activity_New.this, result.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}
}
