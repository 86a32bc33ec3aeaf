package com.brinera.daily.weather.forecast.weather.listeners;

import android.view.View;

/**
 * Told when a row of a list is tapped or long-pressed.
 */
public interface ItemClickListener {
    /**
     * position is the row's index; isLongClick tells a long press from a tap.
     */
    void onItemClick(View view, int position, boolean isLongClick);
}
