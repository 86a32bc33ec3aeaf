/*
 * Keeps a list of CurrentWeatherListener objects and, on refresh, calls onWindSpeedUnitChanged on
 * each in the order they registered. register skips a listener the list already contains, so none
 * is told twice in one refresh.
 */
package com.brinera.daily.weather.forecast.weather.fragments.summary;

import com.brinera.daily.weather.forecast.weather.listeners.current.CurrentWeatherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast pages that show what a setting changes, told through CurrentWeatherListener when it changes.
 */
public class SummaryFragment {
    private final List<CurrentWeatherListener> listeners = new ArrayList<>();

    public void register(CurrentWeatherListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(CurrentWeatherListener listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        // Loops over a copy, so a listener that registers or unregisters inside its callback
        // changes the list without breaking this loop.
        for (CurrentWeatherListener listener : new ArrayList<>(listeners)) {
            listener.onWindSpeedUnitChanged();
        }
    }
}
