/*
 * Lists a class's homework on TeacherListActivity's load cycle; a subclass returning another
 * workType() reuses it for tests. workType() selects the title, the empty hint, the type parameter
 * of getClassTestListAction and the adapter's mode. courseId, classId and publicCourse come from
 * the intent.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.coder.kzxt.adapter.WorkManageAdapter;
import com.coder.kzxt.entity.WorkBean;
import com.gk.women.R;

/**
 * 班级的作业：发布、公开答案、预览
 */
public class WorkManageActivity extends TeacherListActivity<WorkBean> {

	private int courseId;
	private int classId;
	private String isCenter;
	private WorkManageAdapter adapter;

	/** 0 作业，1 考试 */
	protected int workType() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList(R.layout.activity_teacher_list);
		courseId = getIntent().getIntExtra("courseId", 0);
		classId = getIntent().getIntExtra("classId", 0);
		isCenter = getIntent().getStringExtra("publicCourse");
		title.setText(workType() == 0 ? R.string.work_manage : R.string.test_manage);
		load();
	}

	@Override
	protected String listUrl() {
		// For course 3, class 7 and homework, this appends "&courseId=3&classId=7&type=0", then
		// the publicCourse extra.
		return url("getClassTestListAction?") + "&courseId=" + courseId + "&classId=" + classId + "&type=" + workType()
				+ "&publicCourse=" + isCenter;
	}

	@Override
	protected Class<WorkBean> beanClass() {
		return WorkBean.class;
	}

	@Override
	protected int emptyText() {
		return workType() == 0 ? R.string.no_work : R.string.no_test;
	}

	@Override
	protected void showList() {
		if (adapter == null) {
			// Built once on the shared data list; later loads only notify it.
			adapter = new WorkManageAdapter(this, data, workType());
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
