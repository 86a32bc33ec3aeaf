package com.brinera.daily.weather.forecast.widgets.hourly;

/**
 * One row of a widget list: an hour (temp) or a day (tempMin, tempMax); temperatures in °F, time in ms.
 */
public class HourlyForecastItem {
    public String icon;
    public long time;
    /**
     * Public fields left unset stay 0, so 0 cannot stand for missing.
     */
    public double temperature;
    public double temp;
    public double tempMin;
    public double tempMax;
}
