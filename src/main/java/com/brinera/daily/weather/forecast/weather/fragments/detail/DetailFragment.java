/*
 * Keeps a per-instance list of MinutelyWeatherListener objects; refresh calls
 * onPrecipitationUnitChanged on each one.
 */
package com.brinera.daily.weather.forecast.weather.fragments.detail;

import com.brinera.daily.weather.forecast.weather.listeners.minutely.MinutelyWeatherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast pages that show what a setting changes, told through MinutelyWeatherListener when it changes.
 */
public class DetailFragment {
    private final List<MinutelyWeatherListener> listeners = new ArrayList<>();

    /**
     * Duplicates are judged by equals, so a listener registered twice is still told only once.
     */
    public void register(MinutelyWeatherListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(MinutelyWeatherListener listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        // Iterating a copy lets a listener unregister inside the callback, and registration order
        // is kept.
        for (MinutelyWeatherListener listener : new ArrayList<>(listeners)) {
            listener.onPrecipitationUnitChanged();
        }
    }
}
