/*
 * Fills jifen_layout rows from a list of JiFenClass courses, reusing inflated rows through a
 * ViewHolder kept in the view's tag. Each row gets a cover loaded by the supplied ImageLoader, a
 * title, credit and length texts, a badge chosen by course type, and a divider that is hidden only
 * on the final row.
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

import java.util.ArrayList;

public class XueFenAdapter extends BaseAdapter{

	 
	 private Context context;
	 private ArrayList<JiFenClass> arrayList;
	 private ImageLoader imageLoader;
	 private int type;
	 
	 
	 
	 public XueFenAdapter(Context context,ArrayList<JiFenClass> arrayList ,ImageLoader imageLoader, int type) {
		super();
		this.context = context;
		this.arrayList=arrayList;
		this.imageLoader=imageLoader;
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
		// The position doubles as the item id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A fresh row is inflated and its lookups cached in a new holder; a recycled row reuses
		// its tagged holder, which is why every visibility below is set in both branches instead
		// of relying on defaults.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.jifen_layout, null);
			holder.boutique_course_img=(ImageView) convertView.findViewById(R.id.boutique_course_img);
			holder.type_image = (ImageView)convertView.findViewById(R.id.type_image);
			holder.boutique_course_name=(TextView) convertView.findViewById(R.id.boutique_course_name);
			holder.point=(TextView) convertView.findViewById(R.id.jifen_text);
			holder.length=(TextView) convertView.findViewById(R.id.class_time);
			holder.fenge = convertView.findViewById(R.id.fenge);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		String photo=arrayList.get(position).getPic();
		String boutique_course_name=arrayList.get(position).getTitle();
		// This local shadows the type field given to the constructor, so the badge depends only on
		// each course's own type.
		String type = arrayList.get(position).getType();
		// For example, a credit of "2" is shown as "学分：2", and a length of "45" as "时长：45分钟".
		String point="学分："+arrayList.get(position).getCredit();
		String time="时长："+arrayList.get(position).getLength()+"分钟";
		imageLoader.displayImage(photo, holder.boutique_course_img, ImageLoaderOptions.courseOptions);
		holder.boutique_course_name.setText(boutique_course_name);
		holder.point.setText(point);
		holder.length.setText(time);
		
		// "train", "live" and "normal" map to the peixun, zhibo and kecheng badges; any other
		// value hides the badge, and a null type throws on equals.
		if(type.equals("train")){
			holder.type_image.setVisibility(View.VISIBLE);
			holder.type_image.setImageResource(R.drawable.peixun);
		}else if(type.equals("live")){
			holder.type_image.setVisibility(View.VISIBLE);
			holder.type_image.setImageResource(R.drawable.zhibo);
		}else if(type.equals("normal")){
			holder.type_image.setVisibility(View.VISIBLE);
			holder.type_image.setImageResource(R.drawable.kecheng);
		}else{
			holder.type_image.setVisibility(View.GONE);
		}
		
		// With three items, only position 2 hides its divider, so no line is drawn below the final
		// row.
		if(position == arrayList.size() - 1){
			holder.fenge.setVisibility(View.GONE);
		}else{
			holder.fenge.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	
	/**
	 * Caches the row's child views found once at inflation so that recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
        ImageView         boutique_course_img;//课程图片
        ImageView         type_image;
        TextView          boutique_course_name;//课程名字
        TextView          point;//课程学分
        RelativeLayout    boutique_course_ly;
        LinearLayout      public_course_ly;
        TextView  		  boutique_school_name;
        TextView  		  boutique_course_hour_number;
        TextView  		  boutique_lesson_price;
        TextView  		  common_lesson_price;
        TextView  		  length;
        View fenge;
        
    }
	
}
