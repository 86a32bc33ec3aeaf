package com.brinera.daily.weather.forecast.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps the list of address results returned for a location lookup.
 */
public class CurrentLocation implements Serializable
{

    /**
     * Null until read from JSON or set; callers should check before iterating.
     */
    ArrayList<AddressLocation> results;

    public ArrayList<AddressLocation> getResults()
    {
        return results;
    }

    public void setResults(ArrayList<AddressLocation> results)
    {
        this.results = results;
    }
}
