package com.brinera.daily.weather.forecast.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One geocode result: its full address and its named parts.
 */
public class AddressLocation implements Serializable
{

    /**
     * Public and read directly; it starts as an empty list.
     */
    public ArrayList<Components> address_components = new ArrayList<>();

    /**
     * The one-line address; null when the result carried none.
     */
    private String formatted_address;

    public String getFormatted_address()
    {
        return formatted_address;
    }
}
