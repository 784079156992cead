/*
 * Runs once per process. It stores itself as the static instance, creates a main-thread Handler
 * that other code can read or replace, and initializes the global ImageLoader with three threads
 * and one cached size per image.
 */
package com.coder.kzxt.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载，保存首页的Handler
 */
public class UILApplication extends Application {

	private static UILApplication instance;
	private Handler handler;

	public static UILApplication getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.build();
		// Must run before any ImageLoader display call, which is why it sits in
		// Application.onCreate.
		ImageLoader.getInstance().init(config);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
