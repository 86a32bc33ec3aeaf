/*
 * Enumerates wind speed units, each carrying a unit string equal to its constant name. getList
 * walks values() in declaration order and asks WeatherUtils for each label, giving Mph at index 0
 * through Fts at index 4.
 */
package com.brinera.daily.weather.forecast.models;

import android.content.Context;

import com.brinera.daily.weather.forecast.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed
{

    Mph("Mph"), Kmh("Kmh"), Ms("Ms"), Knot("Knot"), Fts("Fts");
    protected String value;

    public String getValue()
    {
        return value;
    }

    WindSpeed(String value)
    {
        this.value = value;
    }

    public static List<String> getList(Context context)
    {
        List<String> list = new ArrayList<>();
        for (WindSpeed unit : WindSpeed.values())
        {
            list.add(WeatherUtils.getWindSpeedLabel(context, unit));
        }
        return list;
    }
}
