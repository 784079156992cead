/*
 * Pages of an image carousel, each a HashMap with img, url and title keys. RecyclingPagerAdapter
 * hands back pages that left the pager as convertView, and getView reuses them as ImageViews. With
 * infinite looping on, the page count is Integer.MAX_VALUE and positions wrap onto the list by
 * modulo. Tapping a page whose url is non-empty opens that url in TextView_Link_Activity, titled
 * with the page's title.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 首页轮播图的适配器，每项含 title、img、url，点击打开 url
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> arrayList;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context,
			ArrayList<HashMap<String, String>> arrayList, Handler handler) {
		this.context = context;
		this.arrayList = arrayList;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		// In loop mode, getView takes the pager position modulo the list size; with 3 banners,
		// position 7 gives 7 % 3 = 1 and shows the second banner.
		return isInfiniteLoop ? Integer.MAX_VALUE : arrayList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		final HashMap<String, String> hashMap = arrayList.get(position % arrayList.size());
		ImageLoader.getInstance().displayImage(hashMap.get("img"), imageView,
				ImageLoaderOptions.courseOptions);
		// The listener is replaced on every bind, so a recycled page opens the url of the item it
		// shows now, not the one it showed before.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(hashMap.get("url"))) {
					Intent intent = new Intent(context, TextView_Link_Activity.class);
					intent.putExtra("web_url", hashMap.get("url"));
					intent.putExtra("title", hashMap.get("title"));
					context.startActivity(intent);
				}
			}
		});
		return imageView;
	}
}
