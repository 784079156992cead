package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull to refresh around a GridViewWithHeaderAndFooter.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context) {
        return new GridViewWithHeaderAndFooter(context);
    }
}
