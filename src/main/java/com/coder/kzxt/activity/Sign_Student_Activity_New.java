package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gk.women.R;

public class Sign_Student_Activity_New extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_sign);
		addExtra(R.string.plain_class_id, "classId");
		addExtra(R.string.plain_sign_number, "number");
		// 签到位置：附近地点列表（MapLocationActivity）
		addLine(getString(R.string.plain_sign_location)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Sign_Student_Activity_New.this, MapLocationActivity.class));
			}
		});
	}
}
