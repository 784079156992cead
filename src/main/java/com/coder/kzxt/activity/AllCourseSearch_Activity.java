/*
 * Searches a server for courses or classes by keyword and keeps a comma-separated search history
 * in SharedPreferences. A typed keyword, a history row or a dropdown suggestion sets the keywords
 * field, moves that keyword to the newest end of the history and starts AllCourseAsyncTask. The
 * task fetches one page, decodes it and parses it into string maps, and then on the UI thread
 * replaces or extends dataList for AllCourseAdapter. The listeners and the task's background work
 * share keywords, page, totalpage and searchType, so keywords and page must be set before a task
 * starts. reversedata holds the history newest first and feeds both the history list and the
 * input's dropdown suggestions.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyListView;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllCourseSearch_Activity extends MyBaseActivity{
	private ImageView backImage;
	private AutoCompleteTextView edit_search;
	private TextView searchText;
	private LinearLayout jiazai_layout;
	private LinearLayout typeLay;
	private TextView typeLay_class;
	private TextView typeLay_course;
	/**
	 * True selects class search and false course search. doInBackground reads it to pick both the
	 * endpoint and the parser.
	 */
	private boolean searchType=false;
	
	private RelativeLayout   searchhistory_ly;
	private MyListView   search_listview;
	private Button  searchhistory_delete;
	
	private LinearLayout   searchhistory_note_noinfo;//没有搜索历史时显示
	private TextView   searchhistory_noinfo;
	private SearchHistoryAdapter historyAdapter;
	private ArrayList<String>   reversedata;//存放数据，因为从sharepreference里面取得的数据顺序是逆序的，所以在取出后逆序，应该显示的是正序的
	private PublicUtils pu;
	private String   keywords;//搜索关键字
	/**
	 * One-based page of the last request. The task builds its URL from this field, a pull-up
	 * increments it before loading, and a failed load-more steps it back.
	 */
	private int page=1;
	private PullToRefreshListView   pullRefresh;
	private ListView   mlistView;
	/**
	 * Rows shown by AllCourseAdapter. A fresh search replaces the reference with the task's list,
	 * and a load-more appends to it.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	private AllCourseAdapter   allCourseAdapter;
	/**
	 * Page count from the last response's totalPage. It is compared with page to decide whether a
	 * pull-up fetches more and whether the list reports more data.
	 */
	private int  totalpage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allcoursesearch);
		pu=new PublicUtils(this);
		reversedata = new ArrayList<String>();
		// Both lists are created before initView, because setting the adapter there makes the
		// ListView call getCount, which reads dataList.
		dataList=new ArrayList<HashMap<String,String>>();
		initView();
		initListener();
		initData();
	}
	
	private void initView() {
		backImage=(ImageView)findViewById(R.id.backImage);
		edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
		searchText=(TextView)findViewById(R.id.searchText);
		jiazai_layout=(LinearLayout)findViewById(R.id.jiazai_layout);
		
		typeLay=(LinearLayout)findViewById(R.id.typeLay);
		typeLay_class=(TextView)findViewById(R.id.typeLay_class);
		typeLay_course=(TextView)findViewById(R.id.typeLay_course);
		
		searchhistory_ly=(RelativeLayout)findViewById(R.id.searchhistory_ly);
		search_listview=(MyListView)findViewById(R.id.search_listview);
		searchhistory_delete=(Button)findViewById(R.id.searchhistory_delete);
		searchhistory_note_noinfo=(LinearLayout)findViewById(R.id.searchhistory_note_noinfo);
		searchhistory_noinfo=(TextView)findViewById(R.id.searchhistory_noinfo);
		pullRefresh=(PullToRefreshListView)findViewById(R.id.pullRefresh);
		mlistView=pullRefresh.getRefreshableView();
		pullRefresh.setScrollLoadEnabled(true);
		pullRefresh.setPullLoadEnabled(false);
		mlistView.setVerticalScrollBarEnabled(false);
		mlistView.setDivider(null);
		mlistView.setSelector(R.color.bg_gray);
		allCourseAdapter=new AllCourseAdapter();
		mlistView.setAdapter(allCourseAdapter);
	}

	private void initListener() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//显示搜索结果
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is trimmed, so a blank or spaces-only input starts nothing. save()
				// trims the same text again, so the stored entry matches keywords.
				keywords=edit_search.getText().toString().trim();
				if(!TextUtils.isEmpty(keywords)){
					Log.i("Tag-seearch",keywords);
					save();
					RefreshCommonLessonAsyncTask();
				}
			}
		});
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Because s.length()==0 is also required, only fully empty text counts as empty.
				// Spaces-only text takes the else branch and hides the history like any other
				// input.
				if(TextUtils.isEmpty(s.toString().trim())&&s.length()==0){
					edit_search.setTextColor(getResources().getColor(R.color.font_gray));
					setSearchViewVisibility();		
				}else{
					// stringFilter removes commas among other characters, so a keyword can never
					// contain the separator that would split it into two history entries.
					String editable = edit_search.getText().toString();
					String filtered = stringFilter(editable);
					if(!editable.equals(filtered)){
						// Setting the filtered text fires this listener again, but then editable
						// equals filtered, so the recursion stops after one step.
						edit_search.setText(filtered);
					}
					edit_search.setTextColor(getResources().getColor(R.color.font_black));
					setSearchViewGone();
					// setSearchViewGone shows the result list, so it is hidden again here. While
					// typing, neither history nor stale results are visible until a search
					// completes.
					pullRefresh.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edit_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// 下拉提示经过过滤，位置要按过滤后的列表取
					String item = (String) parent.getItemAtPosition(position);
					// The chosen suggestion is moved to the newest end of the history before the
					// search runs.
					againSave(item);
					keywords=item;
					RefreshCommonLessonAsyncTask();
			}
		});
		//课程、班级搜索类型的选择
		final TextView typeText=(TextView)findViewById(R.id.typeText);
		typeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JudgeTypeView();
			}
		});
		View.OnClickListener typeListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the class option sets searchType true, and the other option selects course
				// search. The chosen option's label is copied into the type button.
				searchType=v==typeLay_class;
				typeText.setText(((TextView)v).getText());
				SetTypeViewGone();
			}
		};
		typeLay_class.setOnClickListener(typeListener);
		typeLay_course.setOnClickListener(typeListener);
		//清除历史
		searchhistory_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanHistory();
			}
		});
		pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts at page 1 and turns scroll loading back on. The string
				// argument is not used, because doInBackground reads the page field directly.
				page=1;
				pullRefresh.setScrollLoadEnabled(true);
				new AllCourseAsyncTask(false).execute(String.valueOf(page));
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with totalpage 3 and page 2, page becomes 3 and that page is loaded.
				// With page 3, nothing is fetched and scroll loading is switched off.
				if(totalpage>page){
					page++;
					new AllCourseAsyncTask(true).executeOnExecutor(Constants.exec,String.valueOf(page));
				}else{
					pullRefresh.setScrollLoadEnabled(false);
				}
			}
		});
	}	
	/**
	 * 用正则表达式过滤特殊字符
	 */
	public String stringFilter(String str)throws PatternSyntaxException{
		// The class removes slash, colon, asterisk, question mark, angle brackets, vertical bar,
		// ASCII and full-width commas, double quote, newline and tab. For example, "a,b?" becomes
		// "ab".
		String regEx = "[/\\:*?<>|,，\"\n\t]"; 
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("");
	}
	
	/**
	 * 判断类型选择框的显示隐藏
	 */
	private void JudgeTypeView(){
		// Toggles the dropdown: a visible one is hidden with its exit animation, and a hidden one
		// is shown with the enter animation.
		if(typeLay.getVisibility()==View.VISIBLE){
			SetTypeViewGone();
		}else{
			Animation top_in_animation=AnimationUtils.loadAnimation(this, R.anim.enter_dropdown);
			typeLay.startAnimation(top_in_animation);
			typeLay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏类型选择框
	 */
	private void SetTypeViewGone(){
		// Only a visible dropdown is animated out, so calling this when it is already hidden does
		// nothing.
		if(typeLay.getVisibility()==View.VISIBLE){
			Animation top_out_animation=AnimationUtils.loadAnimation(this, R.anim.exit_dropup);
			typeLay.startAnimation(top_out_animation);
			typeLay.setVisibility(View.GONE);
		};
	}
	
	/**
	 * Rebuilds reversedata from the stored history, newest first, and gives the input a new
	 * ArrayAdapter over it for dropdown suggestions.
	 */
	private  void  notifiAuto() {
		// Entries are stored as "a,b,c," with the newest last. split drops the trailing empty
		// string and gives [a, b, c], which reverseHistory turns into [c, b, a]. An empty
		// preference splits into one empty string, so reversedata then holds a single empty entry.
		String[] history_data = getSharedPreferences("search_allcoursehistory", Context.MODE_PRIVATE)
		.getString("coursehistory", "").split(",");
		reverseHistory(history_data);
		reversedata.clear();
		for (int i = 0; i < history_data.length; i++) {
			reversedata.add(history_data[i]);
		}
		ArrayAdapter<String> autoAdapter=new  ArrayAdapter<String>(this, R.layout.single_textview, reversedata);
		edit_search.setAdapter(autoAdapter);
	}
	
	/**
	 * 收缩输入法
	 */
	public void collapseSoftInputMethod() {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 设置搜索页面隐藏
	 */
	private void setSearchViewGone(){
		// Shows the result list and hides the history panel. Callers that also want the results
		// hidden set pullRefresh again afterwards.
		pullRefresh.setVisibility(View.VISIBLE);
		searchhistory_ly.setVisibility(View.GONE);
	}
	/**
	 * 显示搜索历史
	 */
	private void setSearchViewVisibility(){
		// Reloads the history for display. The notifiAuto call below repeats the same read and
		// refill, so reversedata ends with the same newest-first entries and the dropdown adapter
		// is renewed as well.
		String[] history_data = getSharedPreferences("search_allcoursehistory", Context.MODE_PRIVATE)
		.getString("coursehistory", "").split(",");
		reverseHistory(history_data);
		reversedata.clear();
		for (int i = 0; i < history_data.length; i++) {
			reversedata.add(history_data[i]);
		}
		notifiAuto();
		if(reversedata.size()==0){
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_ly.setVisibility(View.INVISIBLE);
			pullRefresh.setVisibility(View.INVISIBLE);
		}else{
			// A lone empty entry is what an empty preference becomes after split, so it is treated
			// like having no history.
			if(TextUtils.isEmpty(reversedata.get(0))){
				searchhistory_note_noinfo.setVisibility(View.VISIBLE);
				searchhistory_ly.setVisibility(View.INVISIBLE);
				pullRefresh.setVisibility(View.INVISIBLE);
			}else{
				// The adapter reads reversedata directly, so once it exists a notify is enough to
				// show the refilled list.
				if (historyAdapter != null) {
					historyAdapter.notifyDataSetChanged();
				} else {
					historyAdapter = new SearchHistoryAdapter();
					search_listview.setAdapter(historyAdapter);
				}
				searchhistory_note_noinfo.setVisibility(View.GONE);
				searchhistory_ly.setVisibility(View.VISIBLE);
				pullRefresh.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	//从第一页重新搜索
	private void RefreshCommonLessonAsyncTask(){
		// doInBackground builds the URL from the page field, not from task parameters, so page
		// must be reset before the task starts. That is why no argument is passed. Scroll loading
		// that a pull-up turned off at the last page is turned on again, as a pull-down does.
		page=1;
		pullRefresh.setScrollLoadEnabled(true);
		collapseSoftInputMethod();
		// isload_more is false, so onPostExecute replaces dataList instead of appending to it, and
		// the loading layout is shown during the request.
		new AllCourseAsyncTask(false).executeOnExecutor(Constants.exec);
	}
	
	/**
	 * 初始化搜索历史
	 */
	private void initData() {
		// Sets up the history panel at start-up and after delete or clear. With no stored text,
		// only the no-history note is shown. Otherwise the entries are reversed into reversedata
		// and a new SearchHistoryAdapter is attached.
		String history = getSharedPreferences("search_allcoursehistory", Context.MODE_PRIVATE).getString("coursehistory", "");
		if (TextUtils.isEmpty(history)) {
			searchhistory_ly.setVisibility(View.GONE);
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_noinfo.setText(getResources().getString(R.string.no_search_history));
			notifiAuto();
		} else {
			searchhistory_ly.setVisibility(View.VISIBLE);
			searchhistory_note_noinfo.setVisibility(View.GONE);
			String[] history_data = history.split(",");
			reverseHistory(history_data);
			// This appends without clearing first. delete clears reversedata before calling here,
			// and notifiAuto below clears and refills it anyway.
			for (int i = 0; i < history_data.length; i++) {
				reversedata.add(history_data[i]);
			}
			notifiAuto();
			historyAdapter = new SearchHistoryAdapter();
			search_listview.setAdapter(historyAdapter);
		}
	}
	
	/**
	 *      逆序条目
	 * @param data
	 */
	private  void  reverseHistory(String[] data){
		// Swaps elements in place from both ends toward the middle: [a, b, c, d] becomes [d, c, b,
		// a]. An odd middle element stays where it is, and an empty or one-element array is left
		// unchanged.
		int j=data.length-1;
		  for(int i=0;i<j;i++,j--){
			  String temp=data[i];
			  data[i]=data[j];
			  data[j]=temp;
		  }
	}
	
	/**
	 * 点击搜索时存入SharedPreferences
	 */
	public void save() {
		String text = edit_search.getText().toString().trim();
		// 先在本地读取已有的搜索历史记录，再加入当前的搜索记录，最后写回SharedPreferences
		SharedPreferences mysp = getSharedPreferences("search_allcoursehistory", Context.MODE_PRIVATE);
		String old_text = mysp.getString("coursehistory", "");
		// An already stored keyword is removed first, so it appears only once. Wrapping in commas
		// matches whole entries: with "a,b," and text "a", ",a,b," becomes ",b," and then "b,".
		if (old_text.contains(text + ",")) {
			old_text = ("," + old_text).replace("," + text + ",", ",").substring(1);
		}
		StringBuilder builder = new StringBuilder(old_text);
		// Appending gives "b,a,", so "a" becomes the newest entry. Each entry keeps a trailing
		// comma, which the whole-entry removal and the readers' split rely on.
		builder.append(text + ",");
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("coursehistory", builder.toString().trim());
		myeditor.commit();
	}
	
	/**
	 * 再次点击某个条目或者在输入框随便点击一个条目，因为不论是第一次归档还是再次点进来存了几次存了几个，都要
	 * 把当前点击内容置为最新，还不能出现重复，所以这里要逻辑出重复内容
	 * 
	 * @param againString
	 */
	private void againSave(String againString) {
		SharedPreferences mysp = getSharedPreferences("search_allcoursehistory", Context.MODE_PRIVATE);
		String old_text = mysp.getString("coursehistory", "");
		// Unlike save, the removal here is unconditional. When the entry is absent, replace
		// changes nothing and substring(1) drops only the added leading comma. Example: "b,a,"
		// with "b" becomes "a," and then "a,b,".
		old_text = ("," + old_text).replace("," + againString + ",", ",").substring(1);
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(againString + ",");
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("coursehistory", builder.toString().trim());
		myeditor.commit();
	}

	/**
	 * 删除对应的历史记录
	 * 
	 * @param deleteString
	 */
	public void delete(String deleteString) {
		SharedPreferences mysp = getSharedPreferences("search_allcoursehistory", Context.MODE_PRIVATE);
		String old_text = mysp.getString("coursehistory", "");
		// Uses the same whole-entry removal as againSave but appends nothing, so "a,b,c," minus
		// "b" becomes "a,c,".
		old_text = ("," + old_text).replace("," + deleteString + ",", ",").substring(1);
		StringBuilder builder = new StringBuilder(old_text);
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("coursehistory", builder.toString().trim());
		myeditor.commit();
		// reversedata is cleared because initData appends to it. initData rebuilds the panel and
		// shows the no-history note if this was the last entry.
		reversedata.clear();
		initData();
	}

	/**
	 * 清除所有的搜索历史记录
	 */
	public void cleanHistory() {
		SharedPreferences sp = getSharedPreferences("search_allcoursehistory",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// clear empties this whole preferences file, whose only key written here is coursehistory.
		// initData then reads an empty string and shows the no-history note.
		editor.clear();
		editor.commit();
		Toast.makeText(this, getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
		initData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here; other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 搜索历史适配器
	 */
	class SearchHistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts reversedata directly, so the count follows each clear-and-refill of that
			// list.
			return reversedata.size();
		}
		@Override
		public Object getItem(int position) {
			return reversedata.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AllCourseSearch_Activity.this).inflate(R.layout.item_searchhistory, null);
			}
			TextView searchhistory_text = (TextView) convertView.findViewById(R.id.searchhistory_text);
			ImageView searchhistory_img = (ImageView) convertView.findViewById(R.id.searchhistory_img);
			searchhistory_text.setText(reversedata.get(position));
			
			// Listeners are attached again on every bind with this call's position, so a recycled
			// row never acts on the entry it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's entry moves to the newest end of the history and is searched with
					// the current searchType.
					againSave(reversedata.get(position));
					keywords=reversedata.get(position);
					RefreshCommonLessonAsyncTask();
				}
			});
			searchhistory_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除这个条目并刷新界面
					delete(reversedata.get(position));
				}
			});
			return convertView;
		}
	}
	@Override
	public void onPause() {
		// The statistics service is told about pause and resume in matching pairs around the
		// framework calls.
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	class AllCourseAdapter extends BaseAdapter{
		/**
		 * View types must run from 0 to getViewTypeCount()-1, which is why these are 0 and 1 with
		 * a count of 2.
		 */
		private final int TYPE_1 = 0;  
		private final int TYPE_2 = 1; 
		private ImageLoader imageLoader;
		private LayoutInflater  inflater;
		
		private AllCourseAdapter() {
			imageLoader=ImageLoader.getInstance();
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
		@Override    
	    public int getItemViewType(int position) {    
	        // The class parser tags its rows "class", while course rows carry the server's course
	        // type, so any other value uses the course layout.
	        if (dataList.get(position).get("type").equals("class")) {    
	            return TYPE_1;    
	        } else {   
	            return TYPE_2;   
	        }    
	    }    
		 @Override  
		    public int getViewTypeCount() {  
		        return 2;  
		    } 
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HashMap<String, String> tempHash=dataList.get(position);
			int type = getItemViewType(position); 
			// A recycled convertView already has the layout for this position's type, because the
			// list recycles views separately for each view type.
			if(convertView==null){
				inflater=LayoutInflater.from(AllCourseSearch_Activity.this);
				switch (type) {
				case TYPE_1:
					convertView=inflater.inflate(R.layout.class_item_layout, parent, false);
					break;
				case TYPE_2:
					convertView=inflater.inflate(R.layout.erji_layout, parent, false);
					break;
				}
			}
			switch (type) {
			case TYPE_1: 
				ImageView class_img=(ImageView)convertView.findViewById(R.id.class_img);
				TextView class_name_text=(TextView)convertView.findViewById(R.id.class_name_text);
				TextView class_create_tx=(TextView)convertView.findViewById(R.id.class_create_text);
				TextView class_numm_tx=(TextView)convertView.findViewById(R.id.class_numm_tx);
				TextView class_professional_text=(TextView)convertView.findViewById(R.id.class_professional_text);
				final	String classId=tempHash.get("classId").trim();
				String logo=tempHash.get("logo").trim();
				String className=tempHash.get("className").trim();
				String ownerId=tempHash.get("ownerId").trim();
				String memberNum=tempHash.get("memberNum").trim();
				String createName=tempHash.get("createName").trim();
				String categoryName=tempHash.get("categoryName").trim();
				
				imageLoader.displayImage(logo, class_img,ImageLoaderOptions.classRoundOptions);
				class_name_text.setText(className);
				ForegroundColorSpan  span=new ForegroundColorSpan(getResources().getColor(R.color.font_blue));
				 SpannableStringBuilder   builder=new SpannableStringBuilder(className);
				 // Only the first, case-sensitive occurrence is coloured. For className "Java
				 // Basics" and keywords "Basics", index is 5 and the span covers characters 5 to
				 // 11.
				 int  index=className.indexOf(keywords);
							//利用spanableString和ForegroundColorSpan类设置开始的位置和结尾的位置内容改变颜色
				 if(index!=-1){
					 builder.setSpan(span, index, index+keywords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					 class_name_text.setText(builder);
				 }else{
					 class_name_text.setText(className);
				 }
				class_professional_text.setText(categoryName);
				// A creator that arrives empty or as the text "null" shows the no-admin string.
				if(TextUtils.isEmpty(createName)||TextUtils.equals(createName, "null")){
					class_create_tx.setText(getResources().getString(R.string.no_admin));
				}else{
					class_create_tx.setText(getResources().getString(R.string.create_user)+createName);
				}
				class_numm_tx.setText(memberNum+"人");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent  intent=new Intent(AllCourseSearch_Activity.this,Class_Particulars_Activity.class);
						intent.putExtra("classId", classId);
						intent.putExtra("myClassState", "1");
						startActivity(intent);
					}
				});
				break;
			case TYPE_2:
				TextView  course_name_text=(TextView)convertView.findViewById(R.id.boutique_course_name);
				ImageView  boutique_course_img=(ImageView)convertView.findViewById(R.id.boutique_course_img);
				ImageView  type_image=(ImageView)convertView.findViewById(R.id.type_image);
				TextView  text_teacher=(TextView)convertView.findViewById(R.id.teacher);
				TextView  time_length=(TextView)convertView.findViewById(R.id.time_length);
				TextView  jifen_text=(TextView)convertView.findViewById(R.id.jifen_text);
				
				final String  title=tempHash.get("title").trim();
				final String  treeid=tempHash.get("treeid").trim();
				final String  courseId=tempHash.get("courseId").trim();
				final String  publicCourse=tempHash.get("publicCourse").trim();
				final String  pic=tempHash.get("pic").trim();
				final String  timeLength="时长："+tempHash.get("timeLength").trim()+"分钟 | ";
				final String  point="积分："+tempHash.get("point");
				final String  teacher=tempHash.get("teacher");
				final String  courseType=tempHash.get("type");
				// The icon is made visible on every bind, because a recycled row may have hidden
				// it for a type without an icon.
				type_image.setVisibility(View.VISIBLE);
				course_name_text.setText(title);
				text_teacher.setText(teacher);
				time_length.setText(timeLength);
				jifen_text.setText(point);
				imageLoader.displayImage(pic, boutique_course_img,ImageLoaderOptions.courseOptions);
				course_name_text.setText(title);
				// Only "train", "live" and "normal" get an icon; any other type hides it.
				if(courseType.equals("train")){
					type_image.setImageResource(R.drawable.peixun);
				}else if(courseType.equals("live")){
					type_image.setImageResource(R.drawable.zhibo);
				}else if(courseType.equals("normal")){
					type_image.setImageResource(R.drawable.kecheng);
				}else{
					type_image.setVisibility(View.GONE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Training courses open the training detail screen with their fields.
						// Every other course type opens the video player in online mode with its
						// tree id.
						if(courseType.equals("train")){
							Intent  intent=new Intent(AllCourseSearch_Activity.this, TraningInfoActivity.class);
							intent.putExtra("timeLength", tempHash.get("timeLength"));
							intent.putExtra("title", tempHash.get("title"));
							intent.putExtra("publicCourse", publicCourse);
							intent.putExtra("courseId", courseId);
							intent.putExtra("teacher", teacher);
							startActivity(intent);
						}else{
							Intent intent = new Intent(AllCourseSearch_Activity.this,VideoViewPlayingActivity.class);
							intent.putExtra("flag", "online");
							intent.putExtra("treeid", treeid);
							intent.putExtra("tree_name", title);
							intent.putExtra("pic", pic);
							intent.putExtra("publicCourse", publicCourse);
							startActivity(intent);
						}
						
					}
				});
				break;
			}
			return convertView;
		}		
	}
	/**
	 * Loads one page of search results. doInBackground reads page, keywords and searchType from
	 * the activity and fills tempData. onPostExecute then replaces dataList with that list for a
	 * new search or appends it for a load-more.
	 */
	private class AllCourseAsyncTask extends AsyncTask<String, Integer, Boolean>{
		private ArrayList<HashMap<String, String>> tempData;
		private boolean isload_more = false;
		private String msg="";
		private AllCourseAsyncTask(boolean isload_more) {
			tempData=new ArrayList<HashMap<String,String>>();
			this.isload_more = isload_more;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean  flag=false;
			// Progress 1 is posted before the request so that onProgressUpdate can show the
			// loading layout on the UI thread. It does so only for a fresh search.
			publishProgress(1);
			try {
				String  jsonStrDes;
				// Both endpoints ask for 20 rows per page. The keyword is URL-encoded as UTF-8, so
				// spaces and non-ASCII text survive in the query.
				if(searchType==true){
					//搜索班级
					jsonStrDes=new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL+"searchClassAction?mid="
						+String.valueOf(pu.getUid())+"&oauth_token="+pu.getOauth_token()+"&page="+page+"&preNum=20"
						+"&oauth_token_secret="+pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum()+"&keywords="+URLEncoder.encode(keywords, "UTF-8"));
				}else{
					//搜索课程
					jsonStrDes =  new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL+"searchCourserAction?mid="
					+String.valueOf(pu.getUid())+"&oauth_token="+pu.getOauth_token()+"&publicCourse=0&page="+page+"&preNum=20"
					+"&oauth_token_secret="+pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum()+"&keywords="+URLEncoder.encode(keywords, "UTF-8"));
				}
				
				// An empty response leaves flag false, which onPostExecute reports as a failure.
				if(!TextUtils.isEmpty(jsonStrDes)){
					String  jsonStr=Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject  json=new JSONObject(jsonStr);
					// totalPage and msg are read before the code is checked, so a response without
					// them throws and the whole page counts as failed.
					String  code=json.getString("code");
					totalpage=json.getInt("totalPage");
					msg = json.getString("msg");
					// A code other than "1000" still yields true, but with no rows. A fresh search
					// then shows the no-content note.
					if(code.equals("1000")){
						if (json.has("data")) {
							String  data=json.getString("data");
							if(!TextUtils.isEmpty(data)){
								JSONArray  array=new JSONArray(data);
								if(searchType==true){
									
									//班级
									for(int i=0;i<array.length();i++){
										// Each getString throws if a field is absent, which
										// abandons the whole page, including rows already parsed.
										HashMap<String, String> hashMap=new HashMap<String, String>();
										JSONObject jsonObject = array.getJSONObject(i);
										String classId = jsonObject.getString("classId");
										String className = jsonObject.getString("className");
										String logo = jsonObject.getString("logo");
										String ownerId=jsonObject.getString("ownerId");
										String memberNum= jsonObject.getString("memberNum");
										String createName= jsonObject.getString("createName");
										String categoryName= jsonObject.getString("categoryName");
										
										hashMap.put("type", "class");
										hashMap.put("classId", classId);
										hashMap.put("className", className);
										hashMap.put("logo", logo);
										hashMap.put("ownerId", ownerId);
										hashMap.put("memberNum", memberNum);
										hashMap.put("createName", createName);
										hashMap.put("categoryName", categoryName);
										
										tempData.add(hashMap);
									}
								}else{
									
									//课程
									for(int i=0;i<array.length();i++){
										HashMap<String, String> hashMap=new HashMap<String, String>();
										JSONObject jsonObject = array.getJSONObject(i);
										String lessonNum = jsonObject.getString("lessonNum");
										String subtitle= jsonObject.getString("subtitle");
										String title= jsonObject.getString("title");
										String treeid= jsonObject.getString("treeid");
										String courseId= jsonObject.getString("courseId");
										String publicCourse= jsonObject.getString("publicCourse");
										String pic= jsonObject.getString("pic");
										String  shareurl=jsonObject.getString("shareurl");
										String  studyNum=jsonObject.getString("studyNum");
										// The server's "length" field is stored under
										// "timeLength", the key that the adapter and the training
										// screen read.
										String  timeLength=jsonObject.getString("length");
										String  price=jsonObject.getString("price");
										String  teacher=jsonObject.getString("teacher");
										String  point=jsonObject.getString("point");
										String type=jsonObject.getString("type");
										hashMap.put("type", type);
										hashMap.put("lessonNum", lessonNum);
										hashMap.put("subtitle", subtitle);
										hashMap.put("title", title);
										hashMap.put("treeid", treeid);
										hashMap.put("courseId", courseId);
										hashMap.put("publicCourse", publicCourse);
										hashMap.put("pic", pic);
										hashMap.put("shareurl", shareurl);
										hashMap.put("studyNum", studyNum);
										hashMap.put("timeLength", timeLength);
										hashMap.put("price", price);
										hashMap.put("point", point);
										hashMap.put("teacher", teacher);
										
										tempData.add(hashMap);
									}
								}
							}
						}
					}
					flag=true;
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==1&&!isload_more){
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Nothing is touched once the activity is finishing.
			if(!isFinishing()){
				if (isload_more && !result) {
					// 这一页没有取到：不留半页的行，页码退回，下次上拉重新取这一页
					tempData.clear();
					page--;
				}
				if (isload_more) {
					for (int i = 0; i < tempData.size(); i++) {
						dataList.add(tempData.get(i));
					}
				} else {
					// The adapter reads the dataList field on each call, so swapping the reference
					// is enough for the notify below to show the new rows.
					dataList = tempData;
				}
				// Example: with totalpage 3, loading page 3 marks the list as having no more data.
				// After a failed load-more, page has already been stepped back, so more data is
				// still reported.
				if (page == totalpage) {
					pullRefresh.setHasMoreData(false);
				} else {
					pullRefresh.setHasMoreData(true);
				}
				jiazai_layout.setVisibility(View.GONE);
				// Both completion calls are made whichever gesture started the task, so either
				// refresh indicator is reset.
				pullRefresh.onPullDownRefreshComplete();
				pullRefresh.onPullUpRefreshComplete();
				if(result){
					setSearchViewGone();
					allCourseAdapter.notifyDataSetChanged();
					// An empty result swaps to the note panel with the not-found text, reusing the
					// views that show the no-history note.
					if(dataList.size()==0){
						pullRefresh.setVisibility(View.INVISIBLE);
						searchhistory_note_noinfo.setVisibility(View.VISIBLE);
						searchhistory_noinfo.setText(getResources().getString(R.string.found_no_content));
					}else{
						pullRefresh.setVisibility(View.VISIBLE);
						searchhistory_note_noinfo.setVisibility(View.GONE);
					}
				}else{
					// A failed search returns the screen to the history view; a failed load-more
					// keeps the loaded results. An empty msg means no server message was parsed,
					// so a network error text is shown.
					if (!isload_more) {
						setSearchViewVisibility();
					}
					if(TextUtils.isEmpty(msg)){
						Toast.makeText(AllCourseSearch_Activity.this, getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(AllCourseSearch_Activity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		}
	}
}
