/*
 * Builds the rows of a list of JiFenClass records, each shown with the jifen_layout layout. Each
 * row shows a picture loaded through the ImageLoader passed in, a title, an earned-points line and
 * a course selection date. It also shows an icon chosen by the record's type string and a divider
 * that is hidden under the last row. getView reuses recycled row views through a ViewHolder kept
 * as the view's tag.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.JiFenClass;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JiFenAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is kept by reference and read directly by getCount, getItem and getView, so it must
	 * not be null and changes to it show after the next redraw.
	 */
	private ArrayList<JiFenClass> arrayList;
	private ImageLoader imageLoader;
	private int type;

	public JiFenAdapter(Context context, ArrayList<JiFenClass> arrayList,
			ImageLoader imageLoader, int type) {
		this.context = context;
		this.arrayList = arrayList;
		this.imageLoader = imageLoader;
		this.type = type;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so an id keeps pointing at the same record only while
		// the list order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a new row is inflated; a recycled row gets its
		// holder back from the tag, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.jifen_layout, null);
			holder.boutique_course_img = (ImageView) convertView
					.findViewById(R.id.boutique_course_img);
			holder.type_image = (ImageView) convertView
					.findViewById(R.id.type_image);
			holder.fenge = convertView.findViewById(R.id.fenge);
			holder.boutique_course_name = (TextView) convertView
					.findViewById(R.id.boutique_course_name);
			holder.point = (TextView) convertView.findViewById(R.id.jifen_text);
			holder.time = (TextView) convertView.findViewById(R.id.class_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String pic = arrayList.get(position).getPic();
		String title = arrayList.get(position).getTitle();
		String type = arrayList.get(position).getType();
		String selectTime = arrayList.get(position).getStudyNum();
		String point = "获得积分："+arrayList.get(position).getPoint();
		imageLoader.displayImage(pic, holder.boutique_course_img,
				ImageLoaderOptions.courseOptions);
		holder.boutique_course_name.setText(title);
		holder.point.setText(point);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// getStudyNum holds the selection time in epoch seconds; Long.valueOf throws
		// NumberFormatException on null or non-numeric text, and the value is multiplied by 1000
		// because Date takes milliseconds.
		Long seconds = Long.valueOf(selectTime);
		String startTime = "选课时间: " + sdf.format(new Date(seconds * 1000));
		holder.time.setText(startTime);
		// recycled rows may have the icon hidden from a previous item
		holder.type_image.setVisibility(View.VISIBLE);
		// The local type from the record shadows the field; a null type throws here, and any value
		// other than the three known ones hides the icon.
		if (type.equals("train")) {
			holder.type_image.setImageResource(R.drawable.peixun);
		} else if (type.equals("live")) {
			holder.type_image.setImageResource(R.drawable.zhibo);
		} else if (type.equals("normal")) {
			holder.type_image.setImageResource(R.drawable.kecheng);
		} else {
			holder.type_image.setVisibility(View.GONE);
		}
		// Both branches set the divider's visibility, because a recycled row may still carry the
		// state of the row it last showed.
		if (position == (arrayList.size() - 1)) {
			holder.fenge.setVisibility(View.GONE);
		} else {
			holder.fenge.setVisibility(View.VISIBLE);
		}
		return convertView;

	}

	/**
	 * Holds the child views of one row view so that getView can fill them without looking them up
	 * again.
	 */
	static class ViewHolder {
		ImageView boutique_course_img;
		ImageView type_image;
		TextView boutique_course_name, boutique_school_name,
				boutique_course_hour_number, boutique_lesson_price,
				common_lesson_price;
		RelativeLayout boutique_course_ly;
		LinearLayout public_course_ly;
		View fenge;
		TextView point;
		TextView time;

	}

}
