package com.coder.kzxt.activity;

import com.coder.kzxt.utils.MyBaseActivity;

public class My_Class_Activity extends MyBaseActivity {
}
