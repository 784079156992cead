/*
 * Image-loading listener that removes a URI's bitmaps from the Universal Image Loader memory cache
 * when loading it is cancelled or fails. All other callbacks keep the empty behavior inherited
 * from SimpleImageLoadingListener.
 */
package com.coder.kzxt.utils;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * 图片加载被取消或失败时，从内存缓存中释放该图片
 */
public class ReleaseImageLoaderBitMap extends SimpleImageLoadingListener {

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		release(imageUri);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		release(imageUri);
	}

	private void release(String imageUri) {
		// isInited guards against reading the memory cache before ImageLoader.init has run.
		if (imageUri != null && ImageLoader.getInstance().isInited()) {
			MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
		}
	}
}
