/*
 * Reuses the homework list screen with work type 1, which selects tests.
 */
package com.coder.kzxt.activity;

/**
 * 班级的考试：与作业管理相同，类型为 1
 */
public class TestManageActivity extends WorkManageActivity {

	@Override
	protected int workType() {
		return 1;
	}
}
