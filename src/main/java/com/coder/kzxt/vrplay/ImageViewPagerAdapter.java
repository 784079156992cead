/*
 * Gives a ViewPager one ImageView per entry of the urls list. Each image is loaded through the
 * shared ImageLoader from Constants.URLHeader followed by the entry. The adapter reads the
 * caller's list directly, so the caller changes that list and then calls notifyDataSetChanged.
 * Because getItemPosition returns POSITION_NONE, the pager then destroys and rebuilds every page.
 */
package com.coder.kzxt.vrplay;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One picture per page. The urls are server paths; the list is refilled in place when another set
 * is chosen, so every page is rebuilt on notifyDataSetChanged.
 */
public class ImageViewPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * The caller's list itself is stored, so getCount and instantiateItem always see its current
     * contents.
     */
    private final ArrayList<String> urls;

    public ImageViewPagerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a page matches only its
        // own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(Constants.URLHeader + urls.get(position), imageView,
                ImageLoaderOptions.courseOptions);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView done in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
