/*
 * Shows a scrollable list of courses for one major, loaded from the server and drawn by an inner
 * adapter beneath a fixed header view. initView builds the query fragment from the fragment
 * arguments and starts MyAsyncTask; the "All1" and "quanbu" broadcasts and the retry button rerun
 * the same task with a new, the original or the current fragment. A successful load replaces
 * arrayList_all, the list that both the adapter and the item click handler read, and an empty
 * result starts WeekFineCourseAsyncTask, which fills that same list with recommended courses and
 * reveals the header. A failed load shows a retry layout, plus a shortcut to system settings when
 * there is no network.
 */
package com.coder.kzxt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course_List_First_Fragment extends BaseFragment {
	private ListView course_listview;
	/**
	 * Rows currently shown, one map per course with keys such as "name", "type" and "timeLength";
	 * each task result replaces the whole list rather than adding to it, so the adapter always
	 * shows what the latest finished task produced.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all;
	/**
	 * Query-string fragment that starts with "&" and is appended right after
	 * "getCourseListAction?"; a received broadcast replaces it.
	 */
	private String major_id;
	private PublicUtils pu;
	private RelativeLayout network_set_layout;
	private LinearLayout jiazai_layout;
	private MyReceive myReceive;
	private Course_Adapter adapter;
	/**
	 * Root view kept across onCreateView calls, so the list and its loaded data survive the view
	 * being recreated.
	 */
	private View v;
	private Button load_fail_button;
	private LinearLayout load_fail_layout;
	/**
	 * Holds the majorName fragment taken from the arguments so that "quanbu" can restore it; when
	 * the fragment is opened with from == 1 it stays "", and a later "quanbu" then queries with no
	 * major parameter.
	 */
	String all = "";
	private ImageLoader imageLoader;
	private View headerView;
	private LinearLayout head_ly;
	private TextView you_like_tx;
	private View fenge_v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates, binds and starts loading only on the first call; later calls reuse v and
		// detach it from its old parent first, because adding a view that still has a parent
		// throws IllegalStateException.
		if (v == null) {
			v = inflater.inflate(R.layout.view_list_notitle_course, container,
					false);
			initView();
			lazyLoad();
		}
		initListener();
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		// A receiver is registered each time the view is created, matching the unregister call in
		// onDestroyView.
		myReceive = new MyReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("All1");
		filter.addAction("quanbu");
		getActivity().registerReceiver(myReceive, filter);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		// from == 1 selects by id; otherwise by name. For example, major_name "X" gives
		// "&majorName=X", which is also saved in all.
		if (getArguments().getInt("from", 0) == 1) {
			major_id = "&major_id="+getArguments().getString("major_id");
		} else {
			major_id = "&majorName="+getArguments().getString("major_name");
			all = major_id;
		}
		arrayList_all = new ArrayList<HashMap<String, String>>();
		course_listview = (ListView) v.findViewById(R.id.listview);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) v
				.findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		headerView = View.inflate(getActivity(), R.layout.view_all_course_header, null);
		head_ly = (LinearLayout) headerView.findViewById(R.id.head_ly);
		you_like_tx = (TextView) headerView.findViewById(R.id.you_like_tx);
		fenge_v = headerView.findViewById(R.id.fenge_v);
		adapter = new Course_Adapter();
		// The header is added before setAdapter and is not selectable; it takes list position 0,
		// which shifts every course one position down in click callbacks.
		course_listview.addHeaderView(headerView, null, false);
		course_listview.setAdapter(adapter);
		// On API 11 and above the task runs on Constants.exec; older versions use the default
		// execute.
		if (Constants.API_LEVEL_11) {
			new MyAsyncTask().executeOnExecutor(Constants.exec, major_id);
		} else {
			new MyAsyncTask().execute(major_id);
		}
	}

	private void initListener() {
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// API 11 and above opens the general settings screen; older versions open the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry hides both error views and reloads with whatever major_id currently holds,
				// including a value set by a broadcast.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec, major_id);
				} else {
					new MyAsyncTask().execute(major_id);
				}
			}
		});

		course_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts the header: tapping the first course gives position 1, which maps to
				// index 0.
				HashMap<String, String> hashMap = arrayList_all
						.get(position - 1);
				String treeid = hashMap.get("treeid");
				String name = hashMap.get("name");
				String middlePicture = hashMap.get("middlePicture");
				String publicCourse = hashMap.get("publicCourse");
				// "train" rows open TraningInfoActivity with course details; every other type
				// opens VideoViewPlayingActivity in "online" mode for a result, using request code
				// 1.
				if (hashMap.get("type").equals("train")) {
					Intent intent = new Intent(getActivity(),
							TraningInfoActivity.class);
					intent.putExtra("timeLength", hashMap.get("timeLength"));
					intent.putExtra("title", hashMap.get("title"));
					intent.putExtra("publicCourse", hashMap.get("publicCourse"));
					intent.putExtra("courseId", hashMap.get("courseId"));
					intent.putExtra("teacher", hashMap.get("teacher"));
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),VideoViewPlayingActivity.class);
					intent.putExtra("flag","online");
					intent.putExtra("treeid", treeid);
					intent.putExtra("tree_name", name);
					intent.putExtra("pic", middlePicture);
					intent.putExtra("publicCourse", publicCourse);
					startActivityForResult(intent,1);
				}
				
			}
		});
	}

	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each created view leaves one receiver
		// registered.
		getActivity().unregisterReceiver(myReceive);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class MyReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "All1" carries the new major in its "id" extra; for example, id "7" produces
			// "&major_id=7".
			if (intent.getAction().equals("All1")) {
				load_fail_layout.setVisibility(View.GONE);
				major_id = "&major_id="+intent.getStringExtra("id");
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec, major_id);
				} else {
					new MyAsyncTask().execute(major_id);
				}
			} else if (intent.getAction().equals("quanbu")) {
				load_fail_layout.setVisibility(View.GONE);
				// "quanbu" goes back to the name-based fragment captured in initView.
				major_id = all;
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec, major_id);
				} else {
					new MyAsyncTask().execute(major_id);
				}
			}
		}
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Rows are gathered in a per-task list and handed to arrayList_all only in onPostExecute,
		 * on the UI thread, so the adapter's list is never changed from the background thread.
		 */
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// onProgressUpdate runs on the UI thread and shows the loading layout while the
			// request is in flight.
			publishProgress(1);
			try {
				// The URL is BASE_URL + "getCourseListAction?" + the fragment + "&deviceId=" + the
				// device IMEI from PublicUtils, for example
				// "...getCourseListAction?&majorName=X&deviceId=...".
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread(Constants.BASE_URL
								+ "getCourseListAction?" + params[0]+"&deviceId="
								+ pu.getImeiNum());
				Log.i("TAG---", Constants.BASE_URL
						+ "getCourseListAction?&major_id=" + params[0]+"&deviceId="
								+ pu.getImeiNum());
				// An empty response leaves flag false, which leads to the failure UI.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with a fixed key before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// A code other than "1000", or a missing "data" field, still counts as success
					// with no rows, and that triggers the recommended-course fallback.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String treeid = jsonObject.getString("id");
							String lessonNum = jsonObject.getString("lessonNum");
							String middlePicture = jsonObject.getString("pic");
							String status = jsonObject.getString("status");
							String studentNum = jsonObject
									.getString("studentNum");
							String subtitle = jsonObject.getString("subtitle");
							String name = jsonObject.getString("title");
							String type = jsonObject.getString("type");
							String score = jsonObject.getString("score");
							String publicCourse = jsonObject.getString("publicCourse");
							String price = jsonObject.getString("price");
							String courseId = jsonObject.getString("courseId");
							String timeLength = jsonObject.getString("length");
							String point = jsonObject.getString("point");
							// Only the first teacher's nickname is kept; with no teachers the key
							// is set to "", so every row has a "teacher" entry.
							JSONArray teachers = jsonObject.getJSONArray("teachers");
							if (teachers.length()>0) {
								String teacher = teachers.getJSONObject(0).getString("nickname");
								hashMap.put("teacher", teacher);
							}else{
								hashMap.put("teacher", "");
							}
							// "title" repeats "name" because TraningInfoActivity is given "title",
							// while the list and the player use "name".
							hashMap.put("treeid", treeid);
							hashMap.put("timeLength", timeLength);
							hashMap.put("name", name);
							hashMap.put("lessonNum", lessonNum);
							hashMap.put("middlePicture", middlePicture);
							hashMap.put("status", status);
							hashMap.put("studentNum", studentNum);
							hashMap.put("subtitle", subtitle);
							hashMap.put("title", name);
							hashMap.put("courseId", courseId);
							hashMap.put("type", type);
							hashMap.put("score", score);
							hashMap.put("publicCourse", publicCourse);
							hashMap.put("price", price);
							hashMap.put("point", point);
							arrayList.add(hashMap);
						}
					}
					flag = true;
				}
			} catch (Exception e) {
				// Any exception, such as a JSONException from getString on a missing key, fails
				// the whole load and discards the rows already parsed.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// getActivity() is null once the fragment is detached; the UI is then left untouched.
			if (getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// The list reference is swapped before notifyDataSetChanged so the adapter
					// rereads the new rows.
					arrayList_all = arrayList;
					adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// no courses for this major: fall back to the weekly recommended courses
					if (arrayList_all.size() == 0) {
						if (Constants.API_LEVEL_11) {
							new WeekFineCourseAsyncTask().executeOnExecutor(
									Constants.exec);
						} else {
							new WeekFineCourseAsyncTask().execute();
						}
					}else{
						jiazai_layout.setVisibility(View.GONE);
						head_ly.setVisibility(View.GONE);
						course_listview.setVisibility(View.VISIBLE);
					}
				} else {
					// On failure the list is hidden and the retry layout shown; the settings
					// shortcut appears only when NetworkUtil reports no connectivity.
					load_fail_layout.setVisibility(View.VISIBLE);
					course_listview.setVisibility(View.GONE);
					if (!NetworkUtil.isNetworkAvailable(getActivity())) {
						network_set_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Fallback loader for recommended courses. It queries getWeekFineCourseAction with only the
	 * device id and maps each item onto the same row keys, so the adapter and the click handler
	 * work unchanged.
	 */
	private class WeekFineCourseAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread(Constants.BASE_URL
								+ "getWeekFineCourseAction?" + "deviceId="
								+ pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							JSONArray teachers = jsonObject.getJSONArray("teachers");
							if (teachers.length()>0) {
								String teacher = teachers.getJSONObject(0).getString("nickname");
								hashMap.put("teacher", teacher);
							}else{
								hashMap.put("teacher", "");
							}
							// This endpoint uses "treeid" and "studyNum"; treeid is also stored as
							// "courseId" so that training rows opened from here still carry a
							// course id.
							String treeid = jsonObject.getString("treeid");
							String name = jsonObject.getString("title");
							String type = jsonObject.getString("type");
							String lessonNum = jsonObject.getString("lessonNum");
							String studentNum = jsonObject
									.getString("studyNum");
							String middlePicture = jsonObject.getString("pic");
							String subtitle = jsonObject.getString("subtitle");
							String score = jsonObject.getString("score");
							String publicCourse = jsonObject.getString("publicCourse");
							String price = jsonObject.getString("price");
							String point = jsonObject.getString("point");
							// "length" is optional in this response; when it is absent, the row
							// shows an empty duration ("时长：分钟 | ").
							if (jsonObject.has("length")) {
								String length = jsonObject.getString("length");
								hashMap.put("length", length);
								hashMap.put("timeLength", length);
							}else{
								hashMap.put("length", "");
								hashMap.put("timeLength", "");
							}
							hashMap.put("treeid", treeid);
							hashMap.put("courseId", treeid);
							hashMap.put("name", name);
							hashMap.put("title", name);
							hashMap.put("lessonNum", lessonNum);
							hashMap.put("middlePicture", middlePicture);
							hashMap.put("studentNum", studentNum);
							hashMap.put("subtitle", subtitle);
							hashMap.put("score", score);
							hashMap.put("publicCourse", publicCourse);
							hashMap.put("price", price);
							hashMap.put("point", point);
							hashMap.put("type", type);
							arrayList.add(hashMap);
						}
					}
					flag = true;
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
			// No loading indicator is shown for this request; MyAsyncTask's onPostExecute has
			// already hidden it.
			if (values[0] == 1) {
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					arrayList_all = arrayList;
					adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
							// The header is always shown after a successful fallback; its "you
							// like" text and divider appear only when there is at least one
							// recommended course.
							head_ly.setVisibility(View.VISIBLE);
							course_listview.setVisibility(View.VISIBLE);
							if (arrayList_all.size() == 0) {
								you_like_tx.setVisibility(View.GONE);
								fenge_v.setVisibility(View.GONE);
							}else{
								you_like_tx.setVisibility(View.VISIBLE);
								fenge_v.setVisibility(View.VISIBLE);
							}

				} else {
					// Failure here only shows the retry layout; the retry button reruns
					// MyAsyncTask, not this task.
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void lazyLoad() {
	}

	/**
	 * Reads arrayList_all on every call rather than holding its own reference, so reassigning the
	 * field and then notifying is enough to refresh the list.
	 */
	class Course_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList_all.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions within arrayList_all, not counting the header.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; every child is set again below so that no content
			// from an earlier row remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.erji_layout, null);
			}
			TextView course_name_text = (TextView) convertView
					.findViewById(R.id.boutique_course_name);
			ImageView boutique_course_img = (ImageView) convertView
					.findViewById(R.id.boutique_course_img);
			ImageView type_image = (ImageView) convertView
					.findViewById(R.id.type_image);
			TextView text_teacher = (TextView) convertView
					.findViewById(R.id.teacher);
			TextView time_length = (TextView) convertView
					.findViewById(R.id.time_length);
			TextView jifen_text = (TextView) convertView
					.findViewById(R.id.jifen_text);
			HashMap<String, String> hashMap = arrayList_all.get(position);
			// The picture URL is trimmed before it is given to the image loader.
			String middlePicture = hashMap.get("middlePicture").trim();
			String name = hashMap.get("name");
			String timeLength = hashMap.get("timeLength");
			Log.i("Tag---","length"+timeLength);
			String point = "积分："+hashMap.get("point");
			String teacher = hashMap.get("teacher");
			String type = hashMap.get("type");
			// Example: timeLength "45" gives "时长：45分钟 | ", and point "10" gives "积分：10".
			String  length = "时长："+timeLength+"分钟 | ";
			course_name_text.setText(name);
			text_teacher.setText(teacher);
			time_length.setText(length);
			jifen_text.setText(point);
			imageLoader.displayImage(middlePicture, boutique_course_img,ImageLoaderOptions.courseOptions);
			// Visibility is reset to VISIBLE first because a recycled row may have had its badge
			// hidden by the else branch below.
			type_image.setVisibility(View.VISIBLE);
			// "train", "live" and "normal" each map to a badge drawable; any other type hides the
			// badge.
			if (type.equals("train")) {
				type_image.setImageResource(R.drawable.peixun);
			}else if(type.equals("live")){
				type_image.setImageResource(R.drawable.zhibo);
			}else if(type.equals("normal")){
				type_image.setImageResource(R.drawable.kecheng);
			}else{
				type_image.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
