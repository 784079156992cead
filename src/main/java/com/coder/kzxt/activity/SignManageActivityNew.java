package com.coder.kzxt.activity;

import com.coder.kzxt.utils.MyBaseActivity;

public class SignManageActivityNew extends MyBaseActivity {

	public static int selectPosition;
	public static boolean isSigning;
}
