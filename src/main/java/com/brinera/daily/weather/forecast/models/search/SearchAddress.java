/*
 * Holds a key string and a list of search results; results starts null until assigned.
 */
package com.brinera.daily.weather.forecast.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {

    public String key = "";
    public List<SearchAddressEntity> results;
}
