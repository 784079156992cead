/*
 * Shows a paged list of the signed-in teacher's unpublished courses. Rows are loaded from the
 * server and refreshed by pull-down, scroll-to-end loading, a retry button or the host activity's
 * private/public switch. Each load runs an UnPublished_AsyncTask that builds a URL from
 * PublicUtils credentials, the page number and isCenter, then decodes the reply and parses it into
 * string maps. In onPostExecute it either replaces or extends dataList before handing it to the
 * adapter. The fields page, totalpage, isCenter and dataList are shared by the listeners, the task
 * callbacks and the adapter, and doInBackground writes totalpage from its background thread.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Teaching_UnPublished_Fragment extends BaseFragment implements My_Teaching_Activity.OnUpdatePublishListener{

	/**
	 * Inflated root kept across onCreateView calls, so the view tree is built only once per
	 * fragment instance.
	 */
	private View v;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private ArrayList<HashMap<String,String>> dataList;
	private UnPublished_Adapter unPublishedAdapter;
	private LinearLayout jiazai_layout,view_load_netfail,load_fail_layout,no_info_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private ImageView no_info_img;
	private TextView no_info_text;
	private Dialog progressDialog;
	private PublicUtils pu;
	/**
	 * page is the last page requested, starting at 1; totalpage is the count the server reported,
	 * 0 until a reply carries totalPage.
	 */
	private int page = 1,totalpage;
	/**
	 * Sent as publicCourse in the request: "0" for the private list and "1" for the public one,
	 * switched by onUpPrivate and onUpPublic.
	 */
	private String isCenter = "0";
	private boolean isPrepared,mHasLoadedOnce;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		progressDialog = MyPublicDialog.createLoadingDialog(getActivity());
		// The adapter receives whatever list onPostExecute last assigned here, so a replacing load
		// swaps this reference for a new list.
		dataList = new ArrayList<HashMap<String,String>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates, looks up the views and starts the first load; later calls
		// reuse v.
		if(v==null){
			v = inflater.inflate(R.layout.fragment_livelessondetails, container, false);
			initView();
			lazyLoad();
		}
		// Listeners are attached on every call, each replacing the previous one on the same view.
		initListener();
		// A reused v may still be attached to its old container, and adding a view that already
		// has a parent throws, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@SuppressLint("InflateParams")
	private void initView() {
		pullListView = (PullToRefreshListView) v.findViewById(R.id.pullListView);
		// Reaching the end of the list triggers onPullUpToRefresh; the pull-up gesture itself is
		// turned off.
		pullListView.setScrollLoadEnabled(true);
		pullListView.setPullLoadEnabled(false);

		view_load_netfail = (LinearLayout) v.findViewById(R.id.view_load_netfail_lay);
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
		network_set_layout.setVisibility(View.GONE);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		load_fail_button =  (Button)v.findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		no_info_img = (ImageView)v.findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_record);
		no_info_text = (TextView) v.findViewById(R.id.no_info_text);

		listView = pullListView.getRefreshableView();
		listView.setDivider(null);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListener() {

		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// Retry always starts again from page 1 and replaces the list on success.
				page = 1;
				// executeOnExecutor needs API 11, so older devices fall back to execute.
				if (Constants.API_LEVEL_11) {
					new UnPublished_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(page));
				} else {
					new UnPublished_AsyncTask(false).execute(String.valueOf(page));
				}
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// Turns end-of-list loading back on, since onPullUpToRefresh switches it off once
				// the last page has been reached.
				pullListView.setScrollLoadEnabled(true);
				new UnPublished_AsyncTask(false).execute(String.valueOf(page));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with totalpage 3 and page 2, page becomes 3 and an appending task runs;
				// at page 3 no request is made and scroll loading is switched off.
				if(totalpage > page){
					page = page+1;
					new UnPublished_AsyncTask(true).executeOnExecutor(Constants.exec, String.valueOf(page));
				}else{
					pullListView.setScrollLoadEnabled(false);
				}
			}
		});
	}
	
	protected void lazyLoad() {
		// Returns unless isVisible is set; after the first request isPrepared blocks further
		// calls, so this starts at most one initial load.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		if (Constants.API_LEVEL_11) {
			new UnPublished_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(page));
		} else {
			new UnPublished_AsyncTask(false).execute(String.valueOf(page));
		}
		isPrepared = true;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Reports the fragment's resume and pause to the statistics service as a matching pair.
        StatService.onResume(this);
    }
 
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Dismisses the loading dialog if it is still showing, as onPostExecute does after each
    	// load.
    	if(progressDialog!=null&&progressDialog.isShowing()){
    		progressDialog.dismiss();
    	}
    }

    /**
     * Binds each string map to an erji_layout row showing title, cover image, length, point and a
     * type badge, and opens the course on click.
     */
    private class UnPublished_Adapter extends BaseAdapter {

    	private ImageLoader imageLoader = ImageLoader.getInstance(); 
		/**
		 * Shadows the fragment's dataList. setAdapterData must be called whenever the fragment
		 * reassigns its list, or this keeps pointing at the old one.
		 */
		private ArrayList<HashMap<String,String>> dataList;

		public UnPublished_Adapter(ArrayList<HashMap<String,String>> data){
    		dataList = data;
    	}

    	public void setAdapterData(ArrayList<HashMap<String,String>> data){
    		dataList = data;
    	}
    	
    	@Override
    	public int getCount() {
    		return dataList.size();
    	}
    	
    	@Override
    	public Object getItem(int position) {
    		return dataList.get(position);
    	}
    	
    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	
    	@SuppressLint("InflateParams")
		@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is set again for each position, including the
			// badge visibility and the click listener.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.erji_layout, null);
			}
			final TextView course_name_text = (TextView) convertView.findViewById(R.id.boutique_course_name);
			final ImageView boutique_course_img = (ImageView) convertView.findViewById(R.id.boutique_course_img);
			final ImageView type_image = (ImageView)convertView.findViewById(R.id.type_image);
			TextView xueke_text = (TextView)convertView.findViewById(R.id.teacher);
			xueke_text.setVisibility(View.GONE);
			TextView time_length = (TextView)convertView.findViewById(R.id.time_length);
			TextView jifen_text = (TextView)convertView.findViewById(R.id.jifen_text);

			HashMap<String,String> tempHash =   dataList.get(position);
			// doInBackground fills every key with getString or optString, which both return
			// strings, so these trim calls always have a value.
			final String title = tempHash.get("title").trim();
			final String publicCourse = tempHash.get("publicCourse").trim();
			final String pic = tempHash.get("pic").trim();
			final String courseId = tempHash.get("courseId").trim();
			final String classNum = tempHash.get("classNum").trim();
			final String point = tempHash.get("point");
			final String teacher = tempHash.get("teacher");
			final String type = tempHash.get("type");
			final String length = tempHash.get("length");
			time_length.setText(length);
			jifen_text.setText(point);
			imageLoader.displayImage(pic, boutique_course_img, ImageLoaderOptions.courseOptions);
			course_name_text.setText(title);
			type_image.setVisibility(View.VISIBLE);
			// Only train, live and normal get a badge; any other type hides it.
			if(type.equals("train")){
				type_image.setImageResource(R.drawable.peixun);
			}else if(type.equals("live")){
				type_image.setImageResource(R.drawable.zhibo);
			}else if(type.equals("normal")){
				type_image.setImageResource(R.drawable.kecheng);
			}else{
				type_image.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyCourseBean bean = new MyCourseBean();
					bean.setCourseId(courseId);
					bean.setCourseName(title);
					bean.setClassNum(classNum);
					bean.setPublicCourse(publicCourse);
					bean.setPic(pic);
					bean.setStatus("unPublished");
					Intent intent = new Intent(getActivity(),CourseDetailTeacherActivity.class);
					intent.putExtra("Bean", bean);
					// A live course is opened with type normal; only train keeps its own type.
					intent.putExtra("type", type.equals("train") ? "train" : "normal");
					startActivity(intent);
				}
			});
			return convertView;
			
    	}
    }
    
    /**
     * With isload_more true the fetched rows are appended to dataList; with false they replace it.
     * Each new task has a fresh list of its own in temp, which doInBackground fills and
     * onPostExecute hands over.
     */
    private class UnPublished_AsyncTask extends AsyncTask<String, Integer, Boolean>{
    	
    	private boolean isload_more  = false;
    	private String msg;
    	private ArrayList<HashMap<String,String>> temp;
    	private UnPublished_AsyncTask(boolean isload_more){
    		this.isload_more = isload_more;
    		temp = new ArrayList<HashMap<String,String>>();
    	}
    	
		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(String... param) {
			
			// Value 1 makes onProgressUpdate show the loading layout on the UI thread, but only
			// for a non-appending task.
			publishProgress(1);
			boolean flag = false;
			try {
				JSONObject jsonO;
				// Requests 20 rows of page param[0], filtered to unpublished courses and by
				// isCenter, with the user id, tokens and device id in the query string.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL+"getMyTeachingCourseAction?&mid=" + pu.getUid()+"&oauth_token="+pu.getOauth_token()+"&oauth_token_secret="+pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum()+"&page="+param[0]+"&pageNum=20&status=unpublished"+"&publicCourse="+isCenter);
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The reply arrives encoded and is decoded before JSON parsing; a decode or
					// parse failure lands in the catch and yields false.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg"); 
					// totalpage is updated from any reply that carries it, whatever its code.
					if(jsonO.has("totalPage")){
						totalpage = jsonO.getInt("totalPage");
					}
					// Only code 1000 with a data field fills temp; an empty data string leaves
					// temp empty.
					if(code.equals("1000")&&jsonO.has("data")){
						String jsonDec = jsonO.getString("data");
						if(!TextUtils.isEmpty(jsonDec)){
							JSONArray jsonData = new JSONArray(jsonDec);
							for (int i = 0; i < jsonData.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonData.getJSONObject(i);
								String title = jsonObject.getString("title");
								String subtitle = jsonObject.getString("subtitle");// 小标题
								String price = jsonObject.getString("price");
								String lessonNum = jsonObject.getString("lessonNum");// 总课时
								String studentNum = jsonObject.getString("studentNum");
								String publicCourse = jsonObject.getString("publicCourse");
								String pic = jsonObject.getString("pic");
								String courseId = jsonObject.getString("courseId");
								String classNum = jsonObject.getString("classNum");
								String point = jsonObject.getString("point");
								String length = jsonObject.optString("length");
								String type = jsonObject.getString("type");
								hashMap.put("title", title);
								hashMap.put("point", point);
								hashMap.put("length", length);
								hashMap.put("type", type);
								hashMap.put("subtitle", subtitle);
								hashMap.put("price", price);
								hashMap.put("lessonNum", lessonNum);
								hashMap.put("studentNum", studentNum);
								hashMap.put("publicCourse", publicCourse);
								hashMap.put("pic", pic);
								hashMap.put("courseId", courseId);
								hashMap.put("classNum", classNum);
								temp.add(hashMap);
							}
						}
					}else if(code.equals("2004")){
						// Codes 2004 and 2001 both clear the stored user info on the UI thread,
						// each with its own toast.
						publishProgress(2);
					}else if(code.equals("2001")){
						publishProgress(3);
					}
					// Any parsed reply counts as success. For other codes temp stays empty, so a
					// non-appending task clears the list and shows the empty state.
					flag = true;
				}
			} catch (Exception e) {
				// A missing field also ends here, since getString throws for absent keys; only
				// length uses optString and becomes empty instead.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==1){
				if(!isload_more){
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}else if(values[0]==2){
				pu.clearUserInfo();
				Toast.makeText(getActivity(), getResources().getString(R.string.repeat_login_more), Toast.LENGTH_LONG).show();
			}else if(values[0]==3){
				pu.clearUserInfo();
				Toast.makeText(getActivity(), getResources().getString(R.string.repeat_login), Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The fragment may have been detached while the task ran; without an activity no view
			// or resource is touched.
			if(getActivity()!=null){
				if(isload_more&&!result){
					// A failed load-more gives its page back, so the next scroll asks for it again.
					page = page-1;
				}else if(isload_more){
					// temp holds only the newly fetched page, so appending keeps earlier pages in
					// place.
					dataList.addAll(temp);
				}else if(result){
					// A failed load keeps the rows shown.
					dataList = temp;
				}
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Example: with totalpage 3 and page 3 the list is told there is no more data; at
				// page 2 loading stays enabled.
				if(page==totalpage){
					pullListView.setHasMoreData(false);
				}else{
					pullListView.setHasMoreData(true);
				}
				jiazai_layout.setVisibility(View.GONE);
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				if(result){
					load_fail_layout.setVisibility(View.GONE);
					// The adapter is created on the first successful load and afterwards given the
					// list again, because a replacing load makes dataList a new object.
					if(unPublishedAdapter == null){
						unPublishedAdapter = new UnPublished_Adapter(dataList);
						listView.setAdapter(unPublishedAdapter);
					}else{
						unPublishedAdapter.setAdapterData(dataList);
						unPublishedAdapter.notifyDataSetChanged();
					}
					// The empty state shows whenever a successful load leaves no rows, including a
					// reply whose code is not 1000.
					if(dataList.size()==0){
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText(R.string.no_no_pu_course);
					}else{
						no_info_layout.setVisibility(View.GONE);
					}
				}else{
					load_fail_layout.setVisibility(View.VISIBLE);
					// Shows the server msg if one was parsed before the failure, otherwise a
					// generic network message.
					if(!TextUtils.isEmpty(msg)){
						Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.net_not_good), Toast.LENGTH_SHORT).show();
					}
				}
				super.onPostExecute(result);
			}
		}
    }

	/**
	 * Called when My_Teaching_Activity switches to the private list: resets to page 1, hides the
	 * status layouts and reloads with isCenter "0".
	 */
	@Override
	public void onUpPrivate() {
		this.isCenter = "0";
		page = 1;
		no_info_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.GONE);
		network_set_layout.setVisibility(View.GONE);
		// A non-appending task replaces the list with page 1 of the selected filter.
		new UnPublished_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(1));
	}

	/**
	 * Same as onUpPrivate but for the public list, sending isCenter "1".
	 */
	@Override
	public void onUpPublic() {
		this.isCenter = "1";
		page = 1;
		no_info_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.GONE);
		network_set_layout.setVisibility(View.GONE);
		new UnPublished_AsyncTask(false).executeOnExecutor(Constants.exec, String.valueOf(1));
	}
}
