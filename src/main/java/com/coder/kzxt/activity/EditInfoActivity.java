package com.coder.kzxt.activity;

import com.coder.kzxt.utils.MyBaseActivity;

public class EditInfoActivity extends MyBaseActivity {
}
