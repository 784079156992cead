/*
 * Shows the signed-in user's credit courses in a one-column pull-to-refresh grid, with their total
 * credit in a header. onCreate wires the views and starts the first load. MyAsyncTask fetches one
 * page of twenty rows, then decodes and parses it in the background. On the UI thread it updates
 * the shared courseList, the adapter, and the loading, failure and empty layouts. The pull
 * listeners set the page field before starting a task, and each response overwrites totalPage.
 * Tapping a row opens TraningInfoActivity for rows typed train and VideoViewPlayingActivity for
 * any other type.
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
import com.coder.kzxt.adapter.XueFenAdapter;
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

public class MyXueFenActivity extends MyBaseActivity{
	private ImageView back_title_button;
	
	private GridViewWithHeaderAndFooter mGridView;
	private ArrayList<JiFenClass> courseList;  //知识树列表数据
	/**
	 * Built over courseList itself, so list changes show only after notifyDataSetChanged.
	 */
	private XueFenAdapter courseAdapter;
	private ImageLoader imageLoader;    //图片加载类
	private PullToRefreshGridView pullToRefreshView;
	
	private int pageIndex=1;
	/**
	 * Total credit from the last response, written by the background task and read in
	 * onPostExecute.
	 */
	String myTotalCredit="";
	/**
	 * Page count reported by the server; pull-up loads more only while it exceeds page.
	 */
	int totalPage=1;
	/**
	 * Page number sent in the next request. For example, after page 1 with totalPage 3, a pull-up
	 * raises it to 2 before the task reads it, and a failed load-more lowers it back to 1.
	 */
	int page = 1;
	/**
	 * Server message from the last parsed response, shown as a toast when a load fails while the
	 * network is up.
	 */
	String msg ="";
	
	private TextView zong,credit,title;
	private LinearLayout search_jiazai_layout;
	private RelativeLayout network_set_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private int totalPageIndex;
	private LinearLayout no_info_layout,zong_point;
	private PublicUtils pu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ji_fen);
		pu=new PublicUtils(this);
		imageLoader=ImageLoader.getInstance();  //图片加载类初始化
		
		back_title_button=(ImageView)findViewById(R.id.leftImage);
		
		title=(TextView)findViewById(R.id.title);
		zong=(TextView)findViewById(R.id.zong);
		credit=(TextView)findViewById(R.id.point);
		search_jiazai_layout=(LinearLayout)findViewById(R.id.jiazai_layout);
		network_set_layout =(RelativeLayout)findViewById(R.id.network_set_layout);
		load_fail_layout=(LinearLayout)findViewById(R.id.load_fail_layout);
		load_fail_button=(Button)findViewById(R.id.load_fail_button);
		no_info_layout=(LinearLayout)findViewById(R.id.no_info_layout);
		
		zong.setText("总学分：");
		// Shows the credit cached by PublicUtils until the first successful response replaces it.
		credit.setText(pu.getCredit());
		title.setText("我的学分");
		zong_point=(LinearLayout)findViewById(R.id.zong_point1);
		
		
		pullToRefreshView= (PullToRefreshGridView) findViewById(R.id.pullToRefreshView);
		// More rows load on scrolling to the end, not on a pull gesture; the last page switches
		// this off and a pull-down switches it back on.
		pullToRefreshView.setPullLoadEnabled(false);
		pullToRefreshView.setScrollLoadEnabled(true);
		mGridView = pullToRefreshView.getRefreshableView();
		mGridView.setNumColumns(1);
		mGridView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.woying_6_dip));
		mGridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.woying_6_dip));
		mGridView.setSelector(R.color.transparent);
		mGridView.setVerticalScrollBarEnabled(false); //不显示滚动条
		mGridView.setClipToPadding(false);
		mGridView.setPadding((int) getResources().getDimension(R.dimen.woying_8_dip), (int) getResources().getDimension(R.dimen.woying_6_dip),  //距离左边和上边的间距
				(int) getResources().getDimension(R.dimen.woying_8_dip), 0);
		courseList=new ArrayList<JiFenClass>(); //知识树列表数据
		courseAdapter=new XueFenAdapter(MyXueFenActivity.this, courseList, imageLoader,0);
		mGridView.setAdapter(courseAdapter);
		
		initOnclick();
		// First load uses page 1; isLoadmore is false, so its rows replace the list.
		new MyAsyncTask(false).executeOnExecutor(Constants.exec);
	}
	
	private void initOnclick() {
		back_title_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyXueFenActivity.this.finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request takes its page number from the page field, not from the string
				// argument, so page must be reset before the task starts.
				setNetFailGone();
				page = 1;
				new MyAsyncTask(false).executeOnExecutor(Constants.exec, "1");
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Constants.API_LEVEL_11){
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}else{
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				setNetFailGone();
				page = 1;
				// Empties the grid at once; onPostExecute clears it again before adding, because
				// isLoadmore is false.
				courseList.clear();
				courseAdapter.notifyDataSetChanged();
				pullToRefreshView.setScrollLoadEnabled(true);
				new MyAsyncTask(false).executeOnExecutor(Constants.exec, "1");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				// The pre-increment raises page before the string is built, so page 2 of totalPage
				// 3 becomes a request for page 3; once page reaches totalPage, scroll loading is
				// turned off instead.
				if (totalPage > page) {
					new MyAsyncTask(true).executeOnExecutor(Constants.exec, ""+ ++page);
				}else{
					pullToRefreshView.setScrollLoadEnabled(false);
				}
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes courseList directly, the same list the adapter was built over.
				String courseId=courseList.get(position).getCourseId();
				String tree_name=courseList.get(position).getTitle();
				String pic=courseList.get(position).getPic();
				// Train rows pass length, title, course and teacher to the training screen; every
				// other type opens the online video player keyed by treeid.
				if(courseList.get(position).getType().equals("train")){
					Intent intent=new Intent(MyXueFenActivity.this,TraningInfoActivity.class);
					intent.putExtra("timeLength", courseList.get(position).getLength());
					intent.putExtra("title", courseList.get(position).getTitle());
					intent.putExtra("publicCourse", courseList.get(position).getPublicCourse());
					intent.putExtra("courseId",  courseList.get(position).getCourseId());
					intent.putExtra("teacher", courseList.get(position).getTeacher());
					startActivity(intent);
				}else{
					Intent intent=new Intent(MyXueFenActivity.this,VideoViewPlayingActivity.class);
					intent.putExtra("flag", "online");
					intent.putExtra("treeid", courseId);
					intent.putExtra("tree_name", tree_name);
					intent.putExtra("pic", pic);
					intent.putExtra("publicCourse", courseList.get(position).getPublicCourse());

					startActivity(intent);
				}
				
				
			}
			
		});
	}
	
	private void setNetFailGone(){
		search_jiazai_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Swaps the loading layout for the failure layout with its retry button.
	 */
	private void setNetFailVisible(){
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
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * Loads one page of credit courses. On the UI thread, a load-more task appends its rows after the
	 * existing list, and any other task replaces the list with them.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean>{
		private boolean isLoadmore;
		ArrayList<JiFenClass> pageList=new ArrayList<JiFenClass>();// 这一次加载的行
		BaseResult beanResult;
		List<MyCourseBean> dataList;
		String code="";
		private MyAsyncTask(boolean isLoadmore) {
			this.isLoadmore=isLoadmore;
		}
		@Override
		protected Boolean doInBackground(String... param) {
			// The full-screen loading layout appears only when the grid is empty (the first load,
			// or after a pull-down cleared it), so load-more keeps the rows visible.
			if(courseAdapter.getCount()==0){
				publishProgress(1);
			}
			
			try {
				// Blocking read on the background thread; the query carries the user id, the OAuth
				// token pair, the device id, type=credit, the current page field and preNum=20.
				String json=new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL+"getMyCourseListAction?&mid="+pu.getUid()+"&oauth_token="+pu.getOauth_token()+"&oauth_token_secret="+pu.getOauth_token_secret()+
						"&deviceId="+pu.getImeiNum()+"&type=credit"+"&page="+page+"&preNum=20");
				if(!TextUtils.isEmpty(json)){
					String jsonStr=Decrypt_Utils.decode("w2y0z1cx", json);
					JSONObject jsonO=new JSONObject(jsonStr);
					// myTotalCredit, totalPage and msg are read before the code check, so they
					// update even when code is not 1000; any missing key throws, and the catch
					// returns false.
					code=jsonO.getString("code");
					myTotalCredit=jsonO.getString("myTotalCredit");
					totalPage=jsonO.getInt("totalPage");
					msg=jsonO.getString("msg");
					// Only code 1000 parses rows; any other code returns false but leaves code
					// set, so onPostExecute can check it.
					if(code.equals("1000")){
						String jsonDec=jsonO.getString("data");
				
						JSONArray jsonArray=new JSONArray(jsonDec);
						// Holds only the current page's rows, so onPostExecute adds that one page.
						pageList.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							
							JiFenClass jiFenClass=new JiFenClass();
							
							// Every row needs all ten keys; one missing key aborts the whole page
							// through the catch below.
							jiFenClass.setCourseId(jsonObject.getString("courseId"));
							jiFenClass.setPublicCourse(jsonObject.getString("publicCourse"));
							jiFenClass.setType(jsonObject.getString("type"));
							jiFenClass.setTitle(jsonObject.getString("title"));
							jiFenClass.setCredit(jsonObject.getString("credit"));
							jiFenClass.setIsCredit(jsonObject.getString("isCredit"));
							jiFenClass.setPic(jsonObject.getString("pic"));
							jiFenClass.setPoint(jsonObject.getString("point"));
							jiFenClass.setLength(jsonObject.getString("length"));
							jiFenClass.setTeacher(jsonObject.getString("teacher"));
							pageList.add(jiFenClass);
						}
					}else{
						return false;
					}
				}else{
					return false;
				}
				
				
			} catch (Exception e) {
				// Rows already added to pageList before the exception are dropped, because
				// onPostExecute adds rows only on success.
				return false;
			}
			
			
			
			return true;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0] == 1){
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates once the activity is finishing, since the task can complete
			// after the user leaves.
			if(!MyXueFenActivity.this.isFinishing()){
				if(result){
					credit.setText(myTotalCredit);
					setNetFailGone();
					pu.setCredit(myTotalCredit);
					if(!isLoadmore){
						courseList.clear();
					}
					courseList.addAll(pageList);
					// Both completion calls run whichever gesture started the task, so either
					// indicator stops.
					pullToRefreshView.onPullUpRefreshComplete();
					pullToRefreshView.onPullDownRefreshComplete();
					courseAdapter.notifyDataSetChanged();
					setNetFailGone();
					// The empty state is judged on the merged list, so an empty later page does
					// not hide rows already shown.
					if(courseList.size()==0){
						no_info_layout.setVisibility(View.VISIBLE);
						zong_point.setVisibility(View.GONE);
					}else{
						zong_point.setVisibility(View.VISIBLE);
						no_info_layout.setVisibility(View.GONE);
					}
				}else{
					setNetFailVisible();
					pullToRefreshView.onPullUpRefreshComplete();
					pullToRefreshView.onPullDownRefreshComplete();
					// The page that failed is asked for again by the next pull-up.
					if(isLoadmore){
						page--;
					}
					// With the network up the server's msg is shown, otherwise a no-network
					// message; if this response failed before parsing, msg still holds earlier
					// text.
					if (NetworkUtil.isNetworkAvailable(MyXueFenActivity.this.getApplication())) {
						Toast.makeText(MyXueFenActivity.this.getApplication(), msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyXueFenActivity.this.getApplication(), MyXueFenActivity.this.getString(R.string.net_inAvailable),Toast.LENGTH_SHORT).show();
					}
					
					// Codes 2001 and 2004 add a toast asking the user to log in again; code stays
					// empty if parsing never reached it, so this fires only for parsed responses.
					if(code.equals("2001")||code.equals("2004")){
						Toast.makeText(MyXueFenActivity.this, getResources().getString(R.string.repeat_login_more), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}
	
}
