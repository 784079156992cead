/*
 * Shows class details on a plain screen: the classId extra and, when myClassState is given,
 * whether the user has joined.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class Class_Particulars_Activity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_class_particulars);
		addExtra(R.string.plain_class_id, "classId");
		// myClassState: "1" joined, "0" not joined.
		String state = getIntent().getStringExtra("myClassState");
		// Any value other than "1" reads as not joined; a missing extra adds no line.
		if (state != null) {
			addLine(getString("1".equals(state) ? R.string.plain_class_joined : R.string.plain_class_not_joined));
		}
	}
}
