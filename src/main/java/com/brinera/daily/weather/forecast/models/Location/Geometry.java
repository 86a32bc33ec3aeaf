package com.brinera.daily.weather.forecast.models.Location;

import java.io.Serializable;

/**
 * The position part of a saved place (geocode "geometry").
 */
public class Geometry implements Serializable
{

    /**
     * Named like the geocode key, so Gson fills it from "location".
     */
    private Location location;

    public Geometry(Location location)
    {
        this.location = location;
    }

    public Location getLocation()
    {
        return location;
    }
}
