/*
 * Reads and writes the signed-in user's details, app settings and server-sent tips as named values
 * in one private preferences file. It also offers static helpers for device data, toasts, decoding
 * server replies and styling views. A getter returns a fixed default when its key is absent: an
 * empty string, 0 or false. Each setter commits at once, so the value is saved before the setter
 * returns, but the write blocks the calling thread. Signing out removes only the listed user keys
 * and leaves settings, tips, the account name and the device number in place.
 */
package com.coder.kzxt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.entity.BaseResult;
import com.gk.women.R;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 本地保存的用户信息与设置（SharedPreferences），以及常用的静态方法
 */
public class PublicUtils {

	/** 服务器返回内容的解密密钥 */
	private static final String DES_KEY = "w2y0z1cx";
	/** 班级图标与聊天头像的底色 */
	private static final int[] HEAD_COLORS = {0xFF4FC1E9, 0xFFA0D468, 0xFFFFCE54, 0xFFED5565, 0xFFAC92EC, 0xFF48CFAD};

	/**
	 * Every instance opens this same file, so a value written through one instance can be read
	 * through any other.
	 */
	private static final String PREFS = "kzxt_config";
	/** 退出登录时清除的用户信息 */
	private static final String[] USER_KEYS = {"isLogin", "userType", "uid", "openUid", "oauth_token", "oauth_token_secret",
			"uname", "uface", "sex", "motto", "email", "phone", "address", "balance", "coin", "credit", "point",
			"idPhoto", "studentNum", "isImLogin", "noticeNum", "isJoinCourse", "isjoin", "isUserBg", "receiveList"};

	private Context context;
	private SharedPreferences sp;

