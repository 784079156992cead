/*
 * Titled plain screen that shows one line with the class name when the starting intent carries a
 * CourseClassBean under "bean".
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.coder.kzxt.entity.CourseClassBean;
import com.gk.women.R;

public class OtherManageActivity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_other_manage);
		CourseClassBean bean = (CourseClassBean) getIntent().getSerializableExtra("bean");
		// Without that extra the body stays empty, leaving only the title and back control.
		if (bean != null) {
			addLine(getString(R.string.plain_class_name) + bean.getClassName());
		}
	}
}
