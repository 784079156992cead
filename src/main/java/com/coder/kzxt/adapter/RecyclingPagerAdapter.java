package com.coder.kzxt.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter whose pages come from getView, like a list adapter. Pages that leave the pager
 * are kept and handed back to getView as convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final ArrayList<View> scrapViews = new ArrayList<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        View view = getView(position, convertView, container);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrapViews.add(view);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after notifyDataSetChanged, so every shown page is refreshed.
        return POSITION_NONE;
    }
}
