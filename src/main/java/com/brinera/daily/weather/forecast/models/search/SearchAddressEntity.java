/*
 * One search result: address and country names, with latitude and longitude that default to 0.
 */
package com.brinera.daily.weather.forecast.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable
{
    public String address_name = "";

    public String country_name = "";

    public double latitude = 0;

    public double longitude = 0;
}
