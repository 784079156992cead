package com.coder.kzxt.activity;

import com.coder.kzxt.utils.MyBaseActivity;

public class CourseDetailTeacherActivity extends MyBaseActivity {
}
