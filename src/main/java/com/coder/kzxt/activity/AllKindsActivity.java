/*
 * Shows the course list for one major passed in by the starting Intent, with a title dropdown for
 * narrowing it to a sub-category. onCreate puts a single Course_List_First_Fragment, given the
 * major id and name, into a ViewPager, then starts MainAsyncTask. That task fetches and decodes
 * the category tree off the main thread, and initData parses it into Department objects and sets
 * index to the department whose name matches major_name. On success, onPostExecute fills the
 * dropdown ListView with that department's child names. Picking a row sends an "All1" broadcast
 * with the child id, or a "quanbu" broadcast for row 0.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.TitleChooseVarietyAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.Department;
import com.coder.kzxt.entity.DepartmentChild;
import com.coder.kzxt.utils.AnimationUtil;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.SelectClassPopuWindow;
import com.gk.women.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllKindsActivity extends FragmentActivity {

	/**
	 * fragments and userChannelList must stay the same length: MainAdapter takes its page count
	 * from userChannelList but its pages from fragments.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> userChannelList = new ArrayList<String>();
	private ViewPager pager;
	private MainAdapter adapter;
	private PublicUtils pu;
	private ArrayList<HashMap<String, String>> arrayList_all;
	private boolean isSuccess = true;
	private ArrayList<Department> departments = new ArrayList<Department>();
	private ListView listview;
	/**
	 * Filled from the "GroupId" extra, not a "major_id" extra, and passed on to the fragment as
	 * "major_id".
	 */
	private String major_id;
	private String major_name;
	private ImageView leftImage;
	private View title_selectLay;
	/**
	 * Position in departments of the department named major_name. initData sets it on the
	 * background thread and the UI code reads it later; it stays 0 when no name matches.
	 */
	private int index;
	private TitleChooseVarietyAdapter titleChooseAdapter;
	private BaseString titleChooseString;
	/**
	 * Labels for the dropdown rows, in the same order as the chosen department's children, so row
	 * positions index straight into getDeChilds().
	 */
	private List<BaseString> titleChooseStrings;
	private SelectClassPopuWindow selectClassPopuWindow;
	private ImageView titleArrow;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_kinds);
		title_selectLay = findViewById(R.id.title_selectLay);
		pu = new PublicUtils(this);

		arrayList_all = new ArrayList<HashMap<String, String>>();
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight((int) getResources().getDimension(R.dimen.woying_1_dip));
		major_id = getIntent().getStringExtra("GroupId");
		major_name = getIntent().getStringExtra("major_name");

		leftImage = (ImageView) findViewById(R.id.leftImage);
		titleArrow = (ImageView) findViewById(R.id.title_arrow);

		title = (TextView) findViewById(R.id.title);
		
		title.setText(major_name);
		pager = (ViewPager) findViewById(R.id.pager);

		// The single entry here makes the pager's page count 1.
		userChannelList.add(getResources().getString(R.string.courses));

		adapter = new MainAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		fragments.clear();// 清空

		Bundle bundle = new Bundle();
		bundle.putString("major_id", major_id);
		bundle.putString("major_name", major_name);
		Course_List_First_Fragment firstFragment = new Course_List_First_Fragment();
		firstFragment.setArguments(bundle);
		fragments.add(firstFragment);

		pager.setPageMargin(pu.getPageMargin(4));
		// With one fragment the limit is 1, so the only page is never dropped.
		pager.setOffscreenPageLimit(fragments.size());
		titleChooseStrings = new ArrayList<BaseString>();
		// Runs on the shared executor in Constants rather than AsyncTask's default serial one.
		new MainAsyncTask("0").executeOnExecutor(Constants.exec);
		InitClickListener();

	}

	private void InitClickListener() {

		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left image acts like Back: it first closes an open dropdown and only
				// finishes when none is shown.
				if (title_selectLay.getVisibility() == View.VISIBLE) {
					AnimationUtil.JudgeTypeView(AllKindsActivity.this, title_selectLay);
				} else {
					finish();
				}
			}
		});

		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationUtil.JudgeTypeView(AllKindsActivity.this, title_selectLay);
			}
		});


		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Rows exist only after onPostExecute has set the adapter, so titleChooseAdapter
				// is already assigned when this runs.
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				// Row position is also the child position, because row 0 is the "全部" entry that
				// initData inserts first.
				title.setText(departments.get(index).getDeChilds().get(position).getChildName());
				Intent intent = new Intent();
				// Example: children [A, B] give rows [全部, A, B]; tapping row 2 broadcasts "All1"
				// with B's id.
				if (position != 0) {
					intent.setAction("All1");
					intent.putExtra("id", departments.get(index).getDeChilds().get(position).getChildId());
					sendBroadcast(intent);

					AnimationUtil.SetTypeViewGone(AllKindsActivity.this, title_selectLay);
				} else if (position == 0) {
					// 第一项是“全部”
					intent.setAction("quanbu");
					sendBroadcast(intent);
					AnimationUtil.SetTypeViewGone(AllKindsActivity.this, title_selectLay);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open dropdown first; otherwise the activity finishes. Other keys keep
		// their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// Keys other than Back keep the default handling.
			return super.onKeyDown(keyCode, event);
		}
		if (title_selectLay.getVisibility() == View.VISIBLE) {
			AnimationUtil.JudgeTypeView(AllKindsActivity.this, title_selectLay);
		} else {
			finish();
		}
		// Returning true consumes Back, so the default finish does not also run.
		return true;
	}

	/**
	 * 加载分类数据
	 * 
	 * @ClassName: MainAsyncTask
	 */
	private class MainAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String type;
		/**
		 * Filled on the background thread by initData and handed to the activity only in
		 * onPostExecute.
		 */
		private ArrayList<Department> list = new ArrayList<Department>();

		public MainAsyncTask(String type) {
			this.type = type;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {

				String URL = Constants.BASE_URL + "getDirectionAction?deviceId=" + pu.getImeiNum();

				CCM_File_down_up file = new CCM_File_down_up();
				String jsonStrDes = file.read_Json_NoThread(URL);
				Log.i("TAG--", "http://203.0.113.6:88/Mobile/Index/getDirectionAction?collegeId=8&deviceId"+pu.getImeiNum());
				// An empty response ends the task with false before any decoding.
				if (TextUtils.isEmpty(jsonStrDes)) {
					return flag;
				}
				// The raw response is encoded; it must be decoded with this fixed key before it
				// can be parsed as JSON.
				String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
				JSONObject jsonO = new JSONObject(jsonStr);
				// Success needs code "1000" and a "data" field; any other reply returns false
				// without throwing.
				if (jsonO.getString("code").equals("1000") && jsonO.has("data")) {
					String jsonDec = jsonO.getString("data");
					// initData catches its own JSONException, so flag becomes true even when
					// parsing stopped partway; the list then holds only the departments read
					// before the error.
					initData(list, jsonDec);
					flag = true;
				}

			} catch (Exception e) {
				// Any failure (network, decoding, a missing "code") ends as false, and the
				// dropdown is left empty.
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
			if (result) {
				isSuccess = true;
				// Swaps the field to the task's list instead of copying into the old one.
				departments = list;
				Log.i("Tag-", departments.size() + "*");
				// With no departments, the ListView gets no adapter and the dropdown has no rows.
				if (departments.size() != 0) {
		
					isSuccess = false;
					// Only the children of the department at index are shown. Labels are appended
					// to titleChooseStrings, which starts empty in onCreate.
					for (int i1 = 0; i1 < departments.get(index).getDeChilds().size(); i1++) {

						titleChooseString = new BaseString(departments.get(index).getDeChilds()
								.get(i1).getChildName());
						titleChooseStrings.add(titleChooseString);
					}

					titleChooseAdapter = new TitleChooseVarietyAdapter(AllKindsActivity.this, titleChooseStrings);
					listview.setAdapter(titleChooseAdapter);
				} 
			}
		}
	}

	/**
	 * 解析数据
	 */
	private void initData(ArrayList<Department> list, String jsonDec) {
		try {
			// Expects an array of {id, name, iconUrl, children}. Each child has {id, name, level,
			// children}, and each grandchild has {id, name, level}.
			JSONArray jsonArray = new JSONArray(jsonDec);

			for (int i = 0; i < jsonArray.length(); i++) {
				Department department = new Department();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = jsonObject.getString("id");
				String name = jsonObject.getString("name");
				String iconUrl = jsonObject.getString("iconUrl");
				department.setId(id);
				department.setName(name);
				department.setIconurl(iconUrl);
				department.setIsgroup("0");

				if (jsonObject.has("children")) {
					ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();
					String children = jsonObject.getString("children");
					if (!TextUtils.isEmpty(children)) {
						JSONArray childArray = new JSONArray(children);

						// The "全部" entry has no id and is added only when the children array is
						// non-empty, so it always sits at position 0 ahead of the real children.
						if (childArray.length() > 0) {
							DepartmentChild allChild = new DepartmentChild();
							allChild.setChildName("全部");
							arrayList.add(allChild);

							for (int j = 0; j < childArray.length(); j++) {
								DepartmentChild departmeChild = new DepartmentChild();
								JSONObject childObject = childArray
										.getJSONObject(j);
								String childId = childObject.getString("id");
								String childName = childObject
										.getString("name");
								String childLevel = childObject
										.getString("level");
								departmeChild.setChildId(childId);
								departmeChild.setChildName(childName);
								departmeChild.setChildLevel(childLevel);
								departmeChild.setIsgroup("0");// 不是 组
								arrayList.add(departmeChild);// 添加孩子节点
																// DepartmentChild
								if (childObject.has("children")) {
									// Grandchildren are kept as plain maps keyed "id", "name" and
									// "level", not as entity objects.
									ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();
									String children2 = childObject
											.getString("children");
									if (!TextUtils.isEmpty(children2)) {
										JSONArray childArray2 = new JSONArray(
												children2);
										for (int k = 0; k < childArray2
												.length(); k++) {
											HashMap<String, String> childMap = new HashMap<String, String>();
											JSONObject childObject2 = childArray2
													.getJSONObject(k);
											String childId2 = childObject2
													.getString("id");
											String childName2 = childObject2
													.getString("name");
											String childLevel2 = childObject2
													.getString("level");
											childMap.put("id", childId2);
											childMap.put("name", childName2);
											childMap.put("level", childLevel2);
											chiArrayList.add(childMap);
										}
									}
									departmeChild
											.setChildArrayList(chiArrayList);
									// The ischild flag is "1" only when at least one grandchild
									// was parsed.
									if (chiArrayList.size() == 0) {
										departmeChild.setIschild("0");
									} else {
										departmeChild.setIschild("1");
									}

								} else {
									// A child without a "children" key gets an empty list, so its
									// flag is always "0".
									ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();
									departmeChild
											.setChildArrayList(chiArrayList);
									if (chiArrayList.size() == 0) {
										departmeChild.setIschild("0");
									} else {
										departmeChild.setIschild("1");
									}
								}

							}

						}

					}
					department.setDeChilds(arrayList);// 添加孩子节点 Department
					// The list includes the "全部" entry, so any department with non-empty children
					// is marked "1".
					if (arrayList.size() == 0) {
						department.setIschild("0");
					} else {
						department.setIschild("1");
					}
				} else {
					// A department without a "children" key gets an empty child list and flag "0".
					// The dropdown then shows no rows for it.
					ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();
					department.setDeChilds(arrayList);// 添加孩子节点 Department
					if (arrayList.size() == 0) {
						department.setIschild("0");
					} else {
						department.setIschild("1");
					}
				}

				list.add(department);
			}

			// The last department with a matching name wins. index keeps its earlier value when
			// none matches.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getName().equals(major_name)) {
					index = i;
				}
			}
		} catch (JSONException e) {
			// Departments added before the error stay in the list.
			e.printStackTrace();
		}
	}

	/**
	 * ViewPager的适配器
	 * 
	 * @ClassName: MainAdapter
	 */
	class MainAdapter extends FragmentPagerAdapter {

		public MainAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			// The count comes from userChannelList, not from fragments, so the two lists must grow
			// together.
			return userChannelList.size();
		}

		public Fragment getItem(int position) {
			return fragments.get(position);

		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Page-visit statistics are reported in pairs: onResume here and onPause below.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
