/*
 * Shows a paged, single-column list of training courses from the server, with pull-down refresh
 * and load-more when scrolled to the end. onCreate wires the views and adapter, then starts
 * MyAsyncTask for page 1, and the two refresh callbacks move the shared page counter before
 * starting further tasks. Each task builds its request from the page field and the user's
 * credentials, decrypts and parses the reply on a background thread into a page-local list, then
 * on the UI thread merges it into courseList, which the adapter reads, and switches the loading,
 * empty and failure layouts. totalPage, set from each reply, decides when load-more stops.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.TrainAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.pullrefresh.GridViewWithHeaderAndFooter;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.coder.kzxt.pullrefresh.PullToRefreshGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.JiFenClass;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TraningActivity extends MyBaseActivity implements
		OnRefreshListener<GridViewWithHeaderAndFooter> {

	private PullToRefreshGridView pullToRefreshView;
	private GridViewWithHeaderAndFooter mGridView;
	private TrainAdapter courseAdapter;
	/**
	 * Backing list shared with TrainAdapter; it is changed only on the UI thread, in
	 * onPullDownToRefresh and onPostExecute, each time followed by notifyDataSetChanged.
	 */
	private ArrayList<JiFenClass> courseList = null;
	private ImageLoader imageLoader;
	private PublicUtils pu;
	private ImageView back_title_button, leftImage;
	private TextView title;
	private LinearLayout search_jiazai_layout, no_info_layout;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private int totalPageIndex;
	private int pageIndex = 1;
	/**
	 * One-based number of the page last requested; the background task reads this field, not its
	 * params, to build the URL, so it must be set before a task starts.
	 */
	private int page = 1;
	/**
	 * Scratch value for the item being parsed: the first teacher's nickname, or empty when the
	 * item lists no teachers.
	 */
	private String teacher = "";

	/**
	 * Page count from the latest reply; starting at 1 keeps load-more from requesting a second
	 * page until a reply reports more pages.
	 */
	int totalPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traning);
		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		// Found by the same id as leftImage, so both fields hold one view and its click listener
		// is the one set last; both listeners call finish.
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title.setText("培训信息");
		pullToRefreshView = (PullToRefreshGridView) findViewById(R.id.pullToRefreshView);
		// Further pages are loaded by scrolling to the end, not by pulling up.
		pullToRefreshView.setPullLoadEnabled(false);
		pullToRefreshView.setScrollLoadEnabled(true);
		pullToRefreshView.setOnRefreshListener(this);
		mGridView = pullToRefreshView.getRefreshableView();
		// One column makes the grid behave as a list; padding is on top and sides only, and
		// clipToPadding false lets rows scroll through it.
		mGridView.setNumColumns(1);
		mGridView.setHorizontalSpacing((int) getResources().getDimension(
				R.dimen.woying_6_dip));
		mGridView.setVerticalSpacing((int) getResources().getDimension(
				R.dimen.woying_6_dip));
		mGridView.setSelector(R.color.transparent);
		mGridView.setVerticalScrollBarEnabled(false);
		mGridView.setClipToPadding(false);
		mGridView.setPadding((int) getResources().getDimension(
				R.dimen.woying_8_dip), (int) getResources().getDimension(
				R.dimen.woying_6_dip), (int) getResources().getDimension(
				R.dimen.woying_8_dip), 0);

		courseList = new ArrayList<JiFenClass>();
		courseAdapter = new TrainAdapter(TraningActivity.this, courseList,
				imageLoader, 0);
		mGridView.setAdapter(courseAdapter);
		initOnclick();
		// First load: isLoadmore is false so the result replaces the list, and courseList is empty
		// so the loading layout shows.
		new MyAsyncTask(false)
				.executeOnExecutor(Constants.exec, new String[0]);
	}

	private void initOnclick() {
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back_title_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the failure layout and reloads from page 1 as a first page.
				setNetFailGone();
				page = 1;
				new MyAsyncTask(false).executeOnExecutor(Constants.exec,
						new String[0]);
			}
		});
		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the general settings screen when the API_LEVEL_11 flag is set, otherwise
				// the wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
	}

	private void setNetFailGone() {
		search_jiazai_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.GONE);
	}

	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
		// Turns scroll loading back on, since onPullUpToRefresh turns it off once the last page is
		// reached.
		pullToRefreshView.setScrollLoadEnabled(true);
		page = 1;
		// The list is emptied first so the first-page task shows the loading layout.
		courseList.clear();
		courseAdapter.notifyDataSetChanged();
		new MyAsyncTask(false).executeOnExecutor(Constants.exec,
				new String[] { (page = 1) + "" });
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
		// With totalPage 3 and page 1, two scrolls request pages 2 and 3; at page 3 the test fails
		// and scroll loading stays off until a pull-down refresh.
		if (totalPage > page) {
			new MyAsyncTask(true).executeOnExecutor(Constants.exec,
					new String[] { ++page + "" });
		} else {
			pullToRefreshView.setScrollLoadEnabled(false);
		}
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {

		String msg = "";

		BaseResult beanResult;

		List<MyCourseBean> dataList;

		ArrayList<JiFenClass> pageList = new ArrayList<JiFenClass>();

		private boolean isLoadmore;

		boolean flag = false;

		private MyAsyncTask(boolean isLoadmore) {
			this.isLoadmore = isLoadmore;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The loading layout appears only when no rows are shown, so load-more and refreshes
			// over a filled list do not show it.
			if (courseList.size() == 0) {
				publishProgress(1);
			}
			try {
				CCM_File_down_up cfdu = new CCM_File_down_up();
				String jsonStrDes = "";
				jsonStrDes = cfdu.read_Json_NoThread(Constants.BASE_URL
						+ "getTrainCourseListAction?&mid=" + pu.getUid()
						+ "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&deviceId=" + pu.getImeiNum() + "&page="
						+ page + "&preNum=20");
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// the server response is encrypted
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Read before the code check, so totalPage updates even on a non-success code;
					// a missing key throws and the page counts as failed.
					totalPage = jsonO.getInt("totalPage");
					// Only code "1000" counts as success; any other code leaves flag false and the
					// failure layout shows.
					if (code.equals("1000")) {
						String jsonDec = jsonO.getString("data");
						msg = jsonO.getString("msg");
						JSONArray jsonArray = new JSONArray(jsonDec);
						pageList.clear();
						// Each field is read with getString, which throws when a key is absent, so
						// one incomplete item fails the whole page.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							JiFenClass bean = new JiFenClass();
							JSONArray teachers = jsonObject
									.getJSONArray("teachers");
							if (teachers.length() > 0) {
								JSONObject teacherObject = teachers.getJSONObject(0);
								teacher = teacherObject.getString("nickname");
							} else {
								teacher = "";
							}
							bean.setCourseId(jsonObject.getString("courseId"));
							bean.setPublicCourse(jsonObject
									.getString("publicCourse"));
							bean.setType(jsonObject.getString("type"));
							bean.setTitle(jsonObject.getString("title"));
							bean.setArea(jsonObject.getString("area"));
							bean.setCredit(jsonObject.getString("credit"));
							bean.setIsCredit(jsonObject.getString("isCredit"));
							bean.setPic(jsonObject.getString("pic"));
							bean.setPoint(jsonObject.getString("point"));
							bean.setLength(jsonObject.getString("length"));
							bean.setTeacher(teacher);
							// Rows are collected in pageList and put into courseList on the UI
							// thread only after the whole page parses, so a parse failure adds none
							// of that page.
							pageList.add(bean);
						}
						flag = true;
					}
				} else
					flag = false;
			} catch (Exception e) {
				// Any exception here, from the request, the decoding or the JSON, turns into a
				// false result handled in onPostExecute.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				// Both pull states are completed, whatever the result, because the same task
				// serves pull-down refresh and load-more.
				pullToRefreshView.onPullUpRefreshComplete();
				pullToRefreshView.onPullDownRefreshComplete();
				if (result) {
					// A first page replaces the rows shown; a further page is appended.
					if (!isLoadmore) {
						courseList.clear();
					}
					courseList.addAll(pageList);
					courseAdapter.notifyDataSetChanged();
					setNetFailGone();
					// The empty layout appears only after a successful load that leaves no rows; a
					// failure shows the failure layout instead.
					if (courseList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
					} else {
						no_info_layout.setVisibility(View.GONE);
					}
				} else {
					// A failed load-more gives its page back, so the next scroll asks for it again.
					if (isLoadmore) {
						page--;
					}
					setNetFailVisible();
					// The toast appears only when no network is available; a server or parse
					// failure shows only the failure layout.
					if (!NetworkUtil.isNetworkAvailable(getApplication())) {
						Toast.makeText(getApplication(),
								getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService is told of each resume and pause so its records follow the activity's
		// lifecycle.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
