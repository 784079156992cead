/*
 * Signs a user in with an account name and password, then saves the returned profile and routes to
 * the screen named by the caller's "from" extra. onCreate builds the views, pre-fills a saved
 * account and attaches listeners. Text and focus listeners keep the
 * hasAccount/hasPwd/accountFocus/pwdFocus flags current, and isLogin and isChange restyle the
 * button and underlines from them. The submit click checks the terms box and the network, then
 * runs LoginAsyncTask, whose onPostExecute stores the profile through PublicUtils and hands off to
 * User_Info_Activity or jumpIntent. onActivityResult passes result codes from the screens started
 * here back to this screen's caller.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.coder.kzxt.im.LoginImAsynTask;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.LogWriter;
import com.coder.kzxt.utils.MyActivityManager;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.gk.women.R;

import org.json.JSONObject;

public class LoginActivity extends MyBaseActivity {

	private TextView title, yun_login;
	private EditText et_login_email;// 登录邮箱
	private EditText et_login_password;// 登录密码
	private Button btn_login_submit;// 登录
	private TextView register;// 注册
	private TextView forget_password;// 忘记密码
	private ImageView leftImage;
	private String email;
	private String password;
	private PublicUtils pu;
	private Handler handler;
	/**
	 * Routing key read from the launching intent; it stays "" when the extra is absent, so the
	 * equals checks in jumpIntent and onPostExecute never see null.
	 */
	private String from = "";
	private String liveLessonId = "";
	private String createUid = "";
	private String publicCourse = "";
	private boolean isLive;
	private String courseId="";
	private boolean isCourse=false;
	private String viewRange = "";
	private String chatRoomStatus = "";

	private RelativeLayout delete_login, open_password_rl;// 删除登录名,隐藏或显示密码
	private ImageView open_password;// 密码
	/**
	 * True while the password is masked; each tap on open_password_rl flips it and swaps the
	 * transformation method and icon.
	 */
	boolean click = true;
	/**
	 * Flags set by the text and focus listeners; isLogin reads the two has* flags and isChange
	 * reads all four, so any change to them must be followed by those calls.
	 */
	boolean hasAccount = false;
	boolean hasPwd = false;
	boolean accountFocus = false;
	boolean pwdFocus = false;
	private View iv_login_line, iv_pwd_line;


	/**
	 * Loading dialog created in onProgressUpdate; onPostExecute, onActivityResult and onDestroy
	 * each dismiss it if it is showing.
	 */
	private Dialog dialog;
	private CheckBox login_quanxian_rd;
	private TextView login_quanxian_tv;
	private LinearLayout ll_quanxian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The enter animation pairs with the exit animation set in finish().
		overridePendingTransition(
				R.anim.login_up_in,0);
		// Shared application handler; a successful or failed login posts message 1 to it.
		handler = UILApplication.getInstance().getHandler();
		pu = new PublicUtils(LoginActivity.this);
		if (getIntent().getStringExtra("from") != null) {
			from = getIntent().getStringExtra("from");
		}
		
		initView();
		initType();
		initListenner();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.login);
		et_login_email = (EditText) findViewById(R.id.et_login_email);
		et_login_password = (EditText) findViewById(R.id.et_login_password);

		delete_login = (RelativeLayout) findViewById(R.id.delete_login);
		open_password_rl = (RelativeLayout) findViewById(R.id.open_password_rl);
		open_password = (ImageView) findViewById(R.id.open_password);

		btn_login_submit = (Button) findViewById(R.id.btn_login_submit);

		// The button starts half transparent and not clickable, the same state isLogin gives when
		// either field is blank.
		btn_login_submit.setAlpha(0.5f);
		btn_login_submit.setClickable(false);

		register = (TextView) findViewById(R.id.register);
		forget_password = (TextView) findViewById(R.id.forget_password);
		yun_login = (TextView) findViewById(R.id.yun_login);
		iv_login_line = findViewById(R.id.iv_login_line);
		iv_pwd_line = findViewById(R.id.iv_pwd_line);

		ll_quanxian = (LinearLayout) findViewById(R.id.ll_quanxian);
		login_quanxian_rd = (CheckBox) findViewById(R.id.login_quanxian_rd);

		String notice = getResources().getString(R.string.yinsi_tishi_login);
		String privacyTerms = getResources().getString(R.string.yinsi_tiaokuan);// 隐私条款
		String userTerms = getResources().getString(R.string.yonghu_tiaokuan);// 用户条款

		Spannable builder = new SpannableStringBuilder(notice);
		// Both term strings must occur inside the notice text. Each span covers exactly that
		// substring, e.g. "X" in "Agree to X and Y" gives privacyStart = 9, privacyEnd = 10.
		int privacyStart = notice.indexOf(privacyTerms);
		int privacyEnd = privacyStart + privacyTerms.length();

		int userStart = notice.indexOf(userTerms);
		int userEnd = userStart + userTerms.length();
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.second_theme)), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new PrivacyClickableSpan(), privacyStart, privacyEnd,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		builder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.second_theme)), userStart, userEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new UserTermsClickableSpan(), userStart, userEnd,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		login_quanxian_tv = (TextView) findViewById(R.id.login_quanxian_tv);
		login_quanxian_tv.setText(builder);
		// LinkMovementMethod is needed for the ClickableSpans to receive taps; without it the
		// coloured terms would not open anything.
		login_quanxian_tv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	private void initType() {
		// 自动填入LoginName
		String account = pu.getAccount();
		if (!TextUtils.isEmpty(account)) {
			et_login_email.setText(account);
			delete_login.setVisibility(View.VISIBLE);

			iv_login_line.setBackgroundResource(R.color.first_theme);
			hasAccount = true;
		} else {
			iv_login_line.setBackgroundResource(R.color.font_gray);
			hasAccount = false;
		}

		// Restyles both underlines and the button for the pre-filled state; with a saved account
		// but no password the button stays disabled.
		isChange();
		isLogin();

	}

	private void initListenner() {
		// 焦点获得时显示颜色
		et_login_email.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					accountFocus = true;
				} else {
					accountFocus = false;
				}
				// Focus alone colours the underline; losing focus turns it gray again only when
				// the field is empty.
				isChange();

			}
		});

		// 焦点获得时显示颜色
		et_login_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwdFocus = true;
				} else {
					pwdFocus = false;
				}
				isChange();

			}
		});

		et_login_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only input counts as empty: typing "  " leaves hasAccount false and
				// hides the clear button.
				if (TextUtils.isEmpty(s.toString().trim()) || s.length() == 0) {
					delete_login.setVisibility(View.INVISIBLE);
					hasAccount = false;
				} else {
					delete_login.setVisibility(View.VISIBLE);
					hasAccount = true;
				}
				isLogin();
				isChange();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs the same check as onTextChanged, so the flags and styling agree after the
				// edit is applied.
				if (TextUtils.isEmpty(s.toString().trim()) || s.length() == 0) {
					delete_login.setVisibility(View.INVISIBLE);
					hasAccount = false;
				} else {
					delete_login.setVisibility(View.VISIBLE);
					hasAccount = true;
				}
				isLogin();
				isChange();

			}
		});

		et_login_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same rule for the password: a password of only spaces keeps hasPwd false and the
				// button disabled.
				if (TextUtils.isEmpty(s.toString().trim()) || s.length() == 0) {
					hasPwd = false;
				} else {
					hasPwd = true;
				}
				isLogin();
				isChange();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString().trim()) || s.length() == 0) {
					hasPwd = false;
				} else {
					hasPwd = true;
				}
				isLogin();
				isChange();

			}
		});

		delete_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting "" fires the text watcher, which hides this button and disables login.
				et_login_email.setText("");
			}
		});

		open_password_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// HideReturnsTransformationMethod shows the plain text;
				// PasswordTransformationMethod masks it again.
				if (click) {// 显示不隐藏
					open_password.setImageResource(R.drawable.open_password);
					et_login_password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());// 如果选中，显示密码
					click = false;
				} else {
					open_password.setImageResource(R.drawable.close_password);
					et_login_password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());// 否则隐藏密码
					click = true;
				}
			}
		});

		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_login_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String activityName = MyActivityManager.getInstance()
						.getCurrentActivity().getLocalClassName();
				LogWriter.d("activitName " + activityName);
				
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the loading dialog appears.
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
				}
				// Nothing is sent unless the terms checkbox is ticked; otherwise a centred toast
				// asks the user to accept first.
				if (login_quanxian_rd.isChecked()) {
					email = et_login_email.getText().toString();
					password = et_login_password.getText().toString();
					StatService.onEvent(getApplicationContext(), "UserLogin",
							getResources().getString(R.string.login), 1);
					if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
						// An empty field turns only its hint red and no request is made; the email
						// is checked before the password.
						if (TextUtils.isEmpty(email)) {
							et_login_email.setHintTextColor(getResources().getColor(R.color.font_red));
						} else if (TextUtils.isEmpty(password)) {
							et_login_password.setHintTextColor(getResources().getColor(R.color.font_red));
						} else {// 请求联网获取用户数据
							// Runs on the shared Constants.exec executor. The task takes its own
							// trimmed copies of both fields when it is constructed here.
							new LoginAsyncTask().executeOnExecutor(Constants.exec);
						}
					} else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"请先阅读并同意用户服务协议和隐私政策", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

			}
		});

		forget_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						LoginPhoneFirstActivity.class);
				// All three helper screens use request code 1, so their result codes 1, 2 and 3
				// are handled by onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterPhoneActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		yun_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						YunLoginActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		ll_quanxian
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Tapping anywhere in the row toggles the checkbox, not just the box
						// itself.
						login_quanxian_rd.setChecked(!login_quanxian_rd
								.isChecked());
					}
				});

	}

	/**
	 * Enables the button only when both fields hold non-blank text, for example account "a" and
	 * password "b"; otherwise it is dimmed to 0.5 alpha and made not clickable.
	 */
	private void isLogin() {
		if (hasAccount && hasPwd) {
			btn_login_submit.setClickable(true);
			btn_login_submit.setAlpha(1f);
		} else {
			btn_login_submit.setClickable(false);
			btn_login_submit.setAlpha(0.5f);
		}

	}

	/**
	 * Each underline uses the theme colour when its field has focus or holds text, and gray only
	 * when both are false.
	 */
	private void isChange() {

		if (accountFocus || hasAccount) {
			iv_login_line.setBackgroundResource(R.color.first_theme);
		} else {
			iv_login_line.setBackgroundResource(R.color.font_gray);
		}

		if (pwdFocus || hasPwd) {
			iv_pwd_line.setBackgroundResource(R.color.first_theme);
		} else {
			iv_pwd_line.setBackgroundResource(R.color.font_gray);
		}

	}

	/**
	 * Posts the login in the background and parses the reply; the UI-thread callbacks show and
	 * dismiss the loading dialog and apply the result.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String code;
		private String msg;
		/**
		 * Field initialisers run on the UI thread when the task is created, so later edits to the
		 * fields do not change what is sent.
		 */
		String tempEt_login_email = et_login_email.getText().toString().trim();
		String tempEt_login_password = et_login_password.getText().toString()
				.trim();
		String uid, openId, oauth_token, oauth_token_secret, uname, phoneNumber,
				emailNumber, userSex, coin, cash, deviceId, uface, signature,
				idPhoto, studNum, province = "", city = "", district = "",account,point = "",credit = "";
		int isTeacher;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// publishProgress hands the value 1 to onProgressUpdate on the UI thread, which shows
			// the loading dialog while the request runs.
			publishProgress(1);
			try {
				CCM_File_down_up up = new CCM_File_down_up();
				// The device id is appended to the URL; the trimmed account and password and the
				// fixed "0" go to read_Json_Post_login.
				String jsonStrDes = up.read_Json_Post_login(Constants.BASE_URL + "loginAction?deviceId="+pu.getImeiNum(),tempEt_login_email,tempEt_login_password, "0");
				// An empty reply leaves flag false and msg null, so onPostExecute shows the
				// network-unavailable toast.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					// msg is read for every reply, so a server message is available for the
					// failure toast; a missing key throws and gives false.
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Only code "1000" with a data object counts as success; any other code
					// returns false with the server's msg kept.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							JSONObject jsonObject = jsonO
									.getJSONObject("data");
							uid = jsonObject.getString("uid");
							openId = jsonObject.getString("openId");
							oauth_token = jsonObject
									.getString("oauth_token");
							oauth_token_secret = jsonObject
									.getString("oauth_token_secret");
							uname = jsonObject.getString("nickname");
							phoneNumber = jsonObject.getString("mobile");
							emailNumber = jsonObject.getString("email");
							userSex = jsonObject.getString("sex");
							cash = jsonObject.getString("cash");
							coin = jsonObject.getString("gold");
							uface = jsonObject.getString("userface");
							signature = jsonObject.getString("signature");
							studNum = jsonObject.getString("studNum");
							idPhoto = jsonObject.getString("idPhoto");
							isTeacher = jsonObject.getInt("isTeacher");
							account = jsonObject.getString("account");
							// province uses optString, so a missing key gives ""; every other
							// field uses getString or getInt, and a missing key throws a
							// JSONException that the catch turns into false.
							province = jsonObject.optString("province");
							city = jsonObject.getString("city");
							district = jsonObject.getString("district");
							point = jsonObject.getString("point");
							credit = jsonObject.getString("credit");
							flag = true;
						}
					} else {
						flag = false;
					}

				}
			} catch (Exception e) {
				// Any exception, such as a JSONException from a missing key or a failed decode,
				// makes the login fail.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// The dialog is only created while the activity is still alive, so showing it
				// never targets a finishing window.
				if (!LoginActivity.this.isFinishing()) {
					dialog = MyPublicDialog.createLoadingDialog(LoginActivity.this);
					dialog.show();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the activity is already finishing, the reply is dropped and nothing is stored.
			if (!LoginActivity.this.isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) {
					pu.setUid(Integer.parseInt(uid));
					pu.setOpenUid(Integer.parseInt(openId));
					pu.setIdPhoto(idPhoto);
					pu.setStudentNum(studNum);
					pu.setUname(uname);
					pu.setPoint(point);
					pu.setCredit(credit);
					// The address is saved only when all three parts are non-empty, as the
					// concatenation; province "A", city "B" and district "C" give "ABC". Otherwise
					// it is saved as the placeholder text.
					if((!TextUtils.isEmpty(province) && !TextUtils.isEmpty(district) && !TextUtils.isEmpty(city))){
						pu.setAddress(province+city+district);
					}else{
						pu.setAddress("请选择住址");
					}
					pu.setMotto(signature);
					pu.setUface(uface);
					// Saves what the user typed, trimmed, so initType pre-fills it next time.
					pu.setAccount(et_login_email.getText().toString().trim());
					// An empty sex, or the literal text "null" from the server, is stored as
					// "male".
					if(TextUtils.isEmpty(userSex) || userSex.equals("null")){
						userSex="male";
					}
			
					// isTeacher 1 maps to user type 2 and 0 to user type 1; any other value leaves
					// the stored type unchanged.
					if(isTeacher==1){
						pu.setUserType(2);
					}else if(isTeacher==0){
						pu.setUserType(1);
					}
					pu.setSex(userSex);
					pu.setBalance(cash);
					pu.setCoin(coin);
					pu.setPhone(phoneNumber);
					pu.setEmail(emailNumber);
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);
					
					String devicesId = PublicUtils.getIMEI(LoginActivity.this);
					// The saved login marker is the Base64 of the device IMEI followed by the
					// oauth token; for example IMEI "123" and token "tok" encode "123tok".
					String str = devicesId + oauth_token;
					String encodeStr = Base64.encodeToString(str.getBytes(),
							Base64.DEFAULT);
					pu.setIsLogin(encodeStr);
					
					// The handler is notified only after all profile fields and the login marker
					// are stored.
					handler.sendEmptyMessage(1);
					// 登录IM
					LoginImAsynTask loginImAsynTask = new LoginImAsynTask(
							LoginActivity.this);
					loginImAsynTask.execute();


					// An incomplete address sends the user to User_Info_Activity with the same
					// "from" and result 2, except when from is "other". That path skips
					// jumpIntent, including its push registration.
					if((TextUtils.isEmpty(province) || TextUtils.isEmpty(district) || TextUtils.isEmpty(city)) && !from.equals("other")){
						Intent intent = new Intent(LoginActivity.this, User_Info_Activity.class);
						intent.putExtra("from", from);
						startActivity(intent);
						setResult(2);
						finish();
					}else{
						jumpIntent();
					}
	
				} else {
					// On failure the login marker is set to "0" and the stored profile is cleared,
					// then the handler is notified as on success.
					pu.setIsLogin("0");
					pu.clearUserInfo();
					handler.sendEmptyMessage(1);
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(LoginActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								LoginActivity.this,
								getResources().getString(
										R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}

				}
			}

		}

	}

	
	@SuppressLint("InflateParams")
	private void showDialog(String codeString, String msgString) {
		View dialogView = null;
		if (codeString.equals("1003")) {
			dialogView = LayoutInflater.from(LoginActivity.this).inflate(
					R.layout.dialog_password_error, null);
		} else if (codeString.equals("1005")) {
			dialogView = LayoutInflater.from(LoginActivity.this).inflate(
					R.layout.dialog_account_no, null);
		} else {
			if (!TextUtils.isEmpty(msgString)) {
				Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		final Dialog dialogNotification = new Dialog(LoginActivity.this,R.style.DialogBlack);
		Window window = dialogNotification.getWindow();
		window.setContentView(dialogView);
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialogNotification.show();

		if (codeString.equals("1003")) {
			TextView password_error_getpassword = (TextView) dialogView
					.findViewById(R.id.password_error_getpassword);
			TextView ensureView = (TextView) dialogView
					.findViewById(R.id.password_error_ensurebtn);
			password_error_getpassword.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			password_error_getpassword.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this,
							LoginPhoneFirstActivity.class);
					startActivity(intent);

				}
			});
			ensureView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogNotification.dismiss();
				}
			});
		} else if (codeString.equals("1005")) {
			TextView account_no_rigester = (TextView) dialogView
					.findViewById(R.id.account_no_rigester);
			account_no_rigester.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			TextView account_no_phone = (TextView) dialogView
					.findViewById(R.id.account_no_phone);
			// Without an admin mobile number an alternative text is shown; otherwise the number is
			// appended to the base text.
			if(TextUtils.isEmpty(pu.getAdminMobile())){
				account_no_phone.setText(getResources().getString(R.string.account_no_text4_another));
			}else{
				account_no_phone.setText(getResources().getString(R.string.account_no_text4)+pu.getAdminMobile());
			}
			
			TextView ensureView = (TextView) dialogView
					.findViewById(R.id.account_no_ensurebtn);

			account_no_rigester.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this,
							RegisterPhoneActivity.class);
					startActivityForResult(intent, 1);

				}
			});
			ensureView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogNotification.dismiss();
				}
			});
		}

		// Both layouts carry a dialog_finish view; the other codes return before this point, so
		// dialogView is set here.
		ImageView dialog_finish = (ImageView) dialogView
				.findViewById(R.id.dialog_finish);
		dialog_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogNotification.dismiss();
			}
		});

	}

	/**
	 * Registers for push with the api_key meta value, then routes on from. Most targets finish
	 * with result 2, "notificatsettingactivity" and "myclass" use result 1, the "mainfragment_*"
	 * targets set no result, and an unmatched value only finishes.
	 */
	private void jumpIntent() {
		PushManager.startWork(getApplicationContext(), 0, PublicUtils.getMetaValue(LoginActivity.this,
				"api_key"));
		if (from.equals("mainActivity")) {
			setResult(2);
			// finish() runs before startActivity in the branches below; the new screen still opens
			// because finish only schedules this activity's close.
			finish();
		} else if (from.equals("SettingActivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					User_Info_Activity.class);
			startActivity(intent);
		} else if (from.equals("my_course_activity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,My_Course_Activity.class);
			startActivity(intent);
		} else if (from.equals("my_question_activity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					My_Question_Activity.class);
			startActivity(intent);
		} else if (from.equals("MyJiFenActivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,MyJiFenActivity.class);
			
			
			startActivity(intent);
		} else if (from.equals("MyXueFenActivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,MyXueFenActivity.class);
			
			
			startActivity(intent);
		} else if (from.equals("TraningInfoActivity")) {
			setResult(2);
			finish();
		} else if (from.equals("downloadManagerActvity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,
					Download_Centre_Activity.class);
			startActivity(intent);
		}
		else if (from.equals("mysendgambitactivity")) {
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,MyGambitsActivity.class);
			// The gambits screen is opened with empty userId and userName and from set to
			// "MainFragment".
			intent.putExtra("userId", "");
			intent.putExtra("userName", "");
			intent.putExtra("from", "MainFragment");
			startActivity(intent);
		}else if(from.equals("myorderactivity")){
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,My_Order_Activity.class);
			startActivity(intent);
		}else if(from.equals("myExamActivity")){
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,My_Exam_Activity.class);
			startActivity(intent);
		}else if(from.equals("myHomeWorkActivity")){
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,My_HomeWork_Activity.class);
			startActivity(intent);
		}else if(from.equals("mysendcollectionactivity")){
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,My_Collection_Activity.class);
			startActivity(intent);
		}else if(from.equals("alreadysendnotificationactivity")){
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,AlreadySendNotificationActivity.class);
			startActivity(intent);
		}
		else if(from.equals("mypostersactivity")){
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,My_Posters_Activity.class);
			startActivity(intent);
		}
		else if(from.equals("mainfragment_stu")){
			finish();	
			Intent intent = new Intent(LoginActivity.this,AllClassActivity.class);
			startActivity(intent);
		}else if(from.equals("mainfragment_tea")){
			finish();
			// Only user type 2, stored from isTeacher 1 in onPostExecute, may open
			// CreateCourseAct; other types get a toast instead.
			if(pu.getUserType() == 2){
				Intent intent = new Intent(LoginActivity.this,CreateCourseAct.class);
				startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.only_tea_create_course), Toast.LENGTH_SHORT).show();
			}
			
		}else if(from.equals("mainfragment_noti")){
			finish();
			startActivity(new Intent(LoginActivity.this,Notification_Activity.class));
		}else if(from.equals("mainfragment_class")){
			finish();
			Intent intent = new Intent(LoginActivity.this,My_Class_Activity.class);
			startActivity(intent);
		}else if(from.equals("mainfragment_chat")){
			finish();
			Intent intent = new Intent(LoginActivity.this,ChatListHistoryActivity.class);
			startActivity(intent);
		}else if(from.equals("mainfragment_down")){
			finish();	
			startActivity(new Intent(LoginActivity.this,Download_Centre_Activity.class));
		}
		else if(from.equals("notificatsettingactivity")){
			setResult(1);
			finish();
			startActivity(new Intent(LoginActivity.this,NotificatSettingActivity.class));
		}
		else if(from.equals("close_login")){
			setResult(2);
			finish();
		}
		else if(from.equals("myclass")){
			setResult(1);
			finish();	
			startActivity(new Intent(LoginActivity.this,My_Class_Activity.class));
		}
		else if(from.equals("classparticulars")){
			// The class id and state come from this activity's own launching intent and are
			// forwarded unchanged to the class details screen.
			String classid = getIntent().getStringExtra("classId");
			String myClassState = getIntent().getStringExtra("myClassState");
			setResult(2);
			finish();
			Intent intent = new Intent(LoginActivity.this,Class_Particulars_Activity.class);
			intent.putExtra("classId", classid);
			intent.putExtra("myClassState", myClassState);
			startActivity(intent);
		}
		else {
			finish();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the screens opened with request code 1 are passed on: 1 and 2 close this
		// screen with the same code, and 3 clears the password.
		if (requestCode == 1 && resultCode == 1) {
			setResult(1);
			finish();
		} else if (requestCode == 1 && resultCode == 2) {
			setResult(2);
			finish();
		} else if (requestCode == 3 && resultCode == 3) {
			// Request code 3 with result 3 resumes the normal post-login routing.
			jumpIntent();
		}else if(requestCode==1 && resultCode==3){
			onResume();
			et_login_password.setText("");
		}else if(requestCode==5 && resultCode==2){
			setResult(2);
			finish();
		}
		
		// Dismisses the loading dialog whatever the result, so it never outlives a returned
		// screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
        super.onActivityResult(requestCode, resultCode, data);
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat closes the screen through the overridden finish() and its exit
		// animation; other keys return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before super.onDestroy keeps it from outliving the activity
		// window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	   // Runs after every finish() call, including those in jumpIntent and onActivityResult,
	   // giving the downward exit animation.
	   overridePendingTransition(0, R.anim.login_down_out);    
	}

	/**
	 * "隐私条款"点击事件
	 * 
	 */
	class PrivacyClickableSpan extends ClickableSpan {

		public PrivacyClickableSpan() {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Turns off the default link underline; the colour comes from the ForegroundColorSpan
			// set over the same range.
			ds.setUnderlineText(false); // 设置下划线为false
		}

		@Override
		public void onClick(View widget) {
			// Opens the privacy policy page in TextView_Link_Activity, passing its title and the
			// policy URL.
			Intent intent = new Intent(LoginActivity.this,
					TextView_Link_Activity.class);
			intent.putExtra("title", "隐私政策");
			intent.putExtra("web_url", Constants.YISI_XIEYI_HTML); // 隐私条款url
			startActivity(intent);
		}
	}

	/**
	 * "用户条款"点击事件
	 * 
	 */
	class UserTermsClickableSpan extends ClickableSpan {

		public UserTermsClickableSpan() {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false); // 设置下划线为false
		}

		@Override
		public void onClick(View widget) {
			// Same as the privacy span, but passes the user service agreement title and URL.
			Intent intent = new Intent(LoginActivity.this,
					TextView_Link_Activity.class);
			intent.putExtra("title", "用户服务协议");
			intent.putExtra("web_url", Constants.USER_XIEYI_HTML);// 用户条款url
			startActivity(intent);
		}
	}

}
