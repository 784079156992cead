package com.coder.kzxt.activity;

import android.os.Bundle;

import com.gk.women.R;

public class ChatListHistoryActivity extends PlainScreenActivity {

	/** Result that tells the home screen to count the unread messages again. */
	public static final int RESULTCODE_ROLE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_chat_list);
		setResult(RESULTCODE_ROLE);
	}
}
