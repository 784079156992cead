/*
 * Sends blocking HTTP requests and returns the response body as UTF-8 text, or null on any
 * exception or any status other than 200. Each named public POST method only lists its field names
 * and values in order for the shared form builder, and that builder, like the GET method, ends in
 * the same body reader. Every request uses a 15-second connect timeout and a 15-second read
 * timeout. The calls block until the reply arrives or a timeout fires, so they must run off the
 * main thread.
 */
package com.coder.kzxt.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 同步的网络请求（在后台线程中调用），返回服务器的原始（加密）内容，失败返回 null
 */
public class CCM_File_down_up {
	// The POST form field names in this class are the server protocol.

	private static final int TIMEOUT = 15000;

	public CCM_File_down_up() {
	}

	/** GET 请求 */
	public String read_Json_NoThread(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** POST 表单，参数为 名称、值 交替 */
	private String post(String url, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			// Reads the arguments as name and value pairs. With an odd count the trailing name has
			// no value and is dropped, so three strings yield one field. A null value is sent as
			// an empty string, so the field still appears as name=.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Names and values are URL-encoded as UTF-8, so an & or = inside a value cannot
				// split the form; for example a&b is sent as a%26b and a space becomes +.
				form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
			// The form is turned into bytes before the connection opens, so its exact length is
			// known for fixed-length streaming.
			byte[] body = form.toString().getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends this Content-Length and streams without buffering, so
			// exactly body.length bytes must be written below.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String readBody(HttpURLConnection conn) throws Exception {
		try {
			// Asking for the status code also sends the request if it has not gone out yet. A
			// status such as 201 or 404 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The text is decoded once, from the complete byte array, so a multi-byte UTF-8
			// character split across two 4096-byte chunks still decodes correctly.
			return bytes.toString("UTF-8");
		} finally {
			// Runs on every exit, including the null return and an exception while reading, so the
			// connection is released before the caller gets a result.
			conn.disconnect();
		}
	}

	/** 登录 */
	public String read_Json_Post_login(String url, String account, String password, String type) {
		return post(url, "account", account, "password", password, "type", type);
	}

	/** 获取短信验证码（captcha 为图片验证码） */
	public String read_Json_Post_PhoneText(String url, String mobile, String type, String captcha) {
		return post(url, "mobile", mobile, "type", type, "captcha", captcha);
	}

	/** 修改绑定的手机号 */
	public String read_Json_Post_registerChangeNumber(String url, String mid, String mobile, String type, String code,
			String oauth_token, String oauth_token_secret, String password) {
		return post(url, "mid", mid, "mobile", mobile, "type", type, "code", code, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "password", password);
	}

	/** 保存个人资料 */
	public String read_Json_Post_UserInfo1(String url, String mid, String province, String city, String district,
			String sex, String nickname, String signature, String oauth_token, String oauth_token_secret) {
		return post(url, "mid", mid, "province", province, "city", city, "district", district, "sex", sex,
				"nickname", nickname, "signature", signature, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret);
	}

	/** 向班级添加成员 */
	public String AddStudentClass(String url, String deviceId, String mid, String oauth_token, String oauth_token_secret,
			String courseId, String classId, String members, String groupIds, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "courseId", courseId, "classId", classId,
				"members", members, "groupIds", groupIds, "publicCourse", publicCourse);
	}

	/** 把学员移出班级 */
	public String RemoveUserClass(String url, String deviceId, String mid, String oauth_token, String oauth_token_secret,
			String courseId, String userId, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "courseId", courseId, "userId", userId,
				"publicCourse", publicCourse);
	}

	/** 把学员移到另一个班级 */
	public String MoveStudentClass(String url, String deviceId, String mid, String oauth_token, String oauth_token_secret,
			String courseId, String classId, String userId, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "courseId", courseId, "classId", classId,
				"userId", userId, "publicCourse", publicCourse);
	}

	/** 查询金币与余额 */
	public String GetCoin(String url, String deviceId, String mid, String oauth_token, String oauth_token_secret) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret);
	}

	/** 加入课程学习 */
	public String join_course_study(String url, String courseId, String publicCourse, String mid, String oauth_token,
			String oauth_token_secret) {
		return post(url, "courseId", courseId, "publicCourse", publicCourse, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret);
	}

	/** 用金币兑换课时 */
	public String exchargeCoinAction(String url, String courseId, String taskId, String publicCourse, String mid,
			String deviceId, String oauth_token, String oauth_token_secret) {
		return post(url, "courseId", courseId, "taskId", taskId, "publicCourse", publicCourse, "mid", mid,
				"deviceId", deviceId, "oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret);
	}
}
