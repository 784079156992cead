/*
 * Shows a plain create-course screen whose only line is the tip text read from
 * PublicUtils.getCreateCourseExoectTip.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

public class CreateCourseAct extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_create_course);
		addLine(new PublicUtils(this).getCreateCourseExoectTip());
	}
}
