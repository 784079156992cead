package com.coder.kzxt.activity;

import com.coder.kzxt.utils.MyBaseActivity;

public class ChatNewActivity extends MyBaseActivity {

	public static final int CHATTYPE_C2C = 1;
}
