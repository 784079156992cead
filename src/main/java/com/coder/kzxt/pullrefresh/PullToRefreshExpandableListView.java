package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.ListView;

/**
 * Pull to refresh around an ExpandableListView (getRefreshableView() returns it as a ListView).
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ExpandableListView(context);
    }
}
