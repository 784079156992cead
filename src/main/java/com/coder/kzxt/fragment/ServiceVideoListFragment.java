/*
 * Shows a paged, pull-to-refresh list of videos for the service item passed in the arguments under
 * "Bean", loading each page from the server in an AsyncTask. onCreateView resets the paging state
 * and starts the first load. Pull-down reloads page 1, pull-up requests page + 1 while totalPage
 * is larger, and the retry button reloads the current page. The task shares the page, totalPage
 * and dataList fields with the listeners; on the UI thread it replaces or appends rows and
 * switches between the loading, failure and empty layouts. Tapping a row opens the landscape
 * player only once the bean's joined flag is "1", which refresh() sets.
 */
package com.coder.kzxt.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.VideoPlayingLandScapeActivity;
import com.coder.kzxt.adapter.ServiceVideodAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.entity.VideoListBean;
import com.coder.kzxt.entity.VideoListResult;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceVideoListFragment extends BaseFragment {

	/**
	 * Root view kept across onCreateView calls so the layout is inflated only once per fragment
	 * instance.
	 */
	private View v;
	/**
	 * Page count reported by the server; it starts at 1 and is written by the background task.
	 */
	private int totalPage;
	private int page;
	/**
	 * True until a load returns a non-empty list; while true, each load shows the loading layout.
	 */
	private Boolean isShowLoadingDialog;

	private LinearLayout no_info_layout;
	private TextView no_info_text;
	private LinearLayout search_jiazai_layout;
	private Button load_fail_button;
	private RelativeLayout network_set_layout;
	private LinearLayout load_fail_layout;

	private PullToRefreshListView pullRefresh;
	private ListView course_listview;
	private List<VideoListBean> dataList;
	private ServiceVideodAdapter adapter;
	private PublicUtils pu;
	public static final int RequestCode = 1001;
	public static final int ResultCode = 1001;

	private ServiceListBean serviceListBean;
	/**
	 * Sent unchanged as the publicCourse query parameter; it defaults to "0" when the argument is
	 * absent.
	 */
	private String isCenter="0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		// Requires arguments holding a "Bean" entry, because the request URL and the item click
		// both read this bean.
		serviceListBean=(ServiceListBean) getArguments().getSerializable("Bean");
		isCenter=getArguments().getString("publicCourse","0");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_custom_list, container, false);
			pullRefresh = (PullToRefreshListView) v
					.findViewById(R.id.pullToRefreshView);
			course_listview = pullRefresh.getRefreshableView();
			search_jiazai_layout = (LinearLayout) v
					.findViewById(R.id.jiazai_layout);
			network_set_layout = (RelativeLayout) v
					.findViewById(R.id.network_set_layout);
			load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
			no_info_text = (TextView) v.findViewById(R.id.no_info_text);
		}
		// A cached view may still be attached to the previous container, and Android refuses to
		// add a view that already has a parent.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		no_info_text.setText("暂无视频信息");
		// Every view creation restarts from page 1 with a new list and adapter, so rows from an
		// earlier view are not kept.
		page = 1;
		totalPage = 1;
		isShowLoadingDialog = true;
		dataList = new ArrayList<VideoListBean>();

		adapter = new ServiceVideodAdapter(getActivity(), dataList);

		course_listview.setAdapter(adapter);

		initOnclick();
		getVideoList();

		return v;
	}


	/**
	 * Only marks the bean as joined so that row taps start opening the player; the list is not
	 * reloaded.
	 */
	public void refresh(){
		if(serviceListBean !=null){
			Log.d("Msz","video refresh"+serviceListBean.toString());
			serviceListBean.setJoined("1");
		}

	}

	@Override
	protected void lazyLoad() {

	}

	private void initOnclick() {

		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The API_LEVEL_11 flag chooses between the general settings screen and the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the failure layout before retrying; page is left unchanged, so the page
				// that failed is requested again.
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new getVideoList().executeOnExecutor(Constants.exec);
				} else {
					new getVideoList().execute();
				}
			}
		});

		course_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				//判断是否加入教学班
				if(serviceListBean.getJoined().equals("1")){
					// Reached only when the joined flag is "1"; the tapped VideoListBean is passed
					// to the player under "Bean".
					Intent intent = new Intent(getActivity(),
							VideoPlayingLandScapeActivity.class);
					intent.putExtra("Bean", dataList.get(position));
					startActivity(intent);
				}

			}

		});
		pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				no_info_layout.setVisibility(View.GONE);
				// Resets to the first page and turns pull-up loading back on, because a previous
				// pull-up on the last page turned it off.
				page = 1;
				getVideoList();
				pullRefresh.setScrollLoadEnabled(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page holds the page last requested. A further page is fetched only while it
				// is below totalPage; for example, page 3 of 3 disables pull-up loading.
				if (totalPage > page) {
					page = page + 1;
					getVideoList();
				} else {
					pullRefresh.setScrollLoadEnabled(false);
				}
			}

		});
	}

	/**
	 * On API level 11 and above the task runs on the shared Constants.exec executor; otherwise it
	 * uses the default execute().
	 */
	private void getVideoList() {
		if (Constants.API_LEVEL_11) {
			new getVideoList().executeOnExecutor(Constants.exec);
		} else {
			new getVideoList().execute();
		}
	}

	/**
	 * Completes with true only when the server answers with code 1000; any other code leads to the
	 * failure layout.
	 */
	private class getVideoList extends AsyncTask<String, Integer, Boolean> {
		VideoListResult resultBean;
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... arg0) {
			Boolean success = false;
			if (isShowLoadingDialog) {
				// The background thread must not touch views, so progress value 1 is sent to
				// onProgressUpdate on the UI thread.
				publishProgress(1);// 显示进度框
			}
			// Requests 20 items per page (preNum=20) for the current page value, along with the
			// user's credentials and the bean's relId.
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
					Constants.BASE_URL + "getServiceVideosAction?&mid="
							+ pu.getUid() + "&"
							+ "oauth_token="
							+ pu.getOauth_token()
							+ "&"
							+ "oauth_token_secret="
							+ pu.getOauth_token_secret()
							+ "&deviceId="
							+ pu.getImeiNum()
							+"&relId="
							+ serviceListBean.getRelId()
							+"&publicCourse="
							+ isCenter
							+"&page="
							+ page + "&preNum=20");

			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() == 1000) {
				resultBean = (VideoListResult) PublicUtils.JsonToBean(beanResult.getAllMsg(),
						VideoListResult.class);
				// Updated from the background thread; the pull-up listener reads it to decide
				// whether another page exists.
				totalPage = Integer.parseInt(resultBean.getTotalPage());
				success = true;
			}
			return success;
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
			// The results are dropped if the activity is gone or finishing by the time the task
			// returns.
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (result) {
					setNetFailGone();
					// Page 1 replaces the list and page 2 and later append to it; for example, two
					// full pages leave 40 rows.
					if (page == 1) {
						dataList.clear();
						pullRefresh.onPullDownRefreshComplete();
					} else {
						pullRefresh.onPullUpRefreshComplete();
					}

					dataList.addAll(resultBean.getData());
					adapter.notifyDataSetChanged();
					if (adapter.getCount() != 0) {
						// Once any rows are shown, later loads run without the loading layout.
						isShowLoadingDialog = false;
						no_info_layout.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.VISIBLE);
					}
					// With a single page there is nothing to pull up for, so scroll loading is
					// turned off.
					if (totalPage == 1) {
						pullRefresh.setScrollLoadEnabled( false);
					} else {
						pullRefresh.setScrollLoadEnabled(true);
					}
				} else {
					// Both refresh indicators are closed because the failed load could have come
					// from either direction.
					pullRefresh.onPullDownRefreshComplete();
					pullRefresh.onPullUpRefreshComplete();
					setNetFailVisible();
					// Shows the server's message when the network is up; otherwise shows the
					// no-network string.
					if (NetworkUtil
							.isNetworkAvailable(getActivity())) {
						Toast.makeText(
								getActivity(),
								beanResult.getMsg(),
								Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(),
								getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Success state: the loader and the failure layout are hidden and the list is shown.
	 */
	private void setNetFailGone() {
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	/**
	 * Failure state: the list is hidden behind the failure layout, which holds the retry button.
	 */
	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the page last requested.
		if (RequestCode == requestCode && resultCode == ResultCode) {
			new getVideoList().executeOnExecutor(Constants.exec);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Baidu StatService page tracking, with onResume and onPause called as a pair.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
