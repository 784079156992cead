/*
 * Auto scroll posts a repeating task on a main-thread Handler. Each run moves one page forward,
 * going back to page 0 after the last page, and then posts itself again after the interval. In the
 * constructor, reflection replaces the pager's private scroller with one that scales scroll
 * durations. The scale is applied only around the page turns made by auto scroll.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page every interval (back to the first after the last) while
 * auto scroll is on. A touch pauses it until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Milliseconds between page turns. A new value applies from the next post onward.
     */
    private long interval = 1500;
    private double autoScrollFactor = 1.0;
    private boolean isAutoScroll;
    private boolean stopByTouch;
    private FactorScroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Keeps reposting itself until stopAutoScroll or startAutoScroll removes it from the
            // handler.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // Relies on ViewPager's private field mScroller. If the field can't be found or set,
            // scroller stays null and page turns keep their normal duration.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new FactorScroller(context);
            field.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing the pending task first leaves only one task queued, so repeated start calls
        // don't turn pages twice per interval.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Slows (factor &gt; 1) the page turns made by auto scroll. */
    public void setAutoScrollDurationFactor(double factor) {
        autoScrollFactor = factor;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // Nothing is turned without an adapter or with a single page.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (scroller != null) {
            // The factor is set just for this call and reset after it, so swipes and other
            // setCurrentItem calls keep normal speed. This works because setCurrentItem starts its
            // scroll inside the call.
            scroller.factor = autoScrollFactor;
        }
        setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
        if (scroller != null) {
            scroller.factor = 1.0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // stopByTouch marks that this touch paused auto scroll, so lifting the finger restarts it
        // only if it was running before the touch.
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            stopByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stopByTouch) {
            stopByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    private static class FactorScroller extends Scroller {
        double factor = 1.0;

        FactorScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 400 ms turn with factor 2.5 lasts 1000 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
