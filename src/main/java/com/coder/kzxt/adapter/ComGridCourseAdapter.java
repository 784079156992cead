/*
 * Fills grid cells from a list of course maps with a cover image, a title, optional points, an
 * optional duration, an optional teacher and a type badge. Inflated views are cached in a
 * ViewHolder kept as the view's tag, so findViewById runs only when a cell is first created. Cells
 * are recycled, so every optional field sets its visibility explicitly on each bind. The num
 * passed to the constructor decides whether teacher names appear, and only a value of 1 shows
 * them.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.utils.ImageLoaderOptions;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 精品课程布局的适配器
 */
public class ComGridCourseAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> arrayList;
	private ImageLoader imageLoader;
	/**
	 * Display mode: 1 shows the teacher line and any other value hides it.
	 */
	private int num;

	public ComGridCourseAdapter(Context context,
			ArrayList<HashMap<String, String>> arrayList,
			ImageLoader imageLoader,int num) {
		this.context = context;
		this.arrayList = arrayList;
		this.imageLoader = imageLoader;
		this.num=num;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// View lookups happen once per inflated view; a recycled view returns its holder from the
		// tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goodcouse, null);
			holder.boutique_course_img = (ImageView) convertView
					.findViewById(R.id.boutique_course_img);
			holder.type_image = (ImageView) convertView
					.findViewById(R.id.type_image);
			holder.boutique_course_name = (TextView) convertView
					.findViewById(R.id.boutique_course_name);
			holder.lesson_point = (TextView) convertView
					.findViewById(R.id.point);
			holder.timeLength = (TextView) convertView.findViewById(R.id.length);
			holder.teacher = (TextView) convertView.findViewById(R.id.teacher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> hashMap = arrayList.get(position);
		String pic = hashMap.get("pic");
		String title = hashMap.get("title");
		String type = hashMap.get("type");

		imageLoader.displayImage(pic, holder.boutique_course_img,
				ImageLoaderOptions.courseOptions);

		holder.boutique_course_name.setText(title);
		// An empty or missing point hides the label, while "20" shows 积分：20.
		if (TextUtils.isEmpty(hashMap.get("point"))) {
			holder.lesson_point.setVisibility(View.GONE);
		}else {
			holder.lesson_point.setVisibility(View.VISIBLE);
			String point = "积分：" + hashMap.get("point");
			holder.lesson_point.setText(point);
		}
		// Duration comes from the timeLength key here, so "30" shows 时长：30分钟, and an empty value
		// hides the label.
		if (TextUtils.isEmpty(hashMap.get("timeLength"))) {
			holder.timeLength.setVisibility(View.GONE);
		}else {
			holder.timeLength.setVisibility(View.VISIBLE);
			String length = "时长：" + hashMap.get("timeLength") + "分钟";
			holder.timeLength.setText(length);
		}
		if(num==1){
			holder.teacher.setVisibility(View.VISIBLE);
			String teacher = hashMap.get("teacher");
			holder.teacher.setText(teacher);
		}else{
			holder.teacher.setVisibility(View.GONE);
		}
		
		// The badge is shown by default, so a cell reused from one with a hidden badge shows it
		// again. Empty or unrecognised types then hide it.
		holder.type_image.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(type)) {
			holder.type_image.setVisibility(View.GONE);
		} else if (type.equals("train")) {
			holder.type_image.setImageResource(R.drawable.peixun);
		} else if (type.equals("live")) {
			holder.type_image.setImageResource(R.drawable.zhibo);
		} else if (type.equals("normal")) {
			holder.type_image.setImageResource(R.drawable.kecheng);
		} else {
			holder.type_image.setVisibility(View.GONE);
		}
		return convertView;

	}

	/**
	 * Holds the six views of one cell, so repeated binds skip the view lookups.
	 */
	static class ViewHolder {
		ImageView boutique_course_img;
		ImageView type_image;
		TextView boutique_course_name;
		TextView lesson_point;
		TextView timeLength;
		TextView teacher;
	}

}
