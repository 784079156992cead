/*
 * Stores JSON objects on disk, one file per key, in a folder inside the app's cache directory, and
 * reads them back. The static getter returns one shared instance, and both writing and reading are
 * synchronized on it, so a read cannot interleave with a write made through that instance.
 */
package com.coder.kzxt.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 保存在磁盘上的 JSON 缓存（每个 key 一个文件）
 */
public class Cache {

	private static Cache instance;
	private final File dir;

	private Cache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized Cache get(Context context) {
		File dir = new File(context.getApplicationContext().getCacheDir(), "data_cache");
		if (instance == null || !instance.dir.equals(dir)) {
			instance = new Cache(dir);
		}
		return instance;
	}

	private File file(String key) {
		// The file name is the key's hash code, so two keys with the same hash share one file and
		// the later put overwrites the earlier one.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public synchronized void put(String key, JSONObject value) {
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file(key));
			out.write(value.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存或内容无法解析时返回 null */
	public synchronized JSONObject getAsJSONObject(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
