package com.coder.kzxt.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gk.women.R;

/**
 * Wraps a list (T, an AbsListView) with a refresh header above it and a load footer below it.
 * Pulling down at the top (when pull refresh is on) or calling doPullRefreshing starts a refresh;
 * pulling up at the bottom (pull load) or scrolling to the last row (scroll load, while there is
 * more data) starts a load. Each stays running until the matching ...RefreshComplete call.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final View mHeader;
    private final View mFooter;
    private OnRefreshListener<T> mRefreshListener;
    private AbsListView.OnScrollListener mScrollListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled;
    private boolean mScrollLoadEnabled;
    private boolean mHasMoreData = true;
    private boolean mPullDownRefreshing;
    private boolean mPullUpRefreshing;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mPulling;
    private float mDownY;
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = LayoutInflater.from(context).inflate(R.layout.pull_refresh_tip, this, false);
        mFooter = LayoutInflater.from(context).inflate(R.layout.pull_refresh_tip, this, false);
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
        mRefreshableView = createRefreshableView(context);
        addView(mHeader);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter);
        ((AbsListView) mRefreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollLoadEnabled && mHasMoreData && scrollState != SCROLL_STATE_TOUCH_SCROLL
                        && isReadyForPullUp()) {
                    startPullUpRefreshing();
                }
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** The wrapped list; it must be an AbsListView. */
    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    /** false also ends a pull-up in progress. */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
        mPullUpRefreshing &= scrollLoadEnabled;
        updateFooter();
    }

    /** false stops scroll loading and shows "no more data" in the footer. */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        updateFooter();
    }

    /** Shows the refresh header and calls onPullDownToRefresh after the delay. */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullDownRefreshing();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        mPullDownRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void onPullUpRefreshComplete() {
        mPullUpRefreshing = false;
        updateFooter();
    }

    private void startPullDownRefreshing() {
        if (mPullDownRefreshing) {
            return;
        }
        mPullDownRefreshing = true;
        showTip(mHeader, R.string.pull_to_refresh_refreshing, true);
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void startPullUpRefreshing() {
        if (mPullUpRefreshing) {
            return;
        }
        mPullUpRefreshing = true;
        updateFooter();
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    private void updateFooter() {
        if (mPullUpRefreshing) {
            showTip(mFooter, R.string.pull_to_load_loading, true);
        } else if (mScrollLoadEnabled && !mHasMoreData) {
            showTip(mFooter, R.string.pull_to_load_no_more, false);
        } else {
            mFooter.setVisibility(GONE);
        }
    }

    private void showTip(View tip, int textRes, boolean busy) {
        ((TextView) tip.findViewById(R.id.pull_tip_text)).setText(textRes);
        tip.findViewById(R.id.pull_tip_progress).setVisibility(busy ? VISIBLE : GONE);
        tip.setVisibility(VISIBLE);
    }

    private boolean isReadyForPullDown() {
        AbsListView list = (AbsListView) mRefreshableView;
        View first = list.getChildAt(0);
        return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
    }

    private boolean isReadyForPullUp() {
        AbsListView list = (AbsListView) mRefreshableView;
        View last = list.getChildAt(list.getChildCount() - 1);
        return last == null || (list.getLastVisiblePosition() >= list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mPulling == 0 && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mPullRefreshEnabled && !mPullDownRefreshing && isReadyForPullDown()) {
                        mPulling = 1;
                    } else if (dy < 0 && mPullLoadEnabled && !mPullUpRefreshing && isReadyForPullUp()) {
                        mPulling = -1;
                    }
                }
                break;
            default:
                break;
        }
        return mPulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPulling == 0) {
            return super.onTouchEvent(ev);
        }
        boolean far = (ev.getY() - mDownY) * mPulling > mTriggerDistance;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mPulling > 0) {
                    showTip(mHeader, far ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull, false);
                } else {
                    showTip(mFooter, far ? R.string.pull_to_load_release : R.string.pull_to_load_pull, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = far && ev.getActionMasked() == MotionEvent.ACTION_UP;
                boolean down = mPulling > 0;
                mPulling = 0;
                if (down && release) {
                    startPullDownRefreshing();
                } else if (down) {
                    mHeader.setVisibility(GONE);
                } else if (release) {
                    startPullUpRefreshing();
                } else {
                    updateFooter();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
