package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.widget.GridView;

/**
 * The grid that PullToRefreshGridView wraps.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }
}
