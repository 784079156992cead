/*
 * Feeds a Spinner with class names. The closed spinner and its drop-down both go through bind,
 * which differs only in the platform layout it inflates for a new row, so both show getClassName
 * of the same item. Positions serve as item ids, and a null list shows no rows.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.coder.kzxt.entity.CourseClassBean;

import java.util.List;

/**
 * 班级下拉选择：每行显示班级名称，位置与列表下标一致
 */
public class SpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private List<CourseClassBean> list;

    public SpinnerAdapter(Context mContext, List<CourseClassBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public CourseClassBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The TextView cast holds because the roots of both simple_spinner_item and
     * simple_spinner_dropdown_item are TextViews.
     */
    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getClassName());
        return convertView;
    }
}
