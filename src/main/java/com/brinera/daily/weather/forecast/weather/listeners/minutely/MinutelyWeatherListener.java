package com.brinera.daily.weather.forecast.weather.listeners.minutely;

/**
 * Told when the precipitation unit or the pressure unit changes.
 */
public interface MinutelyWeatherListener {
    /**
     * DetailFragment calls this one, AlertsFragment calls onPressureUnitChanged.
     */
    void onPrecipitationUnitChanged();

    void onPressureUnitChanged();
}
