/*
 * Data holder for one forecast day that Gson fills by field name, with getters only. Days come in
 * WeatherEntity.Daily's list, and WeatherNewsDialog reads the first day's temperatureMax and
 * temperatureMin as today's high and low.
 */
package com.brinera.daily.weather.forecast.models.weather;

import java.io.Serializable;

/**
 * One day of a forecast (Dark Sky "daily.data"; US units, Unix seconds).
 */
public class DataDay implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    private double precipIntensity;
    /**
     * Text, as in Currently; a numeric JSON value arrives as its digits.
     */
    private String precipProbability;
    private String precipType;
    private double temperatureMin;
    private double temperatureMax;
    /**
     * Only the top of the feels-like range is kept; there is no matching minimum field.
     */
    private double apparentTemperatureMax;
    /**
     * Sunrise and sunset are Unix seconds like time, so their difference is the daylight length,
     * e.g. 43200 is twelve hours.
     */
    private long sunriseTime;
    private long sunsetTime;
    /**
     * Also kept as text, so a numeric phase is read as its string form.
     */
    private String moonPhase;
    private double ozone;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getOzone() {
        return ozone;
    }

}
