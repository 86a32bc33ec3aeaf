package com.brinera.daily.weather.forecast.models.weather;

/**
 * One hour of a forecast (Dark Sky "hourly.data"; US units, Unix seconds): the fields of the
 * current conditions, and the ozone.
 */
public class DataHour extends Currently {
    /**
     * The one field that hours add to the fields of the current conditions.
     */
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
