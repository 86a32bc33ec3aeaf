package com.brinera.daily.weather.forecast.weather.listeners.daily;

/**
 * Told when the temperature unit changes, so that temperatures are shown again in it.
 */
public interface DailyWeatherListener {
    /**
     * HourListFragment.refresh calls this on every registered listener.
     */
    void onTemperatureUnitChanged();
}
