/*
 * Shows a training course's details, fetched from the server, and lets the user sign up for it.
 * onCreate reads the course id, title and teacher from the intent, binds the views and click
 * handlers, and then starts CourseParticularsAsyncTask. That task's background step fills the
 * activity's shared string fields from decoded JSON. Its onPostExecute copies those fields into
 * the views and shows either the join bar or the floating menu. Joining runs JoinStudyAsynTask, or
 * opens login first; a successful login result reloads the details. The floating menu's sign-in
 * and member buttons send the class id and sign-in values from the last load.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.FloatingActionButton;
import com.coder.kzxt.views.FloatingActionsMenu;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TraningInfoActivity extends MyBaseActivity {

	/**
	 * Most fields start as "" rather than null, so the equals checks in the click handlers are
	 * safe before the first load; title1 and teacher come straight from intent extras instead.
	 */
	String courseId, title, title1, pic, iscenter;
	String isJoinStudy = "";
	String timeLength =""; 
	String teacher = "";
	String starttime = "";
	String endtime = "";
	String point = "";
	String brief = "";
	String area ="";
	String apply_end = "";
	/**
	 * These three are filled only by a successful details load and passed to the sign-in and
	 * member screens; until then they are empty.
	 */
	private String courseClassId = "";
	private String signInNumber = "";
	private String signInStatus = "";
	
	private TextView textTitle1,textJifen,textPoint,className,joinCourse;
	private TextView textTeacher,textArea,textLength;
	private WebView info;
	private ImageView qualifi_image;
	private RelativeLayout infoLayout;
	private LinearLayout joinLayout,jiazai_layout,load_fail_layout;
	private Button load_fail_button;
	private FloatingActionsMenu floatingActionsMenu;
	private View backTransparent;
	private FloatingActionButton member,sign;
	private ImageView leftImage;
	private TextView startTime,endTime;
	PublicUtils pu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initview must run before initevent, because initevent attaches listeners to the views
		// that initview looks up.
		setContentView(R.layout.activity_traning_info);
		pu = new PublicUtils(this);
		iscenter = getIntent().getStringExtra("publicCourse");
		courseId = getIntent().getStringExtra("courseId");
		title1 = getIntent().getStringExtra("title");
		teacher = getIntent().getStringExtra("teacher");
		initview();
		initevent();
		new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec,
				new String[] { courseId });
	}

	private void initview() {
		member=(FloatingActionButton)findViewById(R.id.member);
		leftImage=(ImageView)findViewById(R.id.leftImage);
		sign=(FloatingActionButton)findViewById(R.id.sign);
		backTransparent=findViewById(R.id.backTransparent);
		floatingActionsMenu = (FloatingActionsMenu) findViewById(R.id.floatingActionsMenu);
		joinLayout = (LinearLayout) findViewById(R.id.joinLayout);
		infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
		qualifi_image = (ImageView)findViewById(R.id.qualifi_image);
		jiazai_layout= (LinearLayout) findViewById(R.id.jiazai_layout);
		// The loading overlay stays up until a task's onPostExecute hides it.
		jiazai_layout.setVisibility(View.VISIBLE);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button= (Button) findViewById(R.id.load_fail_button);
		textTitle1 = (TextView)findViewById(R.id.title1);
		textPoint = (TextView)findViewById(R.id.point);
		className = (TextView) findViewById(R.id.class_name);
		joinCourse = (TextView)findViewById(R.id.joinCourse);
		textTitle1.setText(title1);
		className.setText(title1);
		textTeacher = (TextView) findViewById(R.id.teacher_name);
		textArea = (TextView) findViewById(R.id.area);
		startTime = (TextView) findViewById(R.id.start_time);
		endTime = (TextView)findViewById(R.id.end_time);
		textLength = (TextView) findViewById(R.id.time_length);
		textJifen = (TextView) findViewById(R.id.jifen);
		info = (WebView) findViewById(R.id.info);	
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to another app.
		info.setWebViewClient(new WebViewClient());
		info.getSettings().setTextZoom(80);
		// timeLength is still "" here, so this clears any placeholder text until the details
		// arrive.
		textLength.setText(timeLength);
		member.setTitle(getResources().getString(R.string.stus));
		sign.setTitle(getResources().getString(R.string.signin));
		sign.setBackgroundResource(R.drawable.video_play_sign);
		member.setBackgroundResource(R.drawable.video_play_member);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login started from the join bar (request 10) reloads the details when it
		// returns result 2; the sign-in button's login uses request 1 and causes no reload.
		if (resultCode == 2 && requestCode == 10) {
			new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec, new String[]{courseId});
		}
	}
	
	private void initevent() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TraningInfoActivity.this.finish();
			}
		});
		load_fail_button
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						load_fail_layout.setVisibility(View.GONE);
						jiazai_layout.setVisibility(View.VISIBLE);
						new CourseParticularsAsyncTask().executeOnExecutor(
								Constants.exec, new String[] { courseId });
					}
				});
		joinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// apply_end "1" comes from the server and blocks joining with a toast; before the
				// first load it is "" so this branch is skipped.
				if(apply_end.equals("1")){
					Toast.makeText(TraningInfoActivity.this, "报名已截止", Toast.LENGTH_SHORT).show();
				}else{
				// A user type of 0 is treated as not logged in; login is opened with request code
				// 10 so onActivityResult can reload.
				if(pu.getUserType() == 0){
					Intent intent = new Intent(TraningInfoActivity.this, LoginActivity.class);
					intent.putExtra("from", "TraningInfoActivity");
					startActivityForResult(intent, 10);
				}else{
					// JoinStudyAsynTask hides this overlay again in its onPostExecute, on both
					// success and failure.
					jiazai_layout.setVisibility(View.VISIBLE);
					new JoinStudyAsynTask().executeOnExecutor(Constants.exec,new String[] {});
				}
				}
			}
		});
		// The add button toggles the menu and keeps the backTransparent overlay in step with it,
		// so a tap outside can close the menu.
		floatingActionsMenu.getAddButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (floatingActionsMenu.isExpanded()) {
							floatingActionsMenu.collapse();
							backTransparent.setVisibility(View.GONE);
						} else {
							backTransparent.setVisibility(View.VISIBLE);
							floatingActionsMenu.expand();
						}
					}
				});
		backTransparent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backTransparent.getVisibility() == View.VISIBLE) {
					floatingActionsMenu.collapse();
					backTransparent.setVisibility(View.GONE);
				}
			}
		});
		sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				floatingActionsMenu.collapse();
				backTransparent.setVisibility(View.GONE);
				// Login here is judged by getIsLogin being empty, unlike the join bar, which
				// checks getUserType.
				if(TextUtils.isEmpty(pu.getIsLogin())){
					Intent intent = new Intent(TraningInfoActivity.this, LoginActivity.class);
					intent.putExtra("from", "close_login");
					startActivityForResult(intent, 1);
				}else{
					// When the user has not joined ("0") or the status is null, the tap only
					// closes the menu.
					if(isJoinStudy==null ||isJoinStudy.equals("0")){
				    }else{
					Intent intent = new Intent(TraningInfoActivity.this, Sign_Student_Activity_New.class);
					intent.putExtra("courseId", courseId);
					intent.putExtra("classId", courseClassId);
					intent.putExtra("number", signInNumber);
					intent.putExtra("status", signInStatus);
					intent.putExtra("publicCourse", iscenter);
					startActivity(intent);
				    }
				}
			}
		});
		member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				floatingActionsMenu.collapse();
				backTransparent.setVisibility(View.GONE);
				// The member list opens whatever the join status is.
				Intent intent = new Intent(TraningInfoActivity.this,GiveClassMemberActivity.class);
				intent.putExtra("classId", courseClassId);
				intent.putExtra("courseId", courseId);
				intent.putExtra("publicCourse", iscenter);
				startActivity(intent);
			}
		});
	}

	/**
	 * Wraps an HTML fragment in a full page with fixed CSS: body margins, an 18px font, a 28px
	 * paragraph line height and images stretched to full width. The brief is always rendered
	 * through this.
	 */
	private String formative(String htmlString) {
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">"
				+ "<html><head>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
				+ "<style type=\"text/css\">"
				+ "<!--"
				+ "body{"
				+ "margin:10px 15px 15px 15px;"
				+ "font-size:18px;"
				+ "font-family:\"宋体\"}"
				+ " body p{line-height:28px;} "
				+ "img{margin-left:15;margin-right:0;width:100%;text-indent:-2em;}"
				+ "--></style></head><body>" + htmlString + "</body></html>";
	}

	/**
	 * Posts a join request for courseId using the user's uid and oauth tokens; the execute
	 * parameters are ignored.
	 */
	public class JoinStudyAsynTask extends AsyncTask<String, Integer, Boolean> {
		String msg;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				CCM_File_down_up cdf = new CCM_File_down_up();
				// Only deviceId is in the query string; the course, public-course flag and
				// credentials go to join_course_study as separate arguments.
				String jsonStrDes = cdf.join_course_study(Constants.BASE_URL
						+ "joinStudyAction?deviceId="+pu.getImeiNum(), courseId,
						iscenter,String.valueOf(pu.getUid()),pu.getOauth_token(),
						pu.getOauth_token_secret() );
				// The response is decoded with a fixed key before parsing; if the decoded text is
				// empty, flag stays false and msg stays null.
				String jsonStr =  Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
				if (!TextUtils.isEmpty(jsonStr)) {
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs code "1000" and a data key; the data itself is not read.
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
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				Toast.makeText(TraningInfoActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
				// Marks the course as joined locally, so the sign button works without reloading
				// the details.
				isJoinStudy="1";
				joinLayout.setVisibility(View.GONE);
				floatingActionsMenu.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(TraningInfoActivity.this, "预约失败：" + msg, Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	
	/**
	 * Loads the course details for the id in params[0]; the background step writes the activity's
	 * fields and onPostExecute renders them on the UI thread.
	 */
	private class CourseParticularsAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		int price = 0;
		String isTeachEnd = "";
		String shareCourseUrl = "";
		String shareUrl = "";
		String buyStatus = "";
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				CCM_File_down_up cdf = new CCM_File_down_up();
				// The request URL is built by plain concatenation of the course id, uid,
				// public-course flag, tokens and device id.
				String jsonStrDes = cdf.read_Json_NoThread(Constants.BASE_URL
						+ "getCourserIntroAction?treeid=" + params[0]
						+ "&mid=" + pu.getUid()+
						"&publicCourse="+iscenter+
						"&oauth_token="+pu.getOauth_token()+
						"&oauth_token_secret="+pu.getOauth_token_secret()+
						"&deviceId=" + pu.getImeiNum());
				// An empty response leaves flag false, so onPostExecute shows the retry layout.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr =  Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					Log.i("TAG", jsonStr);
					String code = jsonO.getString("code");
					Log.i("peixun", code);
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						// Each getString or getInt throws if its key is missing; the catch below
						// then turns the whole load into a failure.
						title = jsonObject.getString("title");
						pic = jsonObject.getString("pic");
						price = jsonObject.getInt("price");
						area = jsonObject.getString("area").trim();
						starttime = jsonObject.getString("startTime");
						endtime = jsonObject.getString("endTime");
						brief = jsonObject.getString("info");
						point = jsonObject.getString("point");
						apply_end = jsonObject.getString("apply_end");
						isTeachEnd = jsonObject.getString("isTeachEnd");
						buyStatus = jsonObject.getString("buyStatus");
						isJoinStudy=jsonObject.getString("isJoinStudy");
						// The length is optional; for example "45" is stored as "45分钟", and
						// without the key the previous value is kept.
						if(jsonObject.has("length")){
						timeLength=jsonObject.getString("length")+"分钟";
						}
						// Only the first teacher's name is used; an empty array keeps the teacher
						// passed in the intent.
						JSONArray teachers = jsonObject.getJSONArray("teacher");
						if(teachers.length()>0){
							JSONObject teacherInfo = (JSONObject) teachers.get(0);
							teacher = teacherInfo.getString("teacherName");
						}
						shareUrl = jsonObject.getString("shareUrl");
						courseClassId = jsonObject.getString("courseClassId");
						signInNumber = jsonObject.getString("signInNumber");
						signInStatus = jsonObject.getString("signInStatus");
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

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both the loading and failure layouts are hidden first, so a retry that succeeds
			// clears the failure view.
			jiazai_layout.setVisibility(View.GONE);
			load_fail_layout.setVisibility(View.GONE);
			if (result) {
				Log.i("isjoinstu", isJoinStudy);
				// "0" shows the join bar and "1" swaps it for the floating menu; any other value
				// leaves both as they were.
				if(isJoinStudy.equals("0")){
				   joinLayout.setVisibility(View.VISIBLE);
				}
				if(isJoinStudy.equals("1")){
					joinLayout.setVisibility(View.GONE);
					floatingActionsMenu.setVisibility(View.VISIBLE);
				}
				ImageLoader.getInstance().displayImage(pic, qualifi_image, ImageLoaderOptions.courseOptions);
				textTitle1.setText(title);
				textArea.setText(area);
				textPoint.setText(point);
				textTeacher.setText(teacher);
				textLength.setText(timeLength);
				// startTime and endTime are seconds since the epoch, so they are multiplied by
				// 1000 to get the milliseconds that Date expects, then formatted as year.month.day
				// in the device's time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
				Long startSeconds = Long.valueOf(starttime);
				String startDate = sdf.format(new Date(startSeconds * 1000L));
				startTime.setText(startDate);
				Long endSeconds = Long.valueOf(endtime);
				String endDate = sdf.format(new Date(endSeconds * 1000L));
				endTime.setText(endDate);
				// A null base URL means the brief's relative links and images have no base to
				// resolve against.
				info.loadDataWithBaseURL(null, formative(brief), "text/html",
						"UTF-8", null);
				infoLayout.setVisibility(View.VISIBLE);
				// Saves the join status through PublicUtils.
				pu.setIsJoinCourse(isJoinStudy);
				// When buyStatus is "0" or sign-up has ended, the join bar is greyed and
				// relabelled as closed.
				if(buyStatus.equals("0")||apply_end.equals("1")){
					Log.i("JIEZHI", isTeachEnd + "*" + apply_end);
					joinLayout.setBackgroundColor(getResources().getColor(R.color.font_gray));
					joinCourse.setText("报名已截止");
				}
			} else {
				// On failure the details and join bar are hidden and the retry layout is shown;
				// its button runs this task again.
				infoLayout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);
				joinLayout.setVisibility(View.GONE);
			}
		}
	}	
}
