/*
 * Lets the user replace the bound phone number in two steps, with each network call run in its own
 * AsyncTask. The first step loads a captcha image keyed by the device id. When the phone number
 * and captcha are filled in, RegisterPhoneAsyncTask posts them to getMobileCodeAction; on success
 * it starts the 60-second TimeCount and shows a notice. The second step checks the network, the
 * phone number and the SMS code, then RegisterPhoneChangeAsyncTask posts them to
 * modifyAccountAction with the user's uid and oauth tokens. On success it saves the new number
 * through PublicUtils, sets result 2 and finishes.
 */
package com.coder.kzxt.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONObject;

public class ChangePhoneNumberActivity extends MyBaseActivity {

	/**
	 * dialog is the loading dialog of the change request and dialogCode that of the code request;
	 * each is dismissed in its task's onPostExecute and again in onDestroy.
	 */
	private Dialog dialog, dialogCode;
	private EditText et_changePhoneNumber_getphonenumber, et_changePhoneNumber_refer;
	private LinearLayout img_code_ly;
	private TimeCount timeCount;
	private Button tv_changePhoneNumber_getphonenumber_button, tv_changePhoneNumbe_referbutton;
	/**
	 * Set by the two judge methods before a task starts; RegisterPhoneAsyncTask reads img_code,
	 * while both tasks reread the phone and SMS code from the text boxes.
	 */
	private String newPhoneNUmber, authCode, img_code;
	private PublicUtils pu;
	private ImageLoader imageLoader;
	private ImageView img_code_iv;
	private EditText img_code_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephonenumber);
		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		// The captcha URL is the same for a given device, so both caches are cleared to make the
		// loader fetch a new image instead of reusing a stored one.
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.change_phone));
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every exit path here, the back arrow, the back key and a successful change,
				// reports result code 2.
				setResult(2);
				finish();
			}
		});
		et_changePhoneNumber_getphonenumber = (EditText) findViewById(R.id.et_changePhoneNumber_getphonenumber);
		img_code_ly = (LinearLayout) findViewById(R.id.img_code_ly);
		img_code_iv = (ImageView) findViewById(R.id.img_code_iv);
		img_code_et = (EditText) findViewById(R.id.img_code_et);
		// The same pu.getImeiNum() device id is also sent with the code request in
		// RegisterPhoneAsyncTask.
		String codeStr = Constants.URLHeader + "/Mobile/Index/captchaAction?deviceId=" + pu.getImeiNum() + "&w=300&h=150&fs=60&l=4";
		Log.v("kzxt_dev", "获取码图片：" + codeStr);
		imageLoader.displayImage(codeStr, img_code_iv, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Whether or not the load succeeds, the loading dialog is dismissed if it is
				// showing; a failed load also shows a long toast.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "获取图形验证码失败", Toast.LENGTH_LONG).show();
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
		et_changePhoneNumber_refer = (EditText) findViewById(R.id.et_changePhoneNumber_refer);
		// The countdown runs 60000 ms with 1000 ms ticks, so the button shows about 60 down to 1
		// seconds before onFinish re-enables it.
		timeCount = new TimeCount(60000, 1000);
		tv_changePhoneNumber_getphonenumber_button = (Button) findViewById(R.id.tv_changePhoneNumber_getphonenumber_button);
		tv_changePhoneNumbe_referbutton = (Button) findViewById(R.id.tv_changePhoneNumbe_referbutton);
		tv_changePhoneNumber_getphonenumber_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				judgeNewPhone();
			}
		});
		tv_changePhoneNumbe_referbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stats event is recorded before the network check, so a tap is counted even
				// when offline.
				StatService.onEvent(getApplicationContext(), "EditUserInfo", getResources().getString(R.string.bind_phone),
						1);
				if (NetworkUtil.isNetworkAvailable(ChangePhoneNumberActivity.this)) {
					judgeIsPhoneNumber();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		img_code_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the captcha image reloads it after clearing the caches; unlike the
				// listener in onCreate, this one dismisses no dialog.
				imageLoader.clearDiskCache();
				imageLoader.clearMemoryCache();
				String codeStr = Constants.URLHeader + "/Mobile/Index/captchaAction?deviceId=" + pu.getImeiNum() + "&w=300&h=150&fs=60&l=4";
				Log.v("kzxt_dev", "获取码图片：" + codeStr);
				imageLoader.displayImage(codeStr, img_code_iv, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Toast.makeText(getApplicationContext(), "获取图形验证码失败", Toast.LENGTH_LONG).show();
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
			}
		});
	}

	/**
	 * The phone number is checked before the captcha, so at most one error is shown per tap. The
	 * captcha has inner spaces removed, while the phone number is only trimmed.
	 */
	private void judgeNewPhone() {
		newPhoneNUmber = et_changePhoneNumber_getphonenumber.getText().toString().trim();
		if (TextUtils.isEmpty(newPhoneNUmber)) {
			et_changePhoneNumber_getphonenumber.setError(getResources().getString(R.string.input_phone_hint));
			et_changePhoneNumber_getphonenumber.setHintTextColor(getResources().getColor(R.color.font_red));
		} else {
			img_code = img_code_et.getText().toString().replace(" ", "").trim();
			if (TextUtils.isEmpty(img_code)) {
				img_code_et.setError("请输入验证码");
				img_code_et.setHintTextColor(getResources().getColor(R.color.font_red));
			} else {
				// Constants.API_LEVEL_11 chooses between running on the shared Constants.exec
				// executor and the default execute().
				if (Constants.API_LEVEL_11)
					new RegisterPhoneAsyncTask().executeOnExecutor(Constants.exec);
				else
					new RegisterPhoneAsyncTask().execute();
			}
		}
	}

	/**
	 * The network was already checked by the caller. Empty fields are checked in order, phone
	 * number and then SMS code, and only the first empty one gets an error.
	 */
	private void judgeIsPhoneNumber() {
		newPhoneNUmber = et_changePhoneNumber_getphonenumber.getText().toString().trim();
		authCode = et_changePhoneNumber_refer.getText().toString().trim();
		if (TextUtils.isEmpty(newPhoneNUmber)) {
			et_changePhoneNumber_getphonenumber.setError(getResources().getString(R.string.input_phone_hint));
			et_changePhoneNumber_getphonenumber.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if (TextUtils.isEmpty(authCode)) {
			et_changePhoneNumber_refer.setError(getResources().getString(R.string.input_auth_code_hint));
			et_changePhoneNumber_refer.setHintTextColor(getResources().getColor(R.color.font_red));
		} else {
			if (Constants.API_LEVEL_11)
				new RegisterPhoneChangeAsyncTask().executeOnExecutor(Constants.exec);
			else
				new RegisterPhoneChangeAsyncTask().execute();
		}
	}

	/**
	 * Called only after a successful code request, to show a one-button dialog telling the user a
	 * code was sent.
	 */
	public void getDynamic() {
		CustomNewDialog customDialog = new CustomNewDialog(this);
		customDialog.setMessage(getResources().getString(R.string.authcode_to_phone));
		customDialog.setButtonOne(true);
		customDialog.show();
	}

	/**
	 * While counting down, the button cannot be clicked and the captcha row is hidden; onFinish
	 * restores both, so a captcha can be entered again for the next request.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			img_code_ly.setVisibility(View.VISIBLE);
			tv_changePhoneNumber_getphonenumber_button.setTextColor(getResources().getColor(R.color.first_theme));
			tv_changePhoneNumber_getphonenumber_button.setText(getResources().getString(R.string.get_auth_code_again));
			tv_changePhoneNumber_getphonenumber_button.setClickable(true);
			tv_changePhoneNumber_getphonenumber_button.setBackgroundResource(R.drawable.round_setdynamic);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_changePhoneNumber_getphonenumber_button.setTextColor(getResources().getColor(R.color.font_gray));
			tv_changePhoneNumber_getphonenumber_button.setBackgroundResource(R.drawable.round_getdynamic);
			tv_changePhoneNumber_getphonenumber_button.setClickable(false);
			// For example, 42000 ms left gives 42 followed by the get_again text.
			tv_changePhoneNumber_getphonenumber_button.setText(millisUntilFinished / 1000 + getResources().getString(R.string.get_again));
			img_code_ly.setVisibility(View.GONE);
		}
	}

	//获取验证码
	private class RegisterPhoneAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * msg stays empty when the response is empty or parsing throws before it is read, and
		 * onPostExecute then falls back to the net_inAvailable toast.
		 */
		private String msg = "";

		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Progress value 1 makes onProgressUpdate show the loading dialog on the UI thread
			// before the blocking post starts.
			publishProgress(1);
			boolean flag = false;
			String jsonStrDes;
			try {
				// Posts the trimmed phone number, the fixed value "0" and the captcha. A non-empty
				// reply is passed through Decrypt_Utils.decode before it is parsed as JSON.
				jsonStrDes = new CCM_File_down_up().read_Json_Post_PhoneText(Constants.BASE_URL
						+ "getMobileCodeAction?deviceId=" + pu.getImeiNum(), et_changePhoneNumber_getphonenumber.getText()
						.toString()
						.trim(), "0", img_code);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs both code "1000" and a data key. For example, code 1000
					// without data returns false, and the server msg is shown as a toast.
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				dialogCode = MyPublicDialog.createLoadingDialog(ChangePhoneNumberActivity.this);
				dialogCode.show();
			}
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the activity is already finishing, no dialog or toast is touched.
			if (!isFinishing()) {
				if (dialogCode != null && dialogCode.isShowing())
					dialogCode.dismiss();
				if (result) {
					// The countdown and the sent-code dialog start only after the server accepted
					// the request.
					timeCount.start();
					getDynamic();
				} else if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT)
							.show();
			}
		}
	}

	//修改绑定的手机号码
	private class RegisterPhoneChangeAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private String msg = "";

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			String jsonStrDes;
			try {
				// Posts the uid, the new phone number, the fixed value "2", the SMS code, the
				// oauth token and secret, and an empty last argument, all to modifyAccountAction.
				jsonStrDes = new CCM_File_down_up().read_Json_Post_registerChangeNumber(Constants.BASE_URL
						+ "modifyAccountAction?deviceId=" + pu.getImeiNum(), String.valueOf(pu.getUid()), et_changePhoneNumber_getphonenumber
						.getText().toString().trim(), "2", et_changePhoneNumber_refer.getText().toString().trim(), pu.getOauth_token(),
						pu.getOauth_token_secret(), "");
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// The same success rule as the code request applies here: code "1000" together
					// with a data key.
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// This task uses the dialog field, which the captcha listener in onCreate also
				// dismisses if it is showing.
				dialog = MyPublicDialog.createLoadingDialog(ChangePhoneNumberActivity.this);
				dialog.show();
			}
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				if (result) {
					// The saved number is read again from the text box, not from newPhoneNUmber.
					pu.setPhone(et_changePhoneNumber_getphonenumber.getText().toString().trim());
					setResult(2);
					finish();
				} else if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Both loading dialogs are dismissed, and the countdown is cancelled, so that onTick and
		// onFinish stop touching the button and captcha row after the activity is gone.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (dialogCode != null && dialogCode.isShowing())
			dialogCode.dismiss();
		timeCount.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				// The back key behaves like the back arrow, returning result 2 before finishing.
				setResult(2);
				finish();
				break;
		}
		// The back key is reported as consumed; every other key goes to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
