/*
 * Shows a plain class-member screen that passes the courseId and classId extras, each with its
 * label string, to addExtra.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class GiveClassMemberActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_class_member);
		addExtra(R.string.plain_course_id, "courseId");
		addExtra(R.string.plain_class_id, "classId");
	}
}
