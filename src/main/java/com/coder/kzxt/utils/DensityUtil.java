/*
 * Estimates the screen diagonal in inches from the pixel count and dots per inch on each axis; for
 * example, 1080 by 1920 pixels at 480 dpi gives about 4.59.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DensityUtil {

	/** 屏幕对角线长度（英寸） */
	public static double getScreenSizeOfDevice(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double width = dm.widthPixels / (double) dm.xdpi;
		double height = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(width * width + height * height);
	}
}
