/*
 * A ViewPager whose swiping can be turned off, and which logs or swallows exceptions from page
 * changes and touch handling instead of letting them escape. setPagingEnabled sets a flag that
 * both touch methods check. When the flag is off, when there are no child views, or when an
 * adapter reports zero pages, the pager neither intercepts nor consumes touches. setCurrentItem
 * still works while swiping is off.
 */
package com.brinera.daily.weather.forecast.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;


    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // An exception from the base page change is logged and dropped, so the caller gets no sign
        // that the page did not change.
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Touch is passed on only when paging is on, children exist, and the adapter is absent
            // or its getCount() is nonzero; otherwise the event is reported unhandled.
            if (this.pagingEnabled && getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0)) {
                return super.onTouchEvent(event);
            }else
                return false;
        } catch (Exception e) {
            // A failure inside touch handling reports the event as unhandled rather than
            // propagating.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // This is the same gate as onTouchEvent. Returning false here means the pager never
            // takes a gesture away from its children, so they keep getting touches while paging is
            // off.
            if (this.pagingEnabled && getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0)) {
                return super.onInterceptTouchEvent(event);
            }else
                return false;
        } catch (Exception e) {
            return false;
        }
    }
}
