/*
 * Defines reusable image display options. Every set starts from one shared builder, and some sets
 * add corner rounding. A radius of 10 pixels gives slightly rounded corners, while 360 makes
 * images up to 720 pixels on a side appear fully round.
 */
package com.coder.kzxt.utils;

import android.graphics.Bitmap;

import com.gk.women.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载的显示选项
 */
public class ImageLoaderOptions {

	/** 课程封面 */
	public static DisplayImageOptions courseOptions = builder(R.drawable.def_course_pic).build();
	/** 圆角的课程封面 */
	public static DisplayImageOptions courseRoundOptions = builder(R.drawable.def_course_pic)
			.displayer(new RoundedBitmapDisplayer(10)).build();
	/** 圆角的班级图标 */
	public static DisplayImageOptions classRoundOptions = builder(R.drawable.def_course_pic)
			.displayer(new RoundedBitmapDisplayer(10)).build();
	/** 圆形的分类图标 */
	public static DisplayImageOptions classRoundOptions1 = builder(R.drawable.def_course_pic)
			.displayer(new RoundedBitmapDisplayer(360)).build();
	/** 圆形的用户头像 */
	public static DisplayImageOptions headerOptions = builder(R.drawable.def_head_pic)
			.displayer(new RoundedBitmapDisplayer(360)).build();

	/**
	 * The given placeholder is shown while loading, for an empty address and on failure. Images
	 * are downsampled by an integer factor, cached in memory and on disk, and rotated per their
	 * EXIF data. They are decoded as RGB_565, which halves memory per pixel but drops
	 * transparency.
	 */
	private static DisplayImageOptions.Builder builder(int defaultImage) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
