package com.brinera.daily.weather.forecast.weather.listeners;

import android.view.View;

/**
 * Told when a view of a weather page is tapped.
 */
public interface ClickCallback {
    /**
     * The tapped view is passed, so one callback can serve several views.
     */
    void onItemClicked(View view, boolean flag);
}
