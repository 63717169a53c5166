/*
 * A ViewPager whose page swiping can be switched off. While the flag is false, both touch hooks
 * return false without calling the parent. The pager then neither takes gestures away from its
 * children nor changes page. While the flag is true, it behaves as a plain ViewPager.
 */
package com.ixsatro.rectools.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The local videos pager. setScanScroll(false) stops swiping between pages, as while the list is
 * in multi-select.
 */
public class LocalVideoViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes until setScanScroll(false) is called.
     */
    private boolean mScanScroll = true;

    public LocalVideoViewPager(Context context) {
        super(context);
    }

    public LocalVideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        mScanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so when swiping is off the parent's intercept logic never runs
        // and no drag is begun.
        return mScanScroll && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mScanScroll && super.onTouchEvent(event);
    }
}
