/*
 * Keeps a list of DailyWeatherListener objects and, on refresh, calls onTemperatureUnitChanged on
 * each in the order they registered. register skips a listener the list already contains, so each
 * is told once per refresh.
 */
package com.brinera.daily.weather.forecast.weather.fragments.hourly;

import com.brinera.daily.weather.forecast.weather.listeners.daily.DailyWeatherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast pages that show what a setting changes, told through DailyWeatherListener when it changes.
 */
public class HourListFragment {
    private final List<DailyWeatherListener> listeners = new ArrayList<>();

    public void register(DailyWeatherListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(DailyWeatherListener listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        // Loops over a copy, so a listener that registers or unregisters inside its callback
        // changes the list without breaking this loop.
        for (DailyWeatherListener listener : new ArrayList<>(listeners)) {
            listener.onTemperatureUnitChanged();
        }
    }
}
