package com.brinera.daily.weather.forecast.weather.listeners.hourly;

/**
 * Told when the time format (12/24 h) or the date format changes, so that times and dates are
 * shown again in it.
 */
public interface HourlyWeatherListener {
    void onTimeFormatChanged();

    /**
     * Empty by default, so only screens showing dates need override it.
     */
    default void onDateFormatChanged() {
    }
}
