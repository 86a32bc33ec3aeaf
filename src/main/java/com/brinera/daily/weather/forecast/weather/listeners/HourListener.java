package com.brinera.daily.weather.forecast.weather.listeners;

import android.view.View;

/**
 * Told when the hourly strip is touched, so that the pager around it leaves the swipe to it.
 */
public interface HourListener {
    /**
     * position is the index of the touched row of the strip.
     */
    void onItemTouched(View view, int position);
}
