/*
 * Enumerates precipitation units, each carrying a unit string equal to its constant name. getList
 * walks values() in declaration order (mm, then in) and asks WeatherUtils for each display label,
 * so index i in the list matches ordinal i.
 */
package com.brinera.daily.weather.forecast.models;

import android.content.Context;

import com.brinera.daily.weather.forecast.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation
{

    mm("mm"), in("in");
    protected String value;

    public String getValue()
    {
        return value;
    }

    Precipitation(String value)
    {
        this.value = value;
    }

    public static List<String> getList(Context context)
    {
        List<String> list = new ArrayList<>();
        for (Precipitation unit : Precipitation.values())
        {
            list.add(WeatherUtils.getPrecipitationLabel(context, unit));
        }
        return list;
    }
}
