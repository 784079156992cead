package com.coder.kzxt.activity;

import com.coder.kzxt.utils.MyBaseActivity;

public class SubmitOrderActivity extends MyBaseActivity {

	public void updateOrderList(String targetType) {
	}
}
