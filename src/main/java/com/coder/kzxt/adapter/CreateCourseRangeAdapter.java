/*
 * Supplies one text row per BaseString, showing its msg in the platform's simple_list_item_1
 * layout, and uses the row's position as its item id.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.coder.kzxt.entity.BaseString;

import java.util.List;

/***
 * 创建课程时范围选择对话框的适配器，每行一个范围名称
 */
public class CreateCourseRangeAdapter extends BaseAdapter {

	private Context context;
	private List<BaseString> list;

	public CreateCourseRangeAdapter(Context context, List<BaseString> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled one to reuse. The cast to TextView
		// below works because the root view of simple_list_item_1 is a TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getMsg());
		return convertView;
	}
}
