/*
 * Shows an empty plain screen titled with the good-course string; no rows are added.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class GoodCourseAct extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_good_course);
	}
}
