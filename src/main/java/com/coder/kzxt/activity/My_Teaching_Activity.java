package com.coder.kzxt.activity;

import com.coder.kzxt.utils.MyBaseActivity;

public class My_Teaching_Activity extends MyBaseActivity {

	public interface OnUpdatePublishedListener {
		void onUpPrivate();

		void onUpPublic();
	}

	public interface OnUpdatePublishListener {
		void onUpPrivate();

		void onUpPublic();
	}
}
