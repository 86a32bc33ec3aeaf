package com.brinera.daily.weather.forecast.weather.listeners.alerts;

/**
 * Told when the background setting changes, so that the background is set again.
 */
public interface AlertWeatherListener {
    /**
     * GraphFragment.refresh calls this on every registered page.
     */
    void onBackgroundChanged();
}
