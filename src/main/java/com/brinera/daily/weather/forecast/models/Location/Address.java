/*
 * Serializable saved location holding an id, formatted address text, a Geometry with coordinates,
 * country and city strings, and two boolean flags. Neither constructor sets geometry, so it stays
 * null until setGeometry is called, and callers reading coordinates must allow for that.
 */
package com.brinera.daily.weather.forecast.models.Location;

import java.io.Serializable;

public class Address implements Serializable
{

    /**
     * Stays 0 until setId is called; neither constructor assigns it.
     */
    private int id;


    private boolean isAdView = false;

    public boolean isCurrentAddress = false;

    public String country = "";

    public String city = "";
    private String formatted_address;

    private Geometry geometry;

    public Address()
    {
    }

    public int getId()
    {

        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Sets only the address text and the isAdView flag; getGeometry on such an instance returns
     * null until setGeometry is called.
     */
    public Address(String address, boolean isAdView)
    {
        this.formatted_address = address;
        this.isAdView = isAdView;
    }

    public boolean isAdView()
    {
        return isAdView;
    }

    public void setAdView(boolean adView)
    {
        isAdView = adView;
    }

    public String getFormatted_address()
    {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address)
    {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry()
    {
        return geometry;
    }

    public void setGeometry(Geometry geometry)
    {
        this.geometry = geometry;
    }


}
