/*
 * Keeps a per-instance list of HourlyWeatherListener objects without duplicates and offers one
 * relay per event: refreshDateFormat calls onDateFormatChanged and refreshTimeFormat calls
 * onTimeFormatChanged on every listener.
 */
package com.brinera.daily.weather.forecast.weather.fragments.daily;

import com.brinera.daily.weather.forecast.weather.listeners.hourly.HourlyWeatherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast pages that show what a setting changes, told through HourlyWeatherListener when it changes.
 */
public class DayListFragment {
    private final List<HourlyWeatherListener> listeners = new ArrayList<>();

    public void register(HourlyWeatherListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(HourlyWeatherListener listener) {
        listeners.remove(listener);
    }

    public void refreshDateFormat() {
        // Each relay loops over a copy, so a listener can unregister during its callback without
        // breaking the loop.
        for (HourlyWeatherListener listener : new ArrayList<>(listeners)) {
            listener.onDateFormatChanged();
        }
    }

    public void refreshTimeFormat() {
        for (HourlyWeatherListener listener : new ArrayList<>(listeners)) {
            listener.onTimeFormatChanged();
        }
    }
}
