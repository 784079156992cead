/*
 * Shows a list of courses held as string maps, one item_course_main row each, with the title,
 * duration in minutes, points, a cover image and a badge for the course type. Rows are recycled
 * through convertView, but their views are looked up again on every bind. A click opens
 * TraningInfoActivity for "train" courses and VideoViewPlayingActivity in online mode for every
 * other type, with extras taken from the same map.
 */
package com.coder.kzxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.TraningInfoActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ComCourseAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each map needs title, length, point, type, pic and courseId. type must be non-null, because
	 * equals is called on it during bind and click.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	/**
	 * The caller supplies this shared loader, and cover images use
	 * ImageLoaderOptions.courseOptions.
	 */
	private ImageLoader imageLoader;

	public ComCourseAdapter(Context context,
			ArrayList<HashMap<String, String>> arrayList, ImageLoader imageLoader) {
		this.context = context;
		this.arrayList = arrayList;
		this.imageLoader = imageLoader;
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
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_course_main, null);
		}
		ImageView course_img = (ImageView) convertView
				.findViewById(R.id.course_img);
		ImageView image_type = (ImageView) convertView
				.findViewById(R.id.image_type);
		TextView course_name_text = (TextView) convertView
				.findViewById(R.id.course_name_text);
		TextView pointText = (TextView) convertView.findViewById(R.id.point);
		TextView study_length = (TextView) convertView.findViewById(R.id.length);
		final HashMap<String, String> hashMap = arrayList.get(position);
		String title = hashMap.get("title");
		// Built from the "length" key, so "45" gives 时长：45分钟. A missing key turns into the text
		// "null" through string concatenation.
		String length = "时长：" + hashMap.get("length") + "分钟";
		String point =  "积分：" + hashMap.get("point");
		final String type = hashMap.get("type");
		final String pic = hashMap.get("pic");
		final String courseId = hashMap.get("courseId");
		final String tree_name = hashMap.get("title");
		
		study_length.setText(length);
		pointText.setText(point);
		course_name_text.setText(title);
		imageLoader.displayImage(pic, course_img,
				ImageLoaderOptions.courseOptions);

		// Visibility is reset first because a recycled row may still have the badge hidden from an
		// earlier row with an unknown type.
		image_type.setVisibility(View.VISIBLE);
		if (type.equals("train")) {
			image_type.setImageResource(R.drawable.peixun);
		} else if (type.equals("live")) {
			image_type.setImageResource(R.drawable.zhibo);
		} else if (type.equals("normal")) {
			image_type.setImageResource(R.drawable.kecheng);
		}else{
			image_type.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 启动培训详情界面
				if (type.equals("train")) {
					Intent intent = new Intent(context,
							TraningInfoActivity.class);
					
					// This branch reads the list again at click time using the bound position. It
					// passes the timeLength key, not the length key shown in the row.
					intent.putExtra("timeLength",
							arrayList.get(position).get("timeLength"));
					intent.putExtra("title", arrayList.get(position).get("title"));
					intent.putExtra("publicCourse", arrayList.get(position).get("publicCourse"));
					intent.putExtra("courseId", arrayList.get(position).get("courseId"));
					intent.putExtra("teacher",
					arrayList.get(position).get("teacher"));
					context.startActivity(intent);
				} else {
					// Every non-train type, including live and unknown ones, opens the player with
					// the course id as treeid and the title as tree_name.
					Intent intent = new Intent(context, VideoViewPlayingActivity.class);
					intent.putExtra("flag", "online");
					intent.putExtra("treeid", courseId);
					intent.putExtra("tree_name", tree_name);
					intent.putExtra("pic", pic);
					intent.putExtra("publicCourse", hashMap.get("publicCourse"));
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
