/*
 * Shows a list of the user's courses, choosing between two server actions by the integer "type"
 * extra: 1 uses getMyCourseListAction and 2 uses getMyPayCourseAction. onCreate wires the views
 * and starts an All_Classify_Course_AsyncTask on Constants.exec. The task fetches and decodes the
 * JSON, turns each course object into a string map, and on the UI thread swaps those maps into a
 * new ComCourseAdapter. While loading, jiazai_layout is visible; on failure load_fail_layout and
 * its button appear, and the button starts a fresh task.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ComCourseAdapter;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/****
 * 
 * 已选课程 全部课程
 * 
 */
public class AllClassifyCourseActivity extends MyBaseActivity {
	private ImageView leftImage;
	private ImageLoader imageLoader;
	private PullToRefreshListView pullToRefreshView;

	private TextView title;
	private ComCourseAdapter adapter;
	private LinearLayout jiazai_layout;
	private ListView my_listview;
	/**
	 * Replaced, not appended to, by each finished task, so a retry never duplicates rows.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private PublicUtils pu;
	/**
	 * Read once in onCreate from the "type" extra, defaulting to 0; the background task reads it
	 * to pick the URL.
	 */
	private int type;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_classify_course);
		pu = new PublicUtils(AllClassifyCourseActivity.this);
		imageLoader = ImageLoader.getInstance();
		arrayList = new ArrayList<HashMap<String, String>>();
		title = (TextView) findViewById(R.id.title);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
		// All three pull modes are disabled, so the list loads only at creation or on retry, and
		// the widget serves just as a holder for the plain ListView obtained below.
		pullToRefreshView.setPullLoadEnabled(false);
		pullToRefreshView.setScrollLoadEnabled(false);
		pullToRefreshView.setPullRefreshEnabled(false);
		my_listview = pullToRefreshView.getRefreshableView();
		my_listview.setDivider(getResources().getDrawable(R.color.gray_line));
		my_listview.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		my_listview.setSelector(R.color.transparent);
		my_listview.setDividerHeight(1);

		// Example: type 2 gives the self_course title and the paid-course action; type 0 keeps the
		// layout's title, builds no URL, and so ends in the failure view.
		type = getIntent().getIntExtra("type", 0);

		if (type == 1)
			title.setText(getResources().getString(R.string.optional_course));
		else if (type == 2)
			title.setText(getResources().getString(R.string.self_course));

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The failure views are hidden before a new task instance starts, since an
				// AsyncTask can be executed only once.
				load_fail_layout.setVisibility(View.GONE);
				load_fail_button.setVisibility(View.GONE);
				new All_Classify_Course_AsyncTask()
						.executeOnExecutor(Constants.exec);
			}
		});
		new All_Classify_Course_AsyncTask()
				.executeOnExecutor(Constants.exec);
	}

	/**
	 * Fetches the course list chosen by type and fills rows in the background; onPostExecute makes
	 * them arrayList. Returns true only on a parsed success response.
	 */
	private class All_Classify_Course_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled on the background thread and handed to the UI only in onPostExecute; each task
		 * owns its own list.
		 */
		private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Triggers onProgressUpdate on the UI thread, which shows jiazai_layout before the
			// blocking network call.
			publishProgress(1);
			try {

				String jsonStrDes = null;

				if (type == 1) {
					jsonStrDes = new CCM_File_down_up()
							.read_Json_NoThread(Constants.BASE_URL
									+ "getMyCourseListAction?&mid="
									+ pu.getUid() + "&oauth_token="
									+ pu.getOauth_token() + "&oauth_token_secret="
									+ pu.getOauth_token_secret() + "&deviceId="
									+ pu.getImeiNum());

				} else if (type == 2) {
					jsonStrDes = new CCM_File_down_up()
							.read_Json_NoThread(Constants.BASE_URL
									+ "getMyPayCourseAction?&mid="
									+ pu.getUid() + "&oauth_token="
									+ pu.getOauth_token() + "&oauth_token_secret="
									+ pu.getOauth_token_secret() + "&deviceId="
									+ pu.getImeiNum());
				}

				// A null or empty response skips parsing and leaves flag false, which produces the
				// failure view.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is encoded and must be decoded before JSON parsing; a
					// decode or parse error lands in the catch.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Success needs code "1000" and a data field; an empty data array still counts
					// as success and yields an empty list with no failure view.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonData = jsonO.getString("data");
						JSONArray josnArray = new JSONArray(jsonData);
						if (josnArray.length() > 0) {
							// A missing required field throws here, and the catch reports failure.
							// Rows added before the failing element stay in rows and are still
							// shown.
							for (int i = 0; i < josnArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = josnArray.getJSONObject(i);
								String subtitle = jsonObject.getString("subtitle");
								String title = jsonObject.getString("title");
								String pic = jsonObject.getString("pic");
								String courseId = jsonObject.getString("courseId");
								String studyNum = jsonObject.getString("studyNum");
								String lessonNum = jsonObject.getString("lessonNum");
								String publicCourse = jsonObject.getString("publicCourse");
								String timeLength = jsonObject.getString("timeLength");
								String point = jsonObject.getString("point");
								// price is read as an int and stored as decimal text, so 25
								// becomes "25"; a non-numeric price throws.
								int price = jsonObject.getInt("price");
								
								
								// teacher and creater are optional, and when absent the map simply
								// lacks that key.
								if(jsonObject.has("teacher")){
									String teacher = jsonObject.getString("teacher");
									hashMap.put("teacher", teacher);
								}

								if(jsonObject.has("creater")){
									String creater = jsonObject.getString("creater");
									hashMap.put("creater", creater);
								}
								
								hashMap.put("subtitle", subtitle);
								hashMap.put("publicCourse", publicCourse);
								hashMap.put("pic", pic);
								hashMap.put("courseId", courseId);
								hashMap.put("title", title);
								hashMap.put("studyNum", studyNum);
								hashMap.put("lessonNum", lessonNum);
								hashMap.put("price", price + "");
								// ComCourseAdapter adds the labels and calls equals on "type".
								hashMap.put("length", timeLength);
								hashMap.put("point", point);
								hashMap.put("type", jsonObject.getString("type"));
								
								hashMap.put("publicCourse", jsonObject.getString("publicCourse"));

								rows.add(hashMap);
							}
						}
						flag = true;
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
			if (values[0] == 1)
				jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (AllClassifyCourseActivity.this != null) {
				jiazai_layout.setVisibility(View.GONE);
				// The adapter is rebuilt on every completion, failure included, so the list always
				// reflects whatever this load's rows hold.
				arrayList = rows;
				adapter = new ComCourseAdapter(AllClassifyCourseActivity.this,
						arrayList, imageLoader);
				my_listview.setAdapter(adapter);
				if (result) {
					// Only the failure layout is hidden here; the retry button keeps whatever
					// visibility it had.
					load_fail_layout.setVisibility(View.GONE);
				} else {
					load_fail_layout.setVisibility(View.VISIBLE);
					load_fail_button.setVisibility(View.VISIBLE);
				}
			}

		}
	}

		@Override
		protected void onResume() {
			// Session statistics are reported on every resume and pause, alongside the lifecycle
			// calls.
			StatService.onResume(this);
			super.onResume();
		}

		@Override
		protected void onPause() {
			StatService.onPause(this);
			super.onPause();
		}
}
