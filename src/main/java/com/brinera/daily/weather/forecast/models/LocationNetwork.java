package com.brinera.daily.weather.forecast.models;

/**
 * The place that the IP lookup gives for this device.
 */
public class LocationNetwork
{

    /**
     * There are no setters; the fields are only ever filled directly, as from the lookup's reply.
     */
    private String city;

    private String country;

    /**
     * Degrees, as the lookup gives them.
     */
    private double latitude;

    private double longitude;

    public String getCity()
    {
        return city;
    }

    public String getCountry()
    {
        return country;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
