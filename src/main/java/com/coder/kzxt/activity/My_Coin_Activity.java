/*
 * Shows one line on a plain screen: the coin label followed by the value from PublicUtils.getCoin.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

public class My_Coin_Activity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_my_coin);
		addLine(getString(R.string.plain_coin) + new PublicUtils(this).getCoin());
	}
}
