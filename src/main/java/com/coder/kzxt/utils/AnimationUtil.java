/*
 * Toggles a dropdown view between shown and hidden. It plays an enter animation before showing the
 * view and an exit animation before hiding it; the toggle hands its hide branch to the hide
 * method, which does nothing if the view is already hidden.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.gk.women.R;

/**
 * 下拉选择框的显示与隐藏动画
 */
public class AnimationUtil {

	/** 显示时隐藏，隐藏时显示 */
	public static void JudgeTypeView(Context context, View view) {
		if (view.getVisibility() == View.VISIBLE) {
			SetTypeViewGone(context, view);
		} else {
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.enter_dropdown));
			view.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏选择框 */
	public static void SetTypeViewGone(Context context, View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.exit_dropup));
			view.setVisibility(View.GONE);
		}
	}
}
