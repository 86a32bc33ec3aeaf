package com.brinera.daily.weather.forecast.weather.listeners.current;

import android.content.Context;

/**
 * A screen that shows the current conditions: told when the wind unit changes.
 */
public interface CurrentWeatherListener {
    /**
     * SummaryFragment.refresh calls this on every registered screen.
     */
    void onWindSpeedUnitChanged();

    Context getActivityContext();
}
