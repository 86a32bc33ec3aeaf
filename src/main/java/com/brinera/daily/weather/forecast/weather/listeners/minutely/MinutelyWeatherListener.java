package com.brinera.daily.weather.forecast.weather.listeners.minutely;

/**
 * Told when the precipitation unit (onEmptyData) or the pressure unit (onDataRefresh) changes.
 */
public interface MinutelyWeatherListener {
    void onEmptyData();

    void onDataRefresh();
}
