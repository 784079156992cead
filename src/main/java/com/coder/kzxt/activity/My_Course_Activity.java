/*
 * Shows the signed-in user's courses in one expandable list that switches between two data
 * sources, chosen from a title dropdown. Dropdown entries 0 and 1 run My_Course_AsyncTask, which
 * fetches courses with publicCourse taken from isCenter and groups them into paid and free
 * sections for MyCourseAdapter. Entry 2 runs My_CourseCoin_AsyncTask, which pages through coin
 * courses into coinCoursesData for MyCoinCourseAdapter, and entries 3 to 5 open other screens. The
 * courseType flag records which source is active, and each task's onPostExecute drops its result
 * when the flag no longer matches its own source. Both tasks parse on a background thread into
 * task-local lists and hand them to the activity's fields on the main thread, where tapping a
 * course or lesson builds an Intent from the parsed string maps.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.TitleChooseVarietyAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.CourseChApter;
import com.coder.kzxt.entity.TeaCourse;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.utils.AnimationUtil;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Course_Activity extends FragmentActivity {
	/**
	 * Tapping this area hides the dropdown panel title_selectLay.
	 */
	private View listview_bg;
	private ImageLoader imageLoader;
	private TextView no_info_text;
	/**
	 * Six dropdown labels, in the order whose positions 0 to 5 the dropdown click listener tests.
	 */
	private List<BaseString> titleChooseStrings;
	private ExpandableListView my_listview;
	/**
	 * Section titles for MyCourseAdapter; index i pairs with arrayList_all.get(i), and the task
	 * adds a title and its course list together, then swaps both lists in at once.
	 */
	private ArrayList<String> group_all;
	/**
	 * Overlays for loading, load failure and "no courses", toggled by both tasks and by the retry
	 * and dropdown handlers.
	 */
	private LinearLayout load_fail_layout,jiazai_layout,no_info_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private View title_selectLay;
	private ImageView leftImage;
	/**
	 * Dropdown list inside title_selectLay, backed by titleChooseAdapter.
	 */
	private ListView listview;
	private TitleChooseVarietyAdapter titleChooseAdapter;
	/**
	 * Lesson list of the coin group that MyCoinCourseAdapter.getChildView drew last.
	 */
	private ArrayList<HashMap<String, String>> classList;
	private ArrayList<HashMap<String, String>> groupList;
	private MyCourseAdapter adapter;
	private PublicUtils pu;
	/**
	 * "0" while dropdown entry 0 is active and "1" for entry 1; sent as publicCourse by
	 * My_Course_AsyncTask and passed on to the player from MyCourseAdapter.
	 */
	private String isCenter ="0";
	private TextView title;
	private ArrayList<List<HashMap<String, String>>> arrayList_all;
	/**
	 * Teachers from the coin response, replaced by My_CourseCoin_AsyncTask and exposed through
	 * getTeacherLists.
	 */
	private ArrayList<UserInfo> teacherListData;
	private PullToRefreshExpandableListView pullExlistview;
	private MyCoinCourseAdapter coinAdapter;
	/**
	 * True while entry 0 or 1 is shown, false for the coin list; it also decides which task the
	 * retry button runs and which task results are applied.
	 */
	private boolean courseType = true;
	/**
	 * page is the last coin page requested and totalpage the page count reported by the server;
	 * pull-up loads another page only while totalpage > page.
	 */
	private int page = 1,totalpage;
	private ArrayList<TeaCourse> coinCoursesData;
	private ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String, String>>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercenterexpandablelistview);
		pu = new PublicUtils(this);
		teacherListData = new ArrayList<UserInfo>();
		imageLoader = ImageLoader.getInstance();
		initView();
		// The first load starts before initListener runs; the task's callbacks reach the main
		// thread only after onCreate returns, so the listeners are set by then.
		initInfo();
		initListener();
	}

	/**
	 * 功能: 初始化布局
	 */
	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		ImageView title_arrow=(ImageView) findViewById(R.id.title_arrow);
		// The arrow beside the title is hidden; the title text itself still toggles the dropdown.
		title_arrow.setVisibility(View.GONE);
		title_selectLay=findViewById(R.id.title_selectLay);
		listview_bg=findViewById(R.id.listview_bg);
		listview=(ListView) findViewById(R.id.listview);
		// getDimension returns a pixel size as a float; the cast drops any fraction.
		listview.setDividerHeight((int) getResources().getDimension(R.dimen.woying_1_dip));
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		no_info_text=(TextView) findViewById(R.id.no_info_text);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		pullExlistview = (PullToRefreshExpandableListView) findViewById(R.id.my_listview);
		// Adapters and expand/collapse calls go to this inner ExpandableListView, while pull and
		// load-more state is set on the pullExlistview wrapper.
		my_listview = (ExpandableListView) pullExlistview.getRefreshableView();
		// Every pull gesture starts off; only choosing the coin list turns pull-down and scroll
		// loading on.
		pullExlistview.setPullRefreshEnabled(false);
		pullExlistview.setScrollLoadEnabled(false);
		pullExlistview.setPullLoadEnabled(false);
		// Removes the default expand arrow and dividers; the row layouts draw their own controls.
		my_listview.setGroupIndicator(null);
		my_listview.setDivider(null);
	}
	private void initInfo(){
		pu = new PublicUtils(this);
		group_all = new ArrayList<String>();
		arrayList_all = new ArrayList<List<HashMap<String,String>>>();
		coinCoursesData = new ArrayList<TeaCourse>();
		
		titleChooseStrings = new ArrayList<BaseString>();
		BaseString rang1 = new BaseString(getResources().getString(
				R.string.shool_course));
		
		BaseString rang2 = new BaseString(getResources().getString(
				R.string.all_course));
		
		BaseString rang3 = new BaseString(getResources().getString(
				R.string.gold_course_hour));
		
		// The order added here fixes the positions 0 to 5 that the dropdown click listener
		// branches on.
		titleChooseStrings.add(rang1);
		titleChooseStrings.add(rang2);
		titleChooseStrings.add(rang3);
		titleChooseStrings.add(new BaseString(getResources().getString(R.string.optional_course)));
		titleChooseStrings.add(new BaseString(getResources().getString(R.string.self_course)));
		titleChooseStrings.add(new BaseString(getResources().getString(R.string.training_list)));
		
		titleChooseAdapter = new TitleChooseVarietyAdapter(My_Course_Activity.this,
				titleChooseStrings);
		// Entry 0 starts selected, matching the initial isCenter "0" and courseType true.
		titleChooseAdapter.setSelectPosition(0);
		title.setText("我的课程");
		listview.setAdapter(titleChooseAdapter);
		// The first load uses plain execute and always fetches with isCenter "0".
		new My_Course_AsyncTask().execute();
	}
	/**
	 * 功能: 初始化监听器
	 */
	private void initListener() {
		// Works the same as the back key in onKeyDown: an open dropdown is handled first, and only
		// otherwise does the screen close with result 1.
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (title_selectLay.getVisibility()==View.VISIBLE) {
					AnimationUtil.JudgeTypeView(My_Course_Activity.this, title_selectLay);
				} else {
					setResult(1);
					finish();
				}
			}
		});
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.JudgeTypeView(My_Course_Activity.this, title_selectLay);
			}
		});
		listview_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.SetTypeViewGone(My_Course_Activity.this, title_selectLay);
			}
		});
		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 picks the general settings screen; otherwise the wireless
				// settings screen opens.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All status overlays are cleared before the active source is fetched again; the
				// coin list restarts as a fresh page 1 load that replaces rather than appends.
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (courseType) {
					// executeOnExecutor exists only from API 11, so older devices fall back to
					// execute.
					if (Constants.API_LEVEL_11) {
						new My_Course_AsyncTask().executeOnExecutor(Constants.exec);
					} else {
						new My_Course_AsyncTask().execute();
					}
				}else {
					page = 1;
					if (Constants.API_LEVEL_11) {
						new My_CourseCoin_AsyncTask(false)
						.executeOnExecutor(Constants.exec,String.valueOf(page));
					} else {
						new My_CourseCoin_AsyncTask(false).execute(String.valueOf(page));
					}
				}
				
			}
		});
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 3 to 5 open the selected, self-paid and training lists on their own screens
				if (position > 2) {
					AnimationUtil.SetTypeViewGone(My_Course_Activity.this, title_selectLay);
					startActivity(position == 5 ? new Intent(My_Course_Activity.this, TraningActivity.class)
							: new Intent(My_Course_Activity.this, AllClassifyCourseActivity.class).putExtra("type", position - 2));
					return;
				}
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// Entries 0 to 2 move the highlight, refresh the dropdown and show the chosen
				// label as the screen title.
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());
				// Entries 0 and 1 differ only in isCenter, which the task sends as publicCourse;
				// both keep every pull gesture off.
				if (position==0) {
					isCenter="0";
					courseType = true;
					pullExlistview.setPullRefreshEnabled(false);
					pullExlistview.setScrollLoadEnabled(false);
					pullExlistview.setPullLoadEnabled(false);
					new My_Course_AsyncTask().executeOnExecutor(Constants.exec);	
				}else if (position==1) {
					isCenter="1";
					courseType = true;
					pullExlistview.setPullRefreshEnabled(false);
					pullExlistview.setScrollLoadEnabled(false);
					pullExlistview.setPullLoadEnabled(false);
					new My_Course_AsyncTask().executeOnExecutor(Constants.exec);
				}else if (position == 2) {
					// The coin list turns on pull-down refresh and scroll-to-load, while the
					// pull-up gesture itself stays off.
					courseType = false;
					page = 1;
					pullExlistview.setPullRefreshEnabled(true);
					pullExlistview.setScrollLoadEnabled(true);
					pullExlistview.setPullLoadEnabled(false);
					new My_CourseCoin_AsyncTask(false)
					.executeOnExecutor(Constants.exec,String.valueOf(page));
				}
				// The dropdown closes after the load has been started.
				AnimationUtil.SetTypeViewGone(My_Course_Activity.this, title_selectLay);
			}
		});
		pullExlistview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 with a replacing load and turns scroll loading
				// back on, in case the last page had switched it off.
				page = 1;
				pullExlistview.setScrollLoadEnabled(true);
				new My_CourseCoin_AsyncTask(false).execute(String.valueOf(page));
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with totalpage 3 and page 2, page becomes 3 and is loaded as an append;
				// once page is 3, the call only switches scroll loading off.
				if (totalpage>page) {
					page = page+1;
					new My_CourseCoin_AsyncTask(true).executeOnExecutor(Constants.exec,String.valueOf(page));
				} else {
					pullExlistview.setScrollLoadEnabled(false);
				}
			}
		});
	}
	@SuppressWarnings("deprecation")
	private class My_Course_AsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Built on the background thread and swapped into group_all and arrayList_all in
		 * onPostExecute, so the adapter never reads a half-filled list.
		 */
		private ArrayList<String> groupList = new ArrayList<String>();
		private ArrayList<List<HashMap<String, String>>> arrayList = new ArrayList<List<HashMap<String,String>>>();
		
		@SuppressLint("NewApi")
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			// Value 1 makes onProgressUpdate show the loading overlay on the main thread.
			publishProgress(1);
			// Credentials from PublicUtils and the current isCenter go into the query; isCenter is
			// read when the task runs, not when it was created.
			String url = Constants.BASE_URL + "myCourseListAction?&mid="+pu.getUid() +"&oauth_token="+pu.getOauth_token() 
					+"&oauth_token_secret="+pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum()+"&publicCourse=" + isCenter;
			try  {
				CCM_File_down_up filedownup=new CCM_File_down_up();
				String jsonStrDes = filedownup.read_Json_NoThread(url);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response text is decoded with a fixed key before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					// Only code "1000" with a data field fills the lists; "2004" and "2001" clear
					// the stored user info through onProgressUpdate, and any other code leaves
					// both lists empty.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec=jsonO.getString("data");
						JSONObject dataObject=new JSONObject(jsonDec);
						// charge and free each hold a JSON array written as a string; getString
						// throws when either key is missing, which sends the whole load to the
						// catch and returns false.
						String chargeString =dataObject.getString("charge");
						String freeString =dataObject.getString("free");
						JSONArray chargeArray=new JSONArray(chargeString);
						JSONArray freeArray=new JSONArray(freeString);
						
						if (!TextUtils.isEmpty(chargeString)) {
							List<HashMap<String, String>> dataList=new ArrayList<HashMap<String,String>>();
							// A section title is added only for a non-empty array, and its course
							// list is added after the loop; for example, 2 paid and 0 free courses
							// yield a single paid section with 2 rows.
							if (chargeArray.length()!=0) {
								groupList.add(getResources().getString(R.string.pay_course));
								for (int i = 0; i < chargeArray.length(); i++) {
									HashMap<String,String> hashMap=new HashMap<String, String>();
									JSONObject jsonObject=chargeArray.getJSONObject(i);
									// Each getString below throws on a missing key, so one
									// incomplete course fails the whole load instead of being
									// skipped.
									String treeid = jsonObject.getString("courseId");
									String lessonNum = jsonObject.getString("lessonNum");
									String middlePicture = jsonObject.getString("pic");
									String status = jsonObject.getString("status");
									String studentNum = jsonObject.getString("studentNum");
									String subtitle =  jsonObject.getString("subtitle");
									String name = jsonObject.getString("title");
									String type = jsonObject.getString("type");
									String score = jsonObject.getString("score");
									String point = jsonObject.getString("point");
									String length = jsonObject.getString("length");
									// The value is read only so that a missing key fails the
									// parse; paid entries store no publicCourse value.
									jsonObject.getString("publicCourse");
									String signInNumber =  jsonObject.getString("signInNumber");
									String userSignInStatus =  jsonObject.getString("userSignInStatus");
									String courseClassId =  jsonObject.getString("courseClassId");
									String memberLearnedNum = jsonObject.getString("memberLearnedNum");
									String price = jsonObject.getString("price");
									
									// Only the first teacher's nickname is kept, under both
									// teacherName and teacher; an empty teachers array stores
									// empty strings under both keys.
									JSONArray teacherArray=new JSONArray(jsonObject.getString("teachers"));
									if (teacherArray.length()>0) {
										JSONObject teacherObject=teacherArray.getJSONObject(0);
										hashMap.put("teacherName", teacherObject.getString("nickname"));
										hashMap.put("teacher", teacherObject.getString("nickname"));
									}else {
										hashMap.put("teacherName", "");
										hashMap.put("teacher", "");
									}
									
									
									// courseId is stored as both treeid and courseId, and length
									// as both length and timeLength, so readers using either key
									// find it.
									hashMap.put("treeid", treeid);
									hashMap.put("name", name);
									hashMap.put("lessonNum", lessonNum);
									hashMap.put("middlePicture", middlePicture);
									hashMap.put("status", status);
									hashMap.put("studentNum", studentNum);
									hashMap.put("subtitle", subtitle);
									hashMap.put("type", type);
									hashMap.put("score", score);
									hashMap.put("point", point);
									hashMap.put("length", length);
									hashMap.put("timeLength", length);
									hashMap.put("signInNumber", signInNumber);
									hashMap.put("userSignInStatus", userSignInStatus);
									hashMap.put("courseClassId", courseClassId);
									hashMap.put("courseId", treeid);
									hashMap.put("memberLearnedNum", memberLearnedNum);
									hashMap.put("price", price);
									
									dataList.add(hashMap);
								}
								arrayList.add(dataList);
							}
						}
						if (!TextUtils.isEmpty(freeString)) {
							List<HashMap<String, String>> dataList=new ArrayList<HashMap<String,String>>();
							if (freeArray.length()!=0) {
								// The free section is always added after the paid one, so when
								// both exist the paid section is group 0.
								groupList.add(getResources().getString(R.string.free_course));
								for (int i = 0; i < freeArray.length(); i++) {
									HashMap<String,String> hashMap=new HashMap<String, String>();
									JSONObject jsonObject=freeArray.getJSONObject(i);
									String treeid = jsonObject.getString("courseId");
									String lessonNum = jsonObject.getString("lessonNum");
									String middlePicture = jsonObject.getString("pic");
									String status = jsonObject.getString("status");
									String studentNum = jsonObject.getString("studentNum");
									String subtitle =  jsonObject.getString("subtitle");
									String name = jsonObject.getString("title");
									String type = jsonObject.getString("type");
									String score = jsonObject.getString("score");
									String point = jsonObject.getString("point");
									String length = jsonObject.getString("length");
									String signInNumber =  jsonObject.getString("signInNumber");
									String userSignInStatus =  jsonObject.getString("userSignInStatus");
									String courseClassId =  jsonObject.getString("courseClassId");
									String memberLearnedNum = jsonObject.getString("memberLearnedNum");
									String price = jsonObject.getString("price");
									String publicCourse = jsonObject.getString("publicCourse");
									JSONArray teacherArray=new JSONArray(jsonObject.getString("teachers"));
									if (teacherArray.length()>0) {
										JSONObject teacherObject=teacherArray.getJSONObject(0);
										hashMap.put("teacherName", teacherObject.getString("nickname"));
										hashMap.put("teacher", teacherObject.getString("nickname"));
									}else {
										hashMap.put("teacherName", "");
										hashMap.put("teacher", "");
									}
									
									hashMap.put("treeid", treeid);
									hashMap.put("courseId", treeid);
									// Unlike paid entries, free entries keep publicCourse, which
									// the training-course click passes on.
									hashMap.put("publicCourse", publicCourse);
									hashMap.put("name", name);
									hashMap.put("lessonNum", lessonNum);
									hashMap.put("middlePicture", middlePicture);
									hashMap.put("status", status);
									hashMap.put("studentNum", studentNum);
									hashMap.put("subtitle", subtitle);
									hashMap.put("type", type);
									hashMap.put("score", score);
									hashMap.put("point", point);
									hashMap.put("length", length);
									hashMap.put("timeLength", length);
									hashMap.put("signInNumber", signInNumber);
									hashMap.put("userSignInStatus", userSignInStatus);
									hashMap.put("courseClassId", courseClassId);
									hashMap.put("memberLearnedNum", memberLearnedNum);
									hashMap.put("price", price);
									dataList.add(hashMap);
								}
								arrayList.add(dataList);
							}
						}
					}else if (code.equals("2004")) {
						publishProgress(2);
					}else if (code.equals("2001")) {
						publishProgress(3);
					}
					// Any non-empty response counts as success, including codes 2004 and 2001,
					// which then show the "no courses" message; only an empty response or a parse
					// exception returns false.
					flag=true;
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}
		/**
		 * Runs on the main thread for each value published from doInBackground: 1 shows the
		 * loading overlay, and 2 and 3 clear the stored user info and show a long toast.
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0]==1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}else if (values[0]==2) {
				pu.clearUserInfo();
				Toast.makeText(My_Course_Activity.this, "检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG).show();
			}else if (values[0]==3) {
				pu.clearUserInfo();
				Toast.makeText(My_Course_Activity.this, "请登录您的账号。", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Views are left untouched once the activity is finishing or the coin list was chosen
			// meanwhile.
			if (!isFinishing() && courseType) {
				jiazai_layout.setVisibility(View.GONE);
				// The task's lists are swapped in even on failure; they are only displayed when
				// result is true.
				group_all = groupList;
				arrayList_all = arrayList;
				if (result) {
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// No section at all, whether from empty arrays or a code other than 1000,
					// shows the empty message and hides the list.
					if (group_all.size()==0) {
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("暂无课程信息");
						my_listview.setVisibility(View.GONE);
					} else {
						// A new adapter is set on every load, and every section is then expanded
						// at once.
						adapter = new MyCourseAdapter();
						my_listview.setAdapter(adapter);
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
						isOpenGroup(true);
						
					}
				}else {
					// On failure the list is hidden and both the retry and network-settings views
					// are shown.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Reads group_all and arrayList_all directly, so it shows whatever lists onPostExecute
	 * assigned last; ids are just positions, hence hasStableIds returns false.
	 */
	private class MyCourseAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return group_all.size();
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return group_all.get(groupPosition);
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return arrayList_all.get(groupPosition).size();
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return arrayList_all.get(groupPosition).get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Inflates only when the list offers no recycled row to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						My_Course_Activity.this).inflate(
						R.layout.course_catalogue_group_item,null);
			}
			TextView catalogue_title_text = (TextView) convertView
					.findViewById(R.id.catalogue_title_text);
			
			catalogue_title_text.setText(group_all.get(groupPosition));
			// Tapping a section header calls isOpenGroup(true), which expands every section again.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isOpenGroup(true);
				}
			});
			return convertView;
		}
		@SuppressLint("InflateParams")
		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(My_Course_Activity.this).inflate(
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
			TextView jifen_text = (TextView) convertView.findViewById(R.id.jifen_text);
			final HashMap<String, String> hashMap= arrayList_all.get(groupPosition)
					.get(childPosition);
			// trim needs these keys to be present; both parse loops put middlePicture, name and
			// treeid for every course.
			final String middlePicture = hashMap.get("middlePicture").trim();
			final String name = hashMap.get("name").trim();
			final String treeid = hashMap.get("treeid").trim();
			course_name_text.setText(name);
			String point = "积分："+hashMap.get("point");
			final String teacher = hashMap.get("teacherName");
			final String type = hashMap.get("type");
			// Label text such as "时长：45分钟 | " for a length of 45; the same string is sent as
			// timeLength when a training course opens.
			final String length = "时长："+hashMap.get("length")+"分钟"+" | ";
			text_teacher.setText(teacher);
			time_length.setText(length);
			jifen_text.setText(point);
			// Visibility is reset first because a recycled row may have hidden the badge for an
			// earlier course type.
			type_image.setVisibility(View.VISIBLE);
			if (type.equals("train")) {
				type_image.setImageResource(R.drawable.peixun);
			}else if (type.equals("live")) {
				type_image.setImageResource(R.drawable.zhibo);
			}else if (type.equals("normal")) {
				type_image.setImageResource(R.drawable.kecheng);
			}else {
				type_image.setVisibility(View.GONE);
			}
			imageLoader.displayImage(middlePicture,boutique_course_img,ImageLoaderOptions.courseOptions);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Training courses open the training detail screen; every other type opens the
					// player in online mode with request code 1 and the current isCenter as
					// publicCourse.
					if (hashMap.get("type").equals("train")) {
						Intent intent_train = new Intent(My_Course_Activity.this,TraningInfoActivity.class);
						intent_train.putExtra("timeLength", length);
						intent_train.putExtra("title", name);
						intent_train.putExtra("publicCourse", hashMap.get("publicCourse"));
						intent_train.putExtra("courseId", hashMap.get("courseId"));
						intent_train.putExtra("teacher", teacher);
						startActivity(intent_train);
					}else {
						Intent intent = new Intent();
						intent.setClass(My_Course_Activity.this,VideoViewPlayingActivity.class);
						intent.putExtra("flag", "online");
						intent.putExtra("treeid", treeid);
						intent.putExtra("tree_name", name);
						intent.putExtra("pic", middlePicture);
						intent.putExtra("publicCourse",isCenter);
						startActivityForResult(intent, 1);
					}
				}
			});
			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
	/****************************获取课程树目录**********************************/
	@SuppressWarnings("deprecation")
	private class My_CourseCoin_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Courses parsed from this page only; onPostExecute either replaces coinCoursesData with
		 * them or appends them.
		 */
		private ArrayList<TeaCourse> tempCoinData = new ArrayList<TeaCourse>();
		private boolean isload_more;
		/**
		 * isload_more is true for a pull-up page load, which appends to the list and keeps it
		 * visible during the request.
		 */
		public My_CourseCoin_AsyncTask(boolean isload_more) {
			this.isload_more = isload_more;
		}
		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			// The page number comes from params[0], and publicCourse is always sent as 0 for this
			// list.
			String url=Constants.BASE_URL+"getGoldCourseChapterAction?&mid="+pu.getUid() +"&oauth_token="+pu.getOauth_token() 
					+"&oauth_token_secret="+pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum()+"&page="+ params[0]+"&publicCourse=0";
			try  {
				CCM_File_down_up filedownup=new CCM_File_down_up();
				String jsonStrDes = filedownup.read_Json_NoThread(url);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					if (code.equals("1000") && jsonO.has("data")) {
						String outsideJsonDec=jsonO.getString("data");
						if (!TextUtils.isEmpty(outsideJsonDec)) {
							JSONObject outsideObject = new JSONObject(outsideJsonDec);
							JSONArray teacherList = outsideObject.getJSONArray("teacherList");
							// teacherListData is replaced only when the response lists at least
							// one teacher; an empty teacherList leaves the earlier entries in
							// place.
							if (teacherList.length()>0) {
								teacherListData.clear();
								for (int i = 0; i < teacherList.length(); i++) {
									UserInfo userInfo = new UserInfo();
									userInfo.setNick(teacherList.getJSONObject(i).getString("userName"));
									userInfo.setName(teacherList.getJSONObject(i).getString("identifier"));
									userInfo.setUserFace(teacherList.getJSONObject(i).getString("userFace"));
									teacherListData.add(userInfo);
								}
							}
							
							// Without totalPage, the previous count stays in effect for the
							// pull-up check and the has-more footer.
							if (outsideObject.has("totalPage")){
								totalpage = outsideObject.getInt("totalPage");
							}
							String jsonDec=outsideObject.getString("data");
							if (!TextUtils.isEmpty(jsonDec)) {
								JSONArray dataArray = new JSONArray(jsonDec);
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject dataObject = dataArray.getJSONObject(i);
									TeaCourse tempTeaCourse = new TeaCourse();
									String courseId = dataObject.getString("courseId").trim();
									// Values that are read and then discarded still have to exist,
									// or getString throws and the load fails.
									dataObject.getString("maxTm").trim();
									String id = dataObject.getString("id").trim();
									String title = dataObject.getString("title").trim();
									dataObject.getString("middlePicture").trim();
									dataObject.getString("subtitle").trim();
									dataObject.getString("studyNum").trim();
									String lessonNum = dataObject.getString("lessonNum").trim();
									String price = dataObject.getString("price").trim();
									String pic = dataObject.getString("pic").trim();
									String shareUrl = dataObject.getString("shareUrl").trim();
									dataObject.getString("timeLength").trim();
									
									tempTeaCourse.setCourseId(courseId);
									tempTeaCourse.setCourseName(title);
									tempTeaCourse.setCoursePic(pic);
									tempTeaCourse.setCoursePrice(price);
									// Each coin course starts with publicCourse "0" and isgroup
									// "0"; isgroup "0" is the collapsed state in which the row
									// shows its expand control.
									tempTeaCourse.setPublicCourse("0");
									tempTeaCourse.setCourseLessonNum(lessonNum);
									tempTeaCourse.setIsgroup("0");
									tempTeaCourse.setCourseShareUrl(shareUrl);
									String video = dataObject.getString("video");//课程树下面子树的列表信息
									if (!TextUtils.isEmpty(video)) {
										JSONArray videoArray = new JSONArray(video);
										ArrayList<HashMap<String, String>> arrayVideoList = new ArrayList<HashMap<String,String>>();
										for (int j = 0; j < videoArray.length(); j++) {
											JSONObject videoObject = videoArray.getJSONObject(j);
											HashMap<String, String> hashMap = new HashMap<String, String>();
											String lessonId = videoObject.getString("lessonId").trim();
											String chapterId = videoObject.getString("chapterId").trim();
											String number = videoObject.getString("number").trim();
											String free = videoObject.getString("free").trim();
											String status = videoObject.getString("status").trim();
											String videoTitle = videoObject.getString("title").trim();
											String type = videoObject.getString("type").trim();
											String mediaId = videoObject.getString("mediaId").trim();
											String mediaUri = videoObject.getString("mediaUri").trim();
											String friendTm = videoObject.getString("friendTm").trim();
											
											// Each lesson keeps its raw keys and also gets the
											// alias keys sort, id, name, tid and url_content plus
											// isGoldBuy "1"; tid here is the course entry's id.
											hashMap.put("lessonId", lessonId);
											hashMap.put("chapterId", chapterId);
											hashMap.put("number", number);
											hashMap.put("free", free);
											hashMap.put("status", status);
											hashMap.put("videoTitle", videoTitle);
											hashMap.put("type", type);
											hashMap.put("mediaId", mediaId);
											hashMap.put("mediaUri", mediaUri);
											hashMap.put("friendTm", friendTm);
											hashMap.put("isGoldBuy", "1");
											
											hashMap.put("sort", number);
											hashMap.put("id", lessonId);
											hashMap.put("name", videoTitle);
											hashMap.put("tid", id);
											hashMap.put("url_content", mediaUri);
											arrayVideoList.add(hashMap);
										}
										tempTeaCourse.setClassList(arrayVideoList);
										childList.add(arrayVideoList);
									}else {
										// A blank video field still gets an empty class list, so
										// getClassList is set for every parsed course and its row
										// hides the expand control.
										ArrayList<HashMap<String, String>> arrayVideoList = new ArrayList<HashMap<String,String>>();
										tempTeaCourse.setClassList(arrayVideoList);
									}
									tempCoinData.add(tempTeaCourse);
								}
							}
						}
					}
					// As in the other task, any non-empty response counts as success, whatever its
					// code.
					flag=true;
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0]==1) {
				// A load-more keeps the loading overlay hidden so the list stays on screen; a
				// first-page load shows it.
				if (isload_more) {
					jiazai_layout.setVisibility(View.GONE);
				}else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A result that arrives after the paid/free filter was chosen is dropped.
			if (!isFinishing() && !courseType) {
			jiazai_layout.setVisibility(View.GONE);
			if (!isload_more) {
				// A fresh load takes over the task's list; a load-more appends this page to the
				// courses already shown.
				coinCoursesData = tempCoinData;
			} else {
				coinCoursesData.addAll(tempCoinData);
			}
			 
			// Both refresh indicators are finished, whichever gesture started the load.
			pullExlistview.onPullDownRefreshComplete();
			pullExlistview.onPullUpRefreshComplete();
		 
			// Example: after loading page 2 of totalpage 2, the footer reports no more data; after
			// page 1 of 2, it reports more.
			if (page == totalpage) {
				 pullExlistview.setHasMoreData(false);
			} else {
				 pullExlistview.setHasMoreData(true);
			}
			if (result) {
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				if (coinCoursesData.size()==0) {
					no_info_layout.setVisibility(View.VISIBLE);
					no_info_text.setText("暂无课程信息");
					my_listview.setVisibility(View.GONE);
				} else {
					coinAdapter=new MyCoinCourseAdapter();
					my_listview.setAdapter(coinAdapter);
					
					no_info_layout.setVisibility(View.GONE);
					my_listview.setVisibility(View.VISIBLE);
					
					
					// A fresh adapter is set on every load, and all groups start collapsed, with
					// isgroup "0" as the parser gives new courses.
					if (coinAdapter!=null) {
						for (int i = 0; i < coinAdapter.getGroupCount(); i++) {
							my_listview.collapseGroup(i);
							coinCoursesData.get(i).setIsgroup("0");
						}
					}
					coinAdapter.notifyDataSetChanged();
				}
			}else {
				my_listview.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.VISIBLE);
			}
			}
		}
	}
	/**
	 * One group per TeaCourse in coinCoursesData, whose children are the lesson maps from
	 * getClassList; each course's isgroup flag decides whether the expand control or the collapse
	 * control is shown.
	 */
	private class MyCoinCourseAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return coinCoursesData.size();
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return coinCoursesData.get(groupPosition);
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return coinCoursesData.get(groupPosition).getClassList().size();
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return coinCoursesData.get(groupPosition).getClassList().get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolderGroup viewHolder;

			// Child views are looked up once per inflated row and then reused through the view's
			// tag.
			if (convertView == null) {
				viewHolder = new ViewHolderGroup();
				convertView = LayoutInflater.from(My_Course_Activity.this).inflate(
						R.layout.item_main_coingroup, null);
				viewHolder.course_ly = (LinearLayout) convertView
						.findViewById(R.id.course_ly);
				viewHolder.course_img = (ImageView) convertView
						.findViewById(R.id.course_img);
				viewHolder.course_name_text = (TextView) convertView
						.findViewById(R.id.course_name_text);

				viewHolder.study_money = (TextView) convertView
						.findViewById(R.id.study_money);
				viewHolder.study_time = (TextView) convertView
						.findViewById(R.id.study_time);
				viewHolder.ex_ly = (RelativeLayout) convertView
						.findViewById(R.id.ex_ly);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderGroup) convertView.getTag();
			}
			final TeaCourse teaCourse = coinCoursesData
					.get(groupPosition);
			final String courseName = teaCourse.getCourseName();
			final String coursePic = teaCourse.getCoursePic();

			teaCourse.getPublicCourse();
			teaCourse.getCourseClassNum();
			final String courseId = teaCourse.getCourseId();
			String coursePrice = teaCourse.getCoursePrice();
			String courseLessonNum = teaCourse.getCourseLessonNum();
			String isgroup = teaCourse.getIsgroup();
			
			imageLoader.displayImage(
					coursePic, viewHolder.course_img,
					ImageLoaderOptions.courseOptions);
			viewHolder.course_name_text.setText(courseName);

			// A price that PublicUtils.IsEmpty reports empty shows "免费" in green; otherwise the
			// price shows as "¥ " plus the value in red.
			if (PublicUtils.IsEmpty(coursePrice)) {
				viewHolder.study_money.setText("免费");
				viewHolder.study_money.setTextColor(getResources().getColor(R.color.font_green));
			} else {
				viewHolder.study_money.setText("¥ " + coursePrice);
				viewHolder.study_money.setTextColor(getResources().getColor(R.color.font_red));
			}
			viewHolder.study_time.setText(courseLessonNum + " 课时");

			// The expand control ex_ly appears only for a course that has lessons and is marked
			// collapsed with isgroup "0".
			if (teaCourse.getClassList().size() == 0) {
				viewHolder.ex_ly.setVisibility(View.GONE);
			} else {
				if (isgroup.equals("0")) {
					viewHolder.ex_ly.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ex_ly.setVisibility(View.GONE);
				}
			}
			// Tapping the course body opens the whole course in the player with publicCourse "0",
			// whether or not the group is expanded.
			viewHolder.course_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent_course = new Intent(
							My_Course_Activity.this,
							VideoViewPlayingActivity.class);
					intent_course.putExtra("flag", "online");
					intent_course.putExtra("treeid", courseId);
					intent_course.putExtra("tree_name", courseName);
					intent_course.putExtra("pic", coursePic);
					intent_course.putExtra("publicCourse", "0");
					startActivity(intent_course);

				}
			});
			viewHolder.ex_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expands with animation and marks the course expanded, so the redraw from
					// notifyDataSetChanged hides ex_ly.
					my_listview.expandGroup(groupPosition, true);
					teaCourse.setIsgroup("1");
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolderChild viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolderChild();
				convertView = LayoutInflater.from(My_Course_Activity.this).inflate(
						R.layout.item_main_coinchild, null);
				viewHolder.catalogue_content_layout = (RelativeLayout) convertView.findViewById(R.id.catalogue_content_layout);
				viewHolder.catalogue_content_img = (ImageView) convertView.findViewById(R.id.catalogue_content_img);
				viewHolder.catalogue_content_title = (TextView) convertView.findViewById(R.id.catalogue_content_title);
				viewHolder.isPublic = (TextView) convertView.findViewById(R.id.isPublic);
				viewHolder.isCoinExchange = (TextView) convertView.findViewById(R.id.isCoinExchange);
				viewHolder.video_time_layout = (RelativeLayout) convertView.findViewById(R.id.video_time_layout);
				viewHolder.video_all_time = (TextView) convertView.findViewById(R.id.video_all_time);
				viewHolder.exercise_tag = (TextView) convertView.findViewById(R.id.exercise_tag);
				viewHolder.up_ly = (RelativeLayout) convertView.findViewById(R.id.up_ly);
				viewHolder.fenge_v = convertView.findViewById(R.id.fenge_v);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderChild) convertView.getTag();
			}

			// The collapse control up_ly appears only under the last lesson of a group.
			if (isLastChild) {
				viewHolder.up_ly.setVisibility(View.VISIBLE);
			} else {
				viewHolder.up_ly.setVisibility(View.GONE);
			}
			
			TeaCourse teaCourse = coinCoursesData.get(groupPosition);
			teaCourse.getCourseId();
			teaCourse.getPublicCourse();
			classList = teaCourse.getClassList();
					
			final HashMap<String, String> hashMap = classList.get(childPosition);
			final String lessonId = hashMap.get("lessonId");
			final String chapterId = hashMap.get("chapterId");
			final String number = hashMap.get("number");
			final String free = hashMap.get("free");
			final String status = hashMap.get("status");
			final String videoTitle = hashMap.get("videoTitle");
			final String type = hashMap.get("type");
			final String mediaId = hashMap.get("mediaId");
			final String friendTm = hashMap.get("friendTm");
			
			// Both optional views are hidden first because rows are recycled across lesson types;
			// only the matching branch shows one again.
			viewHolder.video_time_layout.setVisibility(View.GONE);
			viewHolder.exercise_tag.setVisibility(View.GONE);
			
			// The lesson type picks the icon; video also shows the friendTm duration, and practice
			// shows the exercise tag.
			if (type.equals("video")) {
				viewHolder.catalogue_content_img.setImageResource(R.drawable.study_finsh_img);
				viewHolder.video_time_layout.setVisibility(View.VISIBLE);
				viewHolder.video_all_time.setText(friendTm);
			} else if (type.equals("text")) {
				viewHolder.catalogue_content_img.setImageResource(R.drawable.video_document);
			} else if (type.equals("document")) {
				viewHolder.catalogue_content_img.setImageResource(R.drawable.video_pdf);
			} else if (type.equals("practice")) {
				viewHolder.catalogue_content_img.setImageResource(R.drawable.video_task);
				viewHolder.exercise_tag.setVisibility(View.VISIBLE);
			}else if (type.equals("vr")) {
				viewHolder.catalogue_content_img.setImageResource(R.drawable.vr_img);
			}

			viewHolder.catalogue_content_title.setText(videoTitle);
			viewHolder.catalogue_content_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a network connection, a short toast is shown and nothing opens.
					if (NetworkUtil.isNetworkAvailable(My_Course_Activity.this)) {
						// Practice, document and text lessons open at once; any other type, such
						// as video or vr, first asks for confirmation when not on wifi.
						if (type.equals("practice") || type.equals("document") || type.equals("text")) {
							OnClickPlay(coinCoursesData.get(groupPosition), hashMap);
						} else {
							if (!NetworkUtil.isWifiNetwork(My_Course_Activity.this)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(My_Course_Activity.this);
								builder.setTitle("提示");
								builder.setMessage("未打开wifi网络，在线播放会消耗您的流量。");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												// The user's choice is stored through setWifiClose;
												// OK then plays the lesson, while Cancel stores
												// false and only closes the dialog.
												pu.setWifiClose(true);
												OnClickPlay(coinCoursesData.get(groupPosition), hashMap);
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												pu.setWifiClose(false);
												dialog.dismiss();
											}
										});
								AlertDialog dlg = builder.create();
								dlg.show();
							} else {
								OnClickPlay(coinCoursesData.get(groupPosition), hashMap);
							}
						}

					} else {
						Toast.makeText(My_Course_Activity.this, "网络未连接", Toast.LENGTH_SHORT).show();
					}
				}
			});
			viewHolder.up_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapses the group and resets isgroup to "0", so the redraw shows ex_ly on
					// the group row again.
					my_listview.collapseGroup(groupPosition);
					coinCoursesData.get(groupPosition).setIsgroup("0");
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
	
	/**
	 * Views of one coin group row, kept in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolderGroup {
		LinearLayout course_ly;
		ImageView course_img;
		TextView course_name_text;
		TextView study_money;
		TextView study_time;
		RelativeLayout ex_ly;
	}

	
	/**
	 * Views of one coin lesson row, cached in the row's tag in the same way as ViewHolderGroup.
	 */
	public class ViewHolderChild {
		RelativeLayout catalogue_content_layout, up_ly;
		ImageView catalogue_content_img;
		TextView catalogue_content_title,course_list_group_text, isPublic, isCoinExchange, video_all_time, exercise_tag;
		RelativeLayout video_time_layout;
		View fenge_v;
	}
	/**
	 * Routes a lesson map by its type to the screen that shows it, with coinData supplying the
	 * course-level id, picture, name and share URL.
	 */
	private void OnClickPlay(TeaCourse coinData, HashMap<String, String> hashMap){
		String type = hashMap.get("type");
		if (type.equals("video")) {
			Intent intent = new Intent(this, VideoViewPlayingActivity.class);
			// Uses the "offline" flag and sends the single lesson map plus a one-chapter list of
			// the course's videos, unlike the "online" flag used when the course body is tapped.
			intent.putExtra("flag", "offline");
			intent.putExtra("treeid", coinData.getCourseId());
			intent.putExtra("tree_name", hashMap.get("videoTitle"));
			intent.putExtra("shareUrl", coinData.getCourseShareUrl());
			intent.putExtra("pic", coinData.getCoursePic());
			intent.putExtra("video_map", preprareVideoInfoMap(hashMap));
			intent.putExtra("selectMaps", preprareVideoInfoList(coinData, hashMap));
			startActivity(intent);
		} else if (type.equals("text") || type.equals("document")) {
			Intent intent = new Intent(this, TextView_Link_Activity.class);
			intent.putExtra("title", hashMap.get("videoTitle"));
			// Text and document lessons open mediaUri in the link screen.
			intent.putExtra("web_url", hashMap.get("mediaUri"));
			startActivity(intent);
		} else if (type.equals("practice")) {//练习
			Intent intent = new Intent(this, TestpaperFirstActivity.class);
			intent.putExtra("name", hashMap.get("videoTitle"));
			// The mediaId of a practice lesson is passed on as the test id.
			intent.putExtra("testId", hashMap.get("mediaId"));
			intent.putExtra("publicCourse", "0");
			startActivity(intent);
		} else if(type.equals("vr")){

			if (hashMap != null && hashMap.size() > 0) {
			}
		}
	}
	/**
	 * Maps lesson keys onto the player's keys; for example, lessonId "12", chapterId "3" and
	 * number "1" give id "12", tid "3" and sort "1".
	 */
	private HashMap<String,String> preprareVideoInfoMap(HashMap<String,String> dataMap){
		HashMap<String,String> tempData = new HashMap<String, String>();
		tempData.put("id", dataMap.get("lessonId"));
		tempData.put("tid", dataMap.get("chapterId"));
		tempData.put("name", dataMap.get("videoTitle"));
		tempData.put("url_content", dataMap.get("mediaUri"));
		tempData.put("sort", dataMap.get("number"));
		tempData.put("type", dataMap.get("type"));
		return tempData;
	}
	
	/**
	 * Wraps the course's video lessons in a single CourseChApter named after the course, keeping
	 * their order and leaving out other types; lessons [video, practice, video] give a chapter of
	 * 2 entries.
	 */
	private ArrayList<CourseChApter> preprareVideoInfoList(TeaCourse coinData, HashMap<String,String> hashMap){
		ArrayList<CourseChApter> chapterList = new ArrayList<CourseChApter>();
		CourseChApter chapter = null;
		ArrayList<HashMap<String, String>> selectList =new ArrayList<HashMap<String, String>>();
		chapter = new CourseChApter();
		HashMap<String, String> tempData = null;
		chapter.setName(coinData.getCourseName());
		ArrayList<HashMap<String, String>> arrayList = coinData.getClassList();
			for (int i = 0; i < arrayList.size(); i++) {
				if (TextUtils.equals("video", arrayList.get(i).get("type"))) {
					tempData = new HashMap<String, String>();
					tempData.put("id", arrayList.get(i).get("lessonId"));
					tempData.put("tid", arrayList.get(i).get("chapterId"));
					tempData.put("name", arrayList.get(i).get("videoTitle"));
					tempData.put("type", arrayList.get(i).get("type"));
					tempData.put("url_content", arrayList.get(i).get("mediaUri"));
					selectList.add(tempData);
				}
			}
			chapter.setList(selectList);
			chapterList.add(chapter);
		
		return chapterList;
	}
	
	/**
	 * Expands or collapses every section of the paid/free adapter, then refreshes it; when no
	 * adapter has been set yet, nothing happens.
	 */
	private void isOpenGroup(boolean isOpenGroup) {
		if (adapter!=null) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (isOpenGroup) {
					my_listview.expandGroup(i);
				}else {
					my_listview.collapseGroup(i);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Creates the list when it is null and returns the field itself, so callers see later updates
	 * made by the coin task.
	 */
	public ArrayList<UserInfo> getTeacherLists(){
		if (teacherListData==null) {
			teacherListData=new ArrayList<UserInfo>();
		}
		return teacherListData;
	
	}
	
	/**
	 * A held back key is ignored after its first event. Back first closes an open dropdown and
	 * only then leaves with result 1. Other keys go on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (title_selectLay.getVisibility()==View.VISIBLE) {
				AnimationUtil.JudgeTypeView(My_Course_Activity.this, title_selectLay);
			} else {
				setResult(1);
				finish();
			}}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause, so the statistics library records each period in which
		// this screen is in the foreground.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
