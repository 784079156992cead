/*
 * Lists classes on top of TeacherListActivity: onCreate sets up the list and title and calls load,
 * which fetches getMyClassListAction; showList creates the ClassListAdapter once and afterwards
 * only notifies it of new data.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.coder.kzxt.adapter.ClassListAdapter;
import com.coder.kzxt.entity.MyClassBean;
import com.gk.women.R;

/**
 * 我的班级：老师所授课程的班级（学员为所在的班级），点击进入班级详情
 */
public class My_Class_Activity extends TeacherListActivity<MyClassBean> {

	private ClassListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList(R.layout.activity_teacher_list);
		title.setText(R.string.my_class);
		load();
	}

	@Override
	protected String listUrl() {
		return url("getMyClassListAction?");
	}

	@Override
	protected Class<MyClassBean> beanClass() {
		return MyClassBean.class;
	}

	@Override
	protected int emptyText() {
		return R.string.no_class;
	}

	@Override
	protected void showList() {
		// The adapter holds the shared data list, so later loads only need a notify.
		if (adapter == null) {
			adapter = new ClassListAdapter(this, data);
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
