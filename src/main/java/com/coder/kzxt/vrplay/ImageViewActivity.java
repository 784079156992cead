/*
 * Shows the images of one course item in a swipeable pager and lets the user switch to another
 * image item from a side list. getPreviousData reads the current item and the chapter tree from
 * the launching Intent, parses the item's JSON image list into parallel URL and caption lists, and
 * filters the tree into selectMaps, the items offered in the side list. listBitmapPlay clears and
 * refills bitmap_url_list, the list handed to the pager adapter, and then notifies the adapter. A
 * short tap toggles the toolbars, and each switch broadcasts the chosen item's group and child
 * indices.
 */
package com.coder.kzxt.vrplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.gk.women.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片预览
 */

public class ImageViewActivity extends Activity {

	private ImageView iv_back;
	private ImageView iv_del;
	private TextView tv_content;
	private TextView tv_title;
	/**
	 * Index of the page on screen, which also picks the caption from picTextList.
	 */
	private int current_no = 0;
	/**
	 * Holds one caption per URL in bitmap_url_list, with an empty string when an entry has no
	 * desc.
	 */
	private ArrayList<String> picTextList = new ArrayList<String>();
	private ArrayList<String> bitmap_url_list = new ArrayList<>();
	private ViewPager viewPager;
	private LinearLayout ll_bottom;
	private ImageViewPagerAdapter adapter;
	private RelativeLayout rl_top;
	/**
	 * These fields track touches. DownX/DownY hold the last pointer position, moveX/moveY the
	 * travel added up since ACTION_DOWN, and currentMS the time of that down event.
	 */
	float DownX = 0;
	float DownY = 0;
	float moveX = 0;
	float moveY = 0;
	long currentMS = 0;

	private ImageView selectView;
	private ListView selects_list;
	private RelativeLayout selects_layout;
	private ArrayList<ArrayList<HashMap<String, String>>> childList;//原始所有视频
	private ArrayList<HashMap<String, String>> groupList;
	private ArrayList<HashMap<String, String>> selectMaps;//筛选后合适播放类型视频

	/**
	 * Id of the item now shown, used to highlight and scroll to its row in the side list.
	 */
	private String paly_id;
	private Selects_Adapter selectsAdapter;
	private HashMap<String, String> hashMap;//当前播放Map
	private String titleName;

	private PublicUtils pu;
	private String treeid;
	private String isJoinStudy;
	/**
	 * Indices of the current item within childList, sent in the refresh broadcast. They are read
	 * from the bundle only when the "gold" extra is 0.
	 */
	private int groupPosition;
	private int childPosition;
	private String flag;//记录是否为查看下载的目录

