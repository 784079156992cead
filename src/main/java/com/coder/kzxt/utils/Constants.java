/*
 * Holds app-wide values: server addresses built once from a system property, a shared thread pool
 * for background work, and local folder paths worked out when the class first loads.
 */
package com.coder.kzxt.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 全局常量
 */
public class Constants {

	/** 服务器地址（协议、主机、端口，结尾不带"/"），由系统属性 kzxt.server.url 指定 */
	public static String URLHeader = System.getProperty("kzxt.server.url", "http://127.0.0.1:8999");
	/** 接口地址 */
	public static String BASE_URL = URLHeader + "/Mobile/Index/";
	/** 隐私政策 */
	public static String YISI_XIEYI_HTML = URLHeader + "/Content/Article/detailAction/id/privacy";
	/** 用户服务协议 */
	public static String USER_XIEYI_HTML = URLHeader + "/Content/Article/detailAction/id/agreement";

	/** 后台任务线程池 */
	public static Executor exec = Executors.newCachedThreadPool();

	public static boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/** 本地照片目录 */
	public static String POST_ORIGINAL_PHOTO = localDir("photo");
	/** 头像图片目录 */
	public static String HEAD_PIC_URL = localDir("head");
	/** 个人中心背景图片目录 */
	public static String BG_PIC_URL = localDir("bg");

	/** 最近收到的一条消息 */
	public static com.tencent.TIMMessage TIMMessage;

	/**
	 * Prefers the app's own external files folder. When the application object does not exist yet,
	 * or that folder is unavailable, it falls back to a kzxt folder at the storage root. The named
	 * subfolder is only built into a path and is not created here.
	 */
	private static String localDir(String name) {
		File base = UILApplication.getInstance() == null ? null : UILApplication.getInstance().getExternalFilesDir(null);
		if (base == null) {
			base = new File(Environment.getExternalStorageDirectory(), "kzxt");
		}
		return new File(base, name).getPath();
	}
}
