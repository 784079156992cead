/*
 * Shows one line on a plain screen: the balance label followed by the value from
 * PublicUtils.getBalance.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

public class My_Balance_Activity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_my_balance);
		addLine(getString(R.string.plain_balance) + new PublicUtils(this).getBalance());
	}
}
