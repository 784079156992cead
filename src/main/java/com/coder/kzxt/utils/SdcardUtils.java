/*
 * Reports whether external storage is mounted and how much space is free on the volume holding a
 * path.
 */
package com.coder.kzxt.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * 存储卡状态
 */
public class SdcardUtils {

	/** 外部存储是否可用 */
	public static boolean isExistSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 指定路径所在存储的剩余空间（MB），路径不存在时为0 */
	public static long getSDFreeSize(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return 0;
		}
		StatFs statFs = new StatFs(path);
		// Integer division floors the result: 1,572,864 bytes (1.5 MB) gives 1.
		return statFs.getAvailableBytes() / (1024 * 1024);
	}
}
