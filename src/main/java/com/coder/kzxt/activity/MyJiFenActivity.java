/*
 * Shows a paged, one-column list of the user's point courses, with the user's total points above
 * it; each page is fetched, decoded and parsed by a background task. onCreate wires the views and
 * starts the first load. Pull-down resets the shared page counter to 1 and reloads, while
 * scrolling to the bottom moves page forward while it is below totalPage. The task reads page and
 * writes totalPage and myTotalPoint, which are fields of the activity. On the UI thread it then
 * replaces or extends courseList, which backs the adapter.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.JiFenAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.pullrefresh.GridViewWithHeaderAndFooter;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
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

public class MyJiFenActivity extends MyBaseActivity {
	private JiFenAdapter courseAdapter;
	private ImageLoader imageLoader;
    private ArrayList<JiFenClass> courseList;
	private ImageView back_title_button;
	private TextView title,point;
	private PublicUtils pu;
	
	private LinearLayout search_jiazai_layout, no_info_layout;
	private RelativeLayout network_set_layout;
	private LinearLayout load_fail_layout,zong_point;
	private Button load_fail_button;
	private int pageIndex = 1;
	private int totalPageIndex;
	/**
	 * Total from the last successful response; it is set on the background thread, then shown and
	 * saved through pu.setPoint in onPostExecute.
	 */
	private String myTotalPoint = "";
	private PullToRefreshGridView pullToRefreshView;

	private GridViewWithHeaderAndFooter mGridView;
	/**
	 * Page count from the server, overwritten by every response that parses, before its code is
	 * checked; onPullUpToRefresh compares it with page.
	 */
	int totalPage = 1;
	/**
	 * 1-based page the next request asks for; the URL reads this field, not the string passed to
	 * executeOnExecutor. Load-more raises it before the request and lowers it on failure, so a
	 * failed fetch of page 3 leaves it at 2.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_ji_fen);
		pu = new PublicUtils(this);
		imageLoader=ImageLoader.getInstance();

		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		point = (TextView) findViewById(R.id.point);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		zong_point=(LinearLayout) findViewById(R.id.zong_point1);
		
		title.setText("我的积分");
		// Shows the saved total until the first response replaces it.
		point.setText(pu.getPoint());
		
		pullToRefreshView = (PullToRefreshGridView) findViewById(R.id.pullToRefreshView);
		// Paging runs only through scroll-to-bottom loading; the pull-up gesture is off.
		pullToRefreshView.setPullLoadEnabled(false);
		pullToRefreshView.setScrollLoadEnabled(true);
		mGridView = pullToRefreshView.getRefreshableView();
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
		// The adapter holds courseList itself, so list changes appear only after
		// notifyDataSetChanged.
		courseAdapter = new JiFenAdapter(MyJiFenActivity.this, courseList, imageLoader, 0);
		mGridView.setAdapter(courseAdapter);

		initOnclick();
		// First load is a refresh of page 1, the initial value of page.
		new MyAsyncTask(false).executeOnExecutor(Constants.exec);

	}

	private void initOnclick() {
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNetFailGone();
				// Retry starts over at page 1 as a refresh, so any rows already shown are
				// replaced.
				page=1;
				new MyAsyncTask(false).executeOnExecutor(Constants.exec, "1");

			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 chooses between the general settings screen and the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		pullToRefreshView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				// 重置页数，下拉的时候是刷新
				setNetFailGone();
				page = 1;
				// Emptying the list here makes the adapter count 0, so the task shows the loading
				// layout.
				courseList.clear();
				courseAdapter.notifyDataSetChanged();
				// Turns scroll loading back on in case an earlier last-page pull switched it off.
				pullToRefreshView
						.setScrollLoadEnabled(true);
				new MyAsyncTask(false).executeOnExecutor(
						Constants.exec, "1");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				// 数量不足的时候，翻页加载更多
				if (totalPage > page) {
					page++;
					new MyAsyncTask(true).executeOnExecutor(
							Constants.exec, page + "");
				} else {
					pullToRefreshView
							.setScrollLoadEnabled(false);
				}
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String courseId = courseList.get(position).getCourseId();
				String title = courseList.get(position).getTitle();
				String pic = courseList.get(position).getPic();
				
				// Rows whose type is "train" open the training screen; any other type opens the
				// video player.
				if (courseList.get(position).getType().equals("train")) {
					
					Intent intent = new Intent(MyJiFenActivity.this,
							TraningInfoActivity.class);
					intent.putExtra("timeLength", courseList.get(position).getLength());
					intent.putExtra("title", courseList.get(position).getTitle());
					intent.putExtra("publicCourse", courseList.get(position).getPublicCourse());
					intent.putExtra("courseId", courseList.get(position).getCourseId());
					intent.putExtra("teacher", courseList.get(position).getTeacher());
					startActivity(intent);
				} else {
					
				Intent intent = new Intent(MyJiFenActivity.this,
						VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				// The player receives the course id as treeid and the title as tree_name.
				intent.putExtra("treeid", courseId);
				intent.putExtra("tree_name", title);
				intent.putExtra("pic", pic);
				intent.putExtra("publicCourse", courseList.get(position).getPublicCourse());	
				startActivity(intent);
				}
			}

		});
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private boolean isLoadmore;
		/**
		 * Rows parsed by this task alone; they are copied into courseList only on the UI thread.
		 */
		ArrayList<JiFenClass> pageList = new ArrayList<JiFenClass>();// 这一次加载的行
		String msg = "";
		String code = "";
		List<MyCourseBean> dataList;
		BaseResult beanResult;

		/**
		 * true 为加载更多，false 为刷新
		 * 
		 * @param isLoadmore
		 */
		private MyAsyncTask(boolean isLoadmore) {
			this.isLoadmore = isLoadmore;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The loading layout appears only when no rows are shown, as on the first load or
			// after a pull-down; load-more keeps the current rows in view.
			if (courseAdapter.getCount()==0) {
				publishProgress(1);
			}
			
			try {
				// Request carries the user id, the token pair and the device id, and asks for type
				// point, the current page and 20 rows per page.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL+
						"getMyCourseListAction?&mid="
						+ pu.getUid()+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
						+ pu.getOauth_token_secret() +"&deviceId="+ pu.getImeiNum() + "&type=point"+"&page=" + page + "&preNum=20");
				
				// An empty response counts as failure.
				if (TextUtils.isEmpty(jsonStrDes)) {
					return false;
				}
				// The response is decoded with Decrypt_Utils before it is parsed as JSON.
				String jsonStr =Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
				JSONObject jsonO = new JSONObject(jsonStr);
				code = jsonO.getString("code");
				// Read before the code check, so failing responses that parse still update the
				// page count.
				totalPage = jsonO.getInt("totalPage");

				msg = jsonO.getString("msg");
				// Only code "1000" yields rows; other codes return false and keep msg for the
				// toast.
				if (code.equals("1000")) {

					
					String jsonDec = jsonO.getString("data");
					myTotalPoint=jsonO.getString("myTotalPoint");
					JSONArray jsonArray = new JSONArray(jsonDec);
					pageList.clear();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						JiFenClass jiFenClass = new JiFenClass();
						jiFenClass.setCourseId(jsonObject.getString("courseId"));
						jiFenClass.setPublicCourse(jsonObject.getString("publicCourse"));
						jiFenClass.setType(jsonObject.getString("type"));
						jiFenClass.setTitle(jsonObject.getString("title"));
						jiFenClass.setCredit(jsonObject.getString("credit"));
						jiFenClass.setIsCredit(jsonObject.getString("isCredit"));
						//课程图片
						jiFenClass.setPic(jsonObject.getString("pic"));
						// awardNum is stored as the point and awardTime as the study number; the
						// adapter reads them under those names.
						jiFenClass.setPoint(jsonObject.getString("awardNum"));
						jiFenClass.setLength(jsonObject.getString("length"));
						jiFenClass.setTeacher(jsonObject.getString("teacher"));
						jiFenClass.setStudyNum(jsonObject.getString("awardTime"));
						
						pageList.add(jiFenClass);
					
					}
					// A missing key or bad JSON in any row throws into the catch and returns
					// false, so the whole page is dropped.
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {

				search_jiazai_layout
						.setVisibility(View.VISIBLE);

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// No view updates once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			if (result) {
				setNetFailGone();
				// A refresh replaces the rows; load-more appends after them.
				if (!isLoadmore) {
					courseList.clear();
				}
				courseList.addAll(pageList);
				
				// Both complete calls are made because either gesture may have started this task.
				pullToRefreshView.onPullUpRefreshComplete();
				pullToRefreshView.onPullDownRefreshComplete();
				courseAdapter.notifyDataSetChanged();
				
				setNetFailGone();
				
				pu.setPoint(myTotalPoint);
				point.setText(myTotalPoint);

				// An empty list shows the no-info layout; the total-points header is made visible
				// only when rows exist.
				if (courseList.size() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
					
					if(courseList.size()==0&&myTotalPoint.equals("0")){
						
					}else{
						
					}
				} else {
					zong_point.setVisibility(View.VISIBLE);
					no_info_layout.setVisibility(View.GONE);
				}
			} else {
				setNetFailVisible();
				pullToRefreshView.onPullUpRefreshComplete();
				pullToRefreshView.onPullDownRefreshComplete();
				// Undoes the increment so the next pull-up asks for the same page again.
				if (isLoadmore) {
					page--;
				}
				// With a connection the server's msg is shown; without one, the net_inAvailable
				// string is shown.
				if(NetworkUtil.isNetworkAvailable(getApplication())){
					Toast.makeText(getApplication(), msg,
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(
							getApplication(),
							getString(R.string.net_inAvailable),
							Toast.LENGTH_SHORT).show();
				}
				// Codes 2001 and 2004 add a second toast with the repeat_login_more string.
				if (code.equals("2001") || code.equals("2004")) {
					Toast.makeText(MyJiFenActivity.this, getResources()
							.getString(R.string.repeat_login_more),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Hides the loading and failure layouts; the list area stays as it is.
	 */
	private void setNetFailGone() {
		search_jiazai_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.GONE);
	}

	/**
	 * Swaps the loading layout for the failure layout, whose button retries from page 1.
	 */
	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume here and StatService.onPause below are called as a pair for Baidu
		// Mobile Statistics page tracking.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
