/*
 * Holds one address component: long and short name strings plus a list of type strings.
 */
package com.brinera.daily.weather.forecast.models.CurrentLocation;

import java.util.ArrayList;

public class Components
{

    public String long_name = "";

    public String short_name = "";

    public ArrayList<String> types = new ArrayList<>();

}
