package com.brinera.daily.weather.forecast.models;

import android.content.Context;

import com.brinera.daily.weather.forecast.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumerates pressure units, each carrying a unit string equal to its constant name. getList walks
 * values() in declaration order and asks WeatherUtils for each label, giving mmHg at index 0
 * through mbar at index 3.
 */
public enum Pressure
{

    mmHg("mmHg"), inHg("inHg"), hPa("hPa"), mbar("mbar");
    protected String value;

    public String getValue()
    {
        return value;
    }

    Pressure(String value)
    {
        this.value = value;
    }

    public static List<String> getList(Context context)
    {
        List<String> list = new ArrayList<>();
        for (Pressure unit : Pressure.values())
        {
            list.add(WeatherUtils.getPressureLabel(context, unit));
        }
        return list;
    }
}