	public PublicUtils(Context context) {
		// Keeping the application context means this object never holds on to an Activity the
		// caller passed in.
		this.context = context.getApplicationContext();
		sp = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * An absent string key reads as an empty string, not null.
	 */
	private String getString(String key) {
		return sp.getString(key, "");
	}

	private void putString(String key, String value) {
		// commit writes synchronously and returns only after the file is saved. Each setter goes
		// through one of these three helpers.
		sp.edit().putString(key, value).commit();
	}

	private void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	// ---------- 用户信息 ----------

	public String getAccount() {
		return getString("account");
	}

	public void setAccount(String account) {
		putString("account", account);
	}

	public String getIsLogin() {
		return getString("isLogin");
	}

	public void setIsLogin(String isLogin) {
		putString("isLogin", isLogin);
	}

	public int getUserType() {
		// Absent numeric keys such as userType and uid read as 0, and absent flags such as
		// isImLogin read as false.
		return sp.getInt("userType", 0);
	}

	public void setUserType(int userType) {
		putInt("userType", userType);
	}

	public int getUid() {
		return sp.getInt("uid", 0);
	}

	public void setUid(int uid) {
		putInt("uid", uid);
	}

	public void setOpenUid(int openUid) {
		putInt("openUid", openUid);
	}

	public String getOauth_token() {
		return getString("oauth_token");
	}

	public void setOauth_token(String oauth_token) {
		putString("oauth_token", oauth_token);
	}

	public String getOauth_token_secret() {
		return getString("oauth_token_secret");
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		putString("oauth_token_secret", oauth_token_secret);
	}

	public String getImeiNum() {
		return getString("imeiNum");
	}

	public void setImeiNum(String imeiNum) {
		putString("imeiNum", imeiNum);
	}

	public String getUname() {
		return getString("uname");
	}

	public void setUname(String uname) {
		putString("uname", uname);
	}

	public String getUface() {
		return getString("uface");
	}

	public void setUface(String uface) {
		putString("uface", uface);
	}

	public String getSex() {
		return getString("sex");
	}

	public void setSex(String sex) {
		putString("sex", sex);
	}

	public String getMotto() {
		return getString("motto");
	}

	public void setMotto(String motto) {
		putString("motto", motto);
	}

	public String getEmail() {
		return getString("email");
	}

	public void setEmail(String email) {
		putString("email", email);
	}

	public String getPhone() {
		return getString("phone");
	}

	public void setPhone(String phone) {
		putString("phone", phone);
	}

	public String getAddress() {
		return getString("address");
	}

	public void setAddress(String address) {
		putString("address", address);
	}

	public String getBalance() {
		return getString("balance");
	}

	public void setBalance(String balance) {
		putString("balance", balance);
	}

	public String getCoin() {
		return getString("coin");
	}

	public void setCoin(String coin) {
		putString("coin", coin);
	}

	public String getCredit() {
		return getString("credit");
	}

	public void setCredit(String credit) {
		putString("credit", credit);
	}

	public String getPoint() {
		return getString("point");
	}

	public void setPoint(String point) {
		putString("point", point);
	}

	public void setIdPhoto(String idPhoto) {
		putString("idPhoto", idPhoto);
	}

	public void setStudentNum(String studentNum) {
		putString("studentNum", studentNum);
	}

	public boolean getIsImLogin() {
		return sp.getBoolean("isImLogin", false);
	}

	public void setIsImLogin(boolean isImLogin) {
		putBoolean("isImLogin", isImLogin);
	}

	public String getNoticeNum() {
		return getString("noticeNum");
	}

	public void setNoticeNum(String noticeNum) {
		putString("noticeNum", noticeNum);
	}

	public boolean getIsUserBg() {
		return sp.getBoolean("isUserBg", false);
	}

	public void setIsUserBg(boolean isUserBg) {
		putBoolean("isUserBg", isUserBg);
	}

	/** 当前课程是否已加入（"1"为已加入） */
	public String getIsJoinCourse() {
		return getString("isJoinCourse");
	}

	public void setIsJoinCourse(String isJoinCourse) {
		putString("isJoinCourse", isJoinCourse);
	}

	public void setIsjoin(String isjoin) {
		putString("isjoin", isjoin);
	}

	/** 清除登录用户的信息（退出登录） */
	public void clearUserInfo() {
		// All removals go into one editor and are saved by a single commit, so the user keys
		// disappear together.
		SharedPreferences.Editor editor = sp.edit();
		for (String key : USER_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	/** 选择发送对象时选中的班级（classId、title） */
	public ArrayList<HashMap<String, String>> getReceiveList() {
		// Returns an empty list, not null, when nothing was saved or the stored text cannot be
		// parsed. A failure part way through keeps the maps already read.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			// The list is stored as the text of a JSON array of objects; when the key is absent,
			// an empty array is used.
			JSONArray array = new JSONArray(sp.getString("receiveList", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, object.getString(key));
				}
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void setReceiveList(ArrayList<HashMap<String, String>> list) {
		JSONArray array = new JSONArray();
		for (HashMap<String, String> map : list) {
			// Each map becomes one JSON object with the same keys, so reading the list back gives
			// maps with the same string entries.
			array.put(new JSONObject(map));
		}
		putString("receiveList", array.toString());
	}

	/** 提交离线签到。本应用没有记录离线签到的地方，因此没有待提交的签到 */
	public void commitOffSign(Context context) {
	}

	// ---------- 设置 ----------

	public String getDownloadFlag() {
		return getString("downloadFlag");
	}

	public void setDownloadFlag(String downloadFlag) {
		putString("downloadFlag", downloadFlag);
	}

	public void setWifiClose(boolean wifiClose) {
		putBoolean("wifiClose", wifiClose);
	}

	/** 下载位置：0 手机存储，1 外置SD卡 */
	public int getSelectFlag() {
		return sp.getInt("selectFlag", 0);
	}

	/** 外置SD卡路径 */
	public String getSecondSdcard() {
		return getString("secondSdcard");
	}

	public boolean getYINSI_OK() {
		return sp.getBoolean("YINSI_OK", false);
	}

	public void setYINSI_OK(boolean ok) {
		putBoolean("YINSI_OK", ok);
	}

	public void setShowLauncher(boolean showLauncher) {
		putBoolean("showLauncher", showLauncher);
	}

	/** 下载的文件是否处于加密状态 */
	public boolean getEncr(String tid, String id) {
		// The key joins both ids with underscores; for example, tid 3 and id 7 are stored under
		// encr_3_7. A pair that was never set reads as false.
		return sp.getBoolean("encr_" + tid + "_" + id, false);
	}

	public void setEncr(String tid, String id, boolean encr) {
		putBoolean("encr_" + tid + "_" + id, encr);
	}

	// ---------- 服务器下发的配置 ----------

	public String getAdminMobile() {
		return getString("adminMobile");
	}

	public void setAdminMobile(String adminMobile) {
		putString("adminMobile", adminMobile);
	}

	public void setNoAccountHint(String hint) {
		putString("noAccountHint", hint);
	}

	public void setErrPwdHint(String hint) {
		putString("errPwdHint", hint);
	}

	public void setLoginTip(String tip) {
		putString("loginTip", tip);
	}

	public String getCreateCourseExoectTip() {
		return getString("createCourseExoectTip");
	}

	public void setCreateCourseExoectTip(String tip) {
		putString("createCourseExoectTip", tip);
	}

	public String getProcessWorkExoectTip() {
		return getString("processWorkExoectTip");
	}

	public void setProcessWorkExoectTip(String tip) {
		putString("processWorkExoectTip", tip);
	}

	public String getLookScoreExoectTip() {
		return getString("lookScoreExoectTip");
	}

	public void setLookScoreExoectTip(String tip) {
		putString("lookScoreExoectTip", tip);
	}

	public void setAddWorkTip(String tip) {
		putString("addWorkTip", tip);
	}

	public void setAddExamTip(String tip) {
		putString("addExamTip", tip);
	}

	public String getCourseClassImportMemberTip() {
		return getString("courseClassImportMemberTip");
	}

	public void setCourseClassImportMemberTip(String tip) {
		putString("courseClassImportMemberTip", tip);
	}

	public void setTaskActivityPage(String page) {
		putString("taskActivityPage", page);
	}

	public void setServiceIntroduce(String text) {
		putString("serviceIntroduce", text);
	}

	public void setServiceJob(String text) {
		putString("serviceJob", text);
	}

	public void setServiceAuth(String text) {
		putString("serviceAuth", text);
	}

	// ---------- 工具方法 ----------

	/** dp 转为像素 */
	public int getPageMargin(int dp) {
		// Multiplies by the screen density and rounds to the nearest pixel; for example, at
		// density 1.5, 10 dp gives 15 and 3 dp gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 是否有Activity可以处理该Intent */
	public boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that accept the intent through a plain start
		// call.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// These device readers give an empty string in place of null. Any exception, such as a
			// missing permission, also gives an empty string.
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSimSerialNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String serial = tm.getSimSerialNumber();
			return serial == null ? "" : serial;
		} catch (Exception e) {
			return "";
		}
	}

	/** 读取 AndroidManifest 中的 meta-data */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A meta-data value of any type is turned into text; for example, the integer 5
			// becomes 5. A missing key or package gives an empty string.
			if (ai.metaData != null && ai.metaData.get(key) != null) {
				return String.valueOf(ai.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 版本名称 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void makeToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 价格为空或为0 */
	public static boolean IsEmpty(String price) {
		// Empty text or the literal text null counts as empty. Otherwise the trimmed text must
		// parse to a number equal to zero, so 0.00 counts as empty but abc does not.
		if (TextUtils.isEmpty(price) || price.trim().equals("null")) {
			return true;
		}
		try {
			return Double.parseDouble(price.trim()) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 解密服务器返回的内容，取出 code、msg；失败时 code 为0，msg 为提示文字 */
	public static BaseResult getJsonString(String jsonStrDes) {
		BaseResult result = new BaseResult();
		// The failure message falls back to empty text when the application object does not exist
		// yet, so the result always carries a message.
		String failMsg = UILApplication.getInstance() == null ? "" : UILApplication.getInstance().getString(R.string.request_fail);
		result.setMsg(failMsg);
		if (TextUtils.isEmpty(jsonStrDes)) {
			return result;
		}
		try {
			// The reply text is Base64-encoded DES ciphertext, and it is decrypted with the fixed
			// key above.
			String json = Decrypt_Utils.decode(DES_KEY, jsonStrDes);
			JSONObject jsonObject = new JSONObject(json);
			// A missing or non-numeric code reads as 0, and a missing msg keeps the failure
			// message set above.
			result.setCode(jsonObject.optInt("code"));
			result.setMsg(jsonObject.optString("msg", failMsg));
			// The full decrypted JSON is kept, so callers can parse fields beyond code and msg.
			result.setAllMsg(json);
		} catch (Exception e) {
			// Decryption and JSON errors are only logged, and the caller gets the result as it
			// stood when the error occurred.
			e.printStackTrace();
		}
		return result;
	}

	/** JSON 转为实体类，失败返回 null */
	public static Object JsonToBean(String json, Class<?> cls) {
		try {
			// Any Gson error, such as malformed JSON, gives null instead of throwing.
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 列表滚动的距离，位于顶部时为0 */
	public static int getScrollY(AbsListView listView) {
		View first = listView.getChildAt(0);
		if (first == null) {
			return 0;
		}
		// Assumes every row is as tall as the first visible one. For example, with position 3,
		// rows 100 pixels tall and the first row's top at -40, the result is 340.
		return listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
	}

	/** 按班级id选择班级图标的颜色 */
	public static void SetClassImage(ImageView imageView, int classId) {
		// abs keeps negative ids in range before the modulo; for example, id 7 picks index 1 of
		// the six colors, and so does id -7.
		imageView.setImageDrawable(new ColorDrawable(HEAD_COLORS[Math.abs(classId) % HEAD_COLORS.length]));
	}

	/** 按用户名选择聊天头像的底色 */
	public static void SetChatHeadersImage(TextView head, String name) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		// The modulo runs before abs, so the index stays between 0 and 5 for any hash code,
		// including the most negative one. A null name uses the first color.
		drawable.setColor(HEAD_COLORS[name == null ? 0 : Math.abs(name.hashCode() % HEAD_COLORS.length)]);
		head.setBackgroundDrawable(drawable);
		head.setTextColor(Color.WHITE);
	}

	/** 黑色的标题加灰色的内容 */
	public static CharSequence getHeiHuiString(String black, String grey) {
		String value = grey == null ? "" : grey;
		SpannableString span = new SpannableString(black + value);
		// The split point is the title's length, so black must not be null. A null grey value
		// leaves a title-only string.
		span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, black.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.GRAY), black.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** 显示价格，免费的显示“免费”，没有价格的隐藏 */
	public static void setCoursePriceGone(Context context, TextView textView, String price) {
		// An empty price or the literal text null hides the view. A zero price shows the free
		// label in green, and any other price shows a yuan sign and the trimmed price in red, so
		// 9.90 shows as ¥ 9.90.
		if (TextUtils.isEmpty(price) || price.trim().equals("null")) {
			textView.setVisibility(View.GONE);
			return;
		}
		textView.setVisibility(View.VISIBLE);
		// Text that is not a number is not zero under IsEmpty, so abc is shown as ¥ abc.
		if (IsEmpty(price)) {
			textView.setText(context.getString(R.string.free));
			textView.setTextColor(0xFF2EB872);
		} else {
			textView.setText("¥ " + price.trim());
			textView.setTextColor(0xFFE64340);
		}
	}

	/** 班级状态：0 未开课，1 进行中，2 已结课 */
	public static void setTeachingClassStatus(TextView textView, String status) {
		int[] names = {R.string.class_status_not_start, R.string.class_status_going, R.string.class_status_over};
		int[] colors = {0xFFFF9500, 0xFF2EB872, 0xFF999999};
		int index;
		try {
			index = Integer.parseInt(status);
		} catch (NumberFormatException e) {
			index = -1;
		}
		// A status outside 0 to 2, including null or non-numeric text, hides the view instead of
		// indexing past the arrays.
		if (index < 0 || index >= names.length) {
			textView.setVisibility(View.GONE);
			return;
		}
		textView.setVisibility(View.VISIBLE);
		textView.setText(names[index]);
		textView.setTextColor(colors[index]);
	}

	/** 用系统分享发送链接 */
	public static void shareSDK(Activity activity, String url, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// When a URL is given, it is appended after one space; for example, the text Look and the
		// URL u give Look u.
		intent.putExtra(Intent.EXTRA_TEXT, text + (url == null ? "" : " " + url));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
	}
}
