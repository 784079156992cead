package com.coder.kzxt.activity;

import com.coder.kzxt.utils.MyBaseActivity;

public class My_Order_Activity extends MyBaseActivity {
}