	/**
	 * Parsed from the "sort" value of the first selectable item and of the current item.
	 */
	private int firstElementSort;
	private int currentElementSort;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view_activity);
		pu = new PublicUtils(this);

		selectMaps = new ArrayList<HashMap<String, String>>();
		childList = new ArrayList<ArrayList<HashMap<String, String>>>();
		groupList = new ArrayList<HashMap<String, String>>();
		// The collections must exist before getPreviousData fills them, and initView must run
		// after it because it reads titleName and bitmap_url_list.
		getPreviousData();
		initView();
	}

	private void getPreviousData() {
		Bundle bundle = getIntent().getBundleExtra("childData");
		hashMap = (HashMap<String, String>) bundle.getSerializable("hashMap");
		getBitList(hashMap.get("vr_bitmap_url"));
		paly_id = hashMap.get("id");
		titleName = hashMap.get("name");
		int gold = getIntent().getIntExtra("gold", 0);

		if (gold == 0) {
			groupPosition = (Integer) bundle.get("groupPosition");
			childPosition = (Integer) bundle.get("childPosition");
		}
		treeid = getIntent().getStringExtra("treeid");
		isJoinStudy = getIntent().getStringExtra("isJoinStudy");
		flag = getIntent().getStringExtra("flag");
		// Element 1 of the "videolist" extra holds one list of item maps per chapter.
		ArrayList<Parcelable> dataList = bundle
				.getParcelableArrayList("videolist");
		childList = (ArrayList<ArrayList<HashMap<String, String>>>) dataList
				.get(1);

		for (int i = 0; i < childList.size(); i++) {
			ArrayList<HashMap<String, String>> maps = childList.get(i);
			for (int j = 0; j < maps.size(); j++) {
				HashMap<String, String> hashMap_selects = maps.get(j);
				// A user who has joined the course (value "1") gets every "mkpics" item that has a
				// vr_bitmap_url; in offline mode the item also needs isfinish "1". Otherwise a
				// free item needs a vr_bitmap_url, and a paid one needs only isGoldBuy "1". For
				// example, type "mkpics", free "0", isGoldBuy "1" is added even without images.
				if(!TextUtils.isEmpty(pu.getIsJoinCourse())&&TextUtils.equals(pu.getIsJoinCourse(), "1")){
					if (TextUtils.equals(hashMap_selects.get("type"), "mkpics")
							&& !TextUtils.isEmpty(hashMap_selects.get("vr_bitmap_url"))) {
						if (flag.equals("offline")) {
							if (hashMap_selects.get("isfinish").equals("1"))
								selectMaps.add(hashMap_selects);
						} else {
							selectMaps.add(hashMap_selects);
						}
					}
				}else{
					//未参加课程的
					if (TextUtils.equals(hashMap_selects.get("type"), "mkpics")) {
						if (TextUtils.equals(hashMap_selects.get("free"), "1")){
							//免费
							if(!TextUtils.isEmpty(hashMap_selects.get("vr_bitmap_url"))){
								selectMaps.add(hashMap_selects);
							}
						}else {
							if (TextUtils.equals(hashMap_selects.get("isGoldBuy"), "1")) {
								selectMaps.add(hashMap_selects);
							}
						}
					}
				}

			}
		}
		if (selectMaps.size() > 0) {
			firstElementSort = Integer.parseInt(selectMaps.get(0).get("sort"));
		} else {
			// If nothing qualified and flag is "offline", groupList and childList are rebuilt from
			// the local download tables for treeid. Chapters are loaded first, then each chapter's
			// items by its tid, and only finished "mkpics" items with images are kept.
			if (flag.equals("offline")) {
				DataBaseDao.getInstance(this).query_DownLoad_Tree_Chapters(
						treeid, groupList);
				childList.clear();
				for (int i = 0; i < groupList.size(); i++) {
					HashMap<String, String> map = groupList.get(i);
					String tid = map.get("tid");
					DataBaseDao.getInstance(this).query_DownLoad_Tree_Videos(
							treeid, tid, childList);
				}
				// 筛选出合适播放类型的视频
				for (int i = 0; i < childList.size(); i++) {
					ArrayList<HashMap<String, String>> maps = childList.get(i);
					for (int j = 0; j < maps.size(); j++) {
						HashMap<String, String> hashMap_selects = maps.get(j);
						if (TextUtils.equals(hashMap_selects.get("type"), "mkpics")
								&& !TextUtils.isEmpty(hashMap_selects
										.get("vr_bitmap_url"))
								&& hashMap_selects.get("isfinish").equals("1")) {
							selectMaps.add(hashMap_selects);
						}
					}
				}
			}
			// Relies on selectMaps holding at least one entry by this point.
			firstElementSort = Integer.parseInt(selectMaps.get(0).get("sort"));
		}

		currentElementSort = Integer.parseInt(hashMap.get("sort"));
	}

	/**
	 * Each array element is an object with "url" and an optional "desc". For
	 * [{"url":"a"},{"url":"b","desc":"x"}] the URLs become [a, b] and the captions ["", "x"]. Both
	 * lists are cleared first, so a parse error leaves only the entries read before it.
	 */
	private void getBitList(String vr_bitmap) {
		bitmap_url_list.clear();
		picTextList.clear();
		try {
			JSONArray jsonArray = new JSONArray(vr_bitmap);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				bitmap_url_list.add(jsonObject.getString("url"));
				if (jsonObject.has("desc"))
					picTextList.add(jsonObject.getString("desc"));
				else
					picTextList.add("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A newly loaded image set always starts on its first page.
		current_no = 0;
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_del = (ImageView) findViewById(R.id.delect_iv);
		tv_content = (TextView) findViewById(R.id.image_view_activity_tv);
		tv_title = (TextView) findViewById(R.id.image_view_activity_title);
		tv_title.setText(titleName);
		rl_top = (RelativeLayout) findViewById(R.id.image_view_activity_top);
		ll_bottom = (LinearLayout) findViewById(R.id.image_view_activity_bottom);
		selects_layout = (RelativeLayout) findViewById(R.id.selects_layout);
		selects_list = (ListView) findViewById(R.id.selects_list);
		selectView = (ImageView) findViewById(R.id.selectImg);
		// Fills the caption for page 0 before the pager exists.
		setText();
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultIntent();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		adapter = new ImageViewPagerAdapter(this, bitmap_url_list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(current_no);
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps current_no in step with swipes so setText shows the caption of the visible
				// page.
				current_no = position;
				setText();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		selectView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the side panel, then builds or refreshes its list and scrolls to the
				// current item.
				show_Selects_View();
				selectVideo();
			}
		});
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tap detection. A down event resets the travel, each move adds the absolute
				// distance since the previous event, and an up event counts as a tap when it comes
				// within 200 ms and both totals stay under 20 px. Example: down at (100,100), move
				// to (105,103), up after 150 ms gives moveX 5 and moveY 3, so the toolbars toggle.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					DownX = event.getX();
					DownY = event.getY();
					moveX = 0;
					moveY = 0;
					currentMS = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					if (System.currentTimeMillis() - currentMS < 200) {
						if (moveX < 20 && moveY < 20) {
							show_hide_tool();
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					moveX += Math.abs(event.getX() - DownX);
					moveY += Math.abs(event.getY() - DownY);
					DownX = event.getX();
					DownY = event.getY();
					break;
				}
				// Returning false leaves the event to the ViewPager so swiping still works.
				return false;
			}
		});
	}
	private void show_Selects_View() {
		// Only animates when the panel is hidden, so repeated taps don't restart the animation.
		if (selects_layout.getVisibility() == View.GONE) {
			Animation rt_in_animation = AnimationUtils.loadAnimation(this,
					R.anim.pop_horizontal_in);
			selects_layout.startAnimation(rt_in_animation);
			selects_layout.setVisibility(View.VISIBLE);
		}
	}
	private void selectVideo() {
		// The adapter reads selectMaps directly, so later calls only need notifyDataSetChanged to
		// update the highlighted row.
		if (selectsAdapter == null) {
			selectsAdapter = new Selects_Adapter();
			selects_list.setAdapter(selectsAdapter);
		} else {
			selectsAdapter.notifyDataSetChanged();
		}
		for (int i = 0; i < selectMaps.size(); i++) {
			HashMap<String, String> hMap = selectMaps.get(i);
			// Scrolls to the row whose id matches paly_id. If several rows match, the last one
			// wins.
			if (paly_id.equals(hMap.get("id"))) {
				selects_list.setSelection(i);
			}
		}
	}

	/**
	 * Each row stands for one entry of selectMaps, by position.
	 */
	class Selects_Adapter extends BaseAdapter {
		/**
		 * Returns the number of items in the Adapter.
		 *
		 * @return Number of items available in the Adapter.
		 */
		@Override
		public int getCount() {
			return selectMaps.size();
		}

		/**
		 * Get the relevant data object at <code>position</code>.
		 * 
		 * @param position
		 *            The position of an item in the data set.
		 * @return The data object at the position.
		 */
		@Override
		public Object getItem(int position) {
			return selectMaps.get(position);
		}

		/**
		 * Get the ID of the data at <code>position</code>.
		 * 
		 * @param position
		 *            The position of an item in the data set.
		 * @return The ID as <code>long</code>.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Get a View that displays the relevant data at <code>position</code>.
		 * 
		 * @param position
		 *            The position of the item within the data set of this View.
		 * @param convertView
		 *            The recycled View to populate.
		 * @param parent
		 *            The parent ViewGroup that is used for inflation.
		 * @return The {@link View} corresponding to the data at the specified
		 *         position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ImageViewActivity.this)
						.inflate(R.layout.select_gridview_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The child views are looked up again on every bind, including recycled rows, and the
			// holder takes the row's current map.
			holder.select_text = (TextView) convertView
					.findViewById(R.id.select_text);
			holder.select_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.select_zong_layout);
			holder.select_img = (ImageView) convertView.findViewById(R.id.select_img);
			holder.hashMap = selectMaps.get(position);
			String name = holder.hashMap.get("name");
			String type = holder.hashMap.get("type");

			holder.select_text.setText(name);

			    // The row for the item on screen gets the theme color and the checked icon, and
			    // every other row gets gray text and the plain icon.
			    if (type.equals("mkpics")) {
					holder.select_img.setVisibility(View.VISIBLE);
					if (paly_id.equals(holder.hashMap.get("id"))) {
						holder.select_text.setTextColor(getResources().getColor(
								R.color.first_theme));
						holder.select_img.setBackgroundResource(R.drawable.video_document_checked);
						} else {
						holder.select_text.setTextColor(getResources().getColor(
								R.color.font_gray));
						holder.select_img.setBackgroundResource(R.drawable.video_document);
						}
					}

			// The holder is the click listener, so a tap opens the map most recently bound to that
			// row.
			holder.select_zong_layout.setOnClickListener(holder);

			return convertView;
		}
	}

	/**
	 * Holds a row's views and its item map, and switches the screen to that item when the row is
	 * tapped.
	 */
	class ViewHolder implements OnClickListener {
		private TextView select_text;
		private ImageView select_img;
		private RelativeLayout select_zong_layout;// 选集
		private HashMap<String, String> hashMap;// 播放视频hashMap

		@Override
		public void onClick(View v) {
			listBitmapPlay(hashMap,null);
		}

	}
	
	private void setText() {

		// Shows "page/total" followed by the caption. For page 2 of 5 with desc "x" the text is
		// "2/5  x". The text is hidden when no caption exists for current_no.
		if (picTextList.size() > current_no && picTextList.get(current_no) != null) {
			tv_content.setVisibility(View.VISIBLE);
			TextUitl.toggleEllipsize(tv_content, (current_no + 1) + "/" + bitmap_url_list.size()+"  "+picTextList.get(current_no));
		} else {
			tv_content.setVisibility(View.GONE);
		}
	}

	public void setResultIntent() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResultIntent();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads another item's images into the same pager and updates all state that depends on the
	 * current item.
	 */
	private void listBitmapPlay(HashMap<String, String> hmp, String url) {
		hashMap = hmp;
		hide_Selects_View();
		// getBitList also resets current_no to 0, which is why the pager is moved to page 0 and
		// setText refreshes the caption directly.
		getBitList(hashMap.get("vr_bitmap_url"));
		adapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0);
		setText();
		// Finds the item in childList by matching both id and tid. If it isn't found, the old
		// groupPosition and childPosition stay.
		for (int i = 0; i < childList.size(); i++) {
			ArrayList<HashMap<String, String>> maps = childList.get(i);
			for (int j = 0; j < maps.size(); j++) {
				HashMap<String, String> hMap = maps.get(j);
				if (hmp.get("id").equals(hMap.get("id"))
						&& hmp.get("tid").equals(hMap.get("tid"))) {
					groupPosition = i;
					childPosition = j;
				}
			}
		}
		paly_id = hashMap.get("id");
		titleName = hashMap.get("name");
		tv_title.setText(titleName);
		if (selectsAdapter != null)
			selectsAdapter.notifyDataSetChanged();

		Intent intent=new Intent();
		intent.setAction("com.coder.GK.activity.refreshvrlist");
		intent.putExtra("groupPosition", groupPosition);
		intent.putExtra("childPosition", childPosition);
		// Broadcasts the new indices so that a receiver of this action can refresh its list.
		sendBroadcast(intent);
	}

	private void hide_Selects_View() {
		if (selects_layout.getVisibility() == View.VISIBLE) {
			Animation rt_out_animation = AnimationUtils.loadAnimation(this,
					R.anim.pop_horizontal_out);
			selects_layout.startAnimation(rt_out_animation);
			selects_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 控制顶部和底部信息的显示隐藏
	 */
	private void show_hide_tool() {

		// A tap first closes an open side panel. Otherwise it toggles the top bar, bottom bar and
		// selector button together, based on whether the top bar is visible.
		if (selects_layout.getVisibility() == View.VISIBLE) {
			Animation rt_out_animation = AnimationUtils.loadAnimation(this,
					R.anim.pop_horizontal_out);
			selects_layout.startAnimation(rt_out_animation);
			selects_layout.setVisibility(View.GONE);
		} else {
			if (rl_top.getVisibility() == View.VISIBLE) {
				rl_top.setVisibility(View.GONE);
				ll_bottom.setVisibility(View.GONE);
				selectView.setVisibility(View.GONE);
			} else {
				rl_top.setVisibility(View.VISIBLE);
				ll_bottom.setVisibility(View.VISIBLE);
				selectView.setVisibility(View.VISIBLE);
			}
		}
	}
}
