/*
 * Lists the classes of one taught course on top of TeacherListActivity: the course name, picture
 * and class count come from the "Bean" extra, and load fetches the class list from listUrl.
 * showList refreshes the count from the loaded data and creates the adapter once, afterwards only
 * notifying it.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.adapter.CourseDetailAdapter;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 授课课程的班级：每个班级可进入学员、签到、作业、考试和其他管理；从这些页面返回 1000 时重新加载
 */
public class CourseDetailTeacherActivity extends TeacherListActivity<CourseClassBean> {

	private MyCourseBean bean;
	/** train：培训课程，其他为 normal */
	private String type;
	private CourseDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList(R.layout.activity_course_detail_teacher);
		// The "Bean" extra is required; the title, the header and the list URL all read from it.
		bean = (MyCourseBean) getIntent().getSerializableExtra("Bean");
		type = getIntent().getStringExtra("type");
		title.setText(bean.getCourseName());
		((TextView) findViewById(R.id.course_name)).setText(bean.getCourseName());
		ImageLoader.getInstance().displayImage(bean.getPic(), (ImageView) findViewById(R.id.course_pic),
				ImageLoaderOptions.courseOptions);
		showClassNum(bean.getClassNum());
		load();
	}

	private void showClassNum(String classNum) {
		TextView course_info = (TextView) findViewById(R.id.course_info);
		// Builds, for example, the published text plus two spaces followed by the class-count
		// string; with no status the prefix is empty.
		String status = bean.getStatus() == null ? ""
				: getString("published".equals(bean.getStatus()) ? R.string.teaching_published : R.string.teaching_unpublished) + "  ";
		course_info.setText(status + getString(R.string.course_class_num, classNum));
	}

	@Override
	protected String listUrl() {
		return url("getCourseClassListAction?") + "&courseId=" + bean.getCourseId() + "&publicCourse=" + bean.getPublicCourse();
	}

	@Override
	protected Class<CourseClassBean> beanClass() {
		return CourseClassBean.class;
	}

	@Override
	protected int emptyText() {
		return R.string.no_class;
	}

	@Override
	protected void showList() {
		// After loading, the count shown is the number of classes actually returned, replacing the
		// extra's classNum.
		showClassNum(String.valueOf(data.size()));
		if (adapter == null) {
			adapter = new CourseDetailAdapter(this, data, type);
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both the request code and the result code must be 1000 for a reload.
		if (requestCode == 1000 && resultCode == 1000) {
			load();
		}
	}
}
