package com.brinera.daily.weather.forecast.weather.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home pager's indicator: one circle per page, the current page's filled, and the pager's page
 * changes handed on to the listener set on it.
 */
public class CirclePageIndicator extends CirclePageIndicatorLockScreen {
    /**
     * Kept here as well, since the parent's field is private.
     */
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Stored before the parent call, so it is set even if drawing starts at once.
        this.viewPager = viewPager;
        super.setViewPager(viewPager);
    }

    /**
     * Set, not added, so a pager set up again does not tell an old listener too.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // setViewPager must come first; with no pager this throws. Listeners added with
        // addOnPageChangeListener, such as the redraw one, stay.
        viewPager.setOnPageChangeListener(listener);
    }
}
