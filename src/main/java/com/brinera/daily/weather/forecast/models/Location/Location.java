package com.brinera.daily.weather.forecast.models.Location;

import java.io.Serializable;

/**
 * Latitude and longitude of a saved place (geocode "geometry.location").
 */
public class Location implements Serializable
{

    /**
     * Degrees, named like the geocode "lat" and "lng" keys so Gson fills them by name.
     */
    private double lat;

    private double lng;

    public Location(double lat, double lng)
    {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat()
    {
        return lat;
    }

    public double getLng()
    {
        return lng;
    }
}
