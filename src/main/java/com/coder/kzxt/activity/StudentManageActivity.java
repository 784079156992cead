/*
 * Lists the members of one class of a course for a teacher, using TeacherListActivity's
 * load-and-show cycle. The courseId, classId and publicCourse extras go into the list URL, the add
 * screen's intent and the adapter. The adapter also gets the course's other classes. A 1004 result
 * from AddStudentActivity reloads the list. finish() reports 1000 to the opener when students were
 * added or the adapter reports a change.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.coder.kzxt.adapter.StudentManageAdapter;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.StudentBean;
import com.gk.women.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级学员：移出、转到本课程的其他班级、查看资料，标题栏右侧添加学员；有变动时返回 1000
 */
public class StudentManageActivity extends TeacherListActivity<StudentBean> {

	private int courseId;
	private int classId;
	private String isCenter;
	/** 本课程的其他班级（转班时选择） */
	private List<CourseClassBean> courseClassList;
	private StudentManageAdapter adapter;
	/**
	 * Set once the add screen returns 1004 and never cleared, so finish() still reports a change
	 * after later reloads.
	 */
	private boolean isAdded;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before title, rightText or list are used, because initList is what looks them
		// up.
		initList(R.layout.activity_teacher_list);
		courseId = getIntent().getIntExtra("courseId", 0);
		classId = getIntent().getIntExtra("classId", 0);
		isCenter = getIntent().getStringExtra("publicCourse");
		// The extra may be missing, so a null list is replaced with an empty one before the
		// adapter receives it.
		courseClassList = (List<CourseClassBean>) getIntent().getSerializableExtra("arrayList");
		if (courseClassList == null) {
			courseClassList = new ArrayList<CourseClassBean>();
		}
		title.setText(R.string.student_manage);
		rightText.setText(R.string.add_stus);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudentManageActivity.this, AddStudentActivity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("publicCourse", isCenter);
				// Request code 1 is the one onActivityResult checks, together with result 1004.
				startActivityForResult(intent, 1);
			}
		});
		load();
	}

	@Override
	protected String listUrl() {
		return url("getClassMemberListAction?") + "&courseId=" + courseId + "&classId=" + classId + "&publicCourse=" + isCenter;
	}

	@Override
	protected Class<StudentBean> beanClass() {
		return StudentBean.class;
	}

	@Override
	protected int emptyText() {
		return R.string.no_student;
	}

	@Override
	protected void showList() {
		if (adapter == null) {
			// Built once around the shared data list, so each later load only needs
			// notifyDataSetChanged.
			adapter = new StudentManageAdapter(this, courseId, classId, data, courseClassList, isCenter);
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1 && resultCode == 1004) {
			isAdded = true;
			load();
		}
	}

	@Override
	public void finish() {
		// setResult has to come before super.finish() for the opener to receive it; with no change
		// the default result is left untouched.
		if (isAdded || (adapter != null && adapter.getIsRefresh())) {
			setResult(1000);
		}
		super.finish();
	}
}
