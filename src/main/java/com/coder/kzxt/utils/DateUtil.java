/*
 * Formats a Unix time in seconds as year.month.day hour:minute in the device's default time zone;
 * for example, 0 gives 1970.01.01 08:00 at UTC+8.
 */
package com.coder.kzxt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateUtil {

	/** 秒级时间戳转为 年.月.日 时:分 */
	public static String getDateSecond(long seconds) {
		return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
	}
}
