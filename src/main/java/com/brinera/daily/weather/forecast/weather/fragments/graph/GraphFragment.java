/*
 * Keeps a list of AlertWeatherListener objects and, on refresh, calls onBackgroundChanged on each
 * in the order they registered. register skips a listener the list already contains, so each is
 * called at most once per refresh.
 */
package com.brinera.daily.weather.forecast.weather.fragments.graph;

import com.brinera.daily.weather.forecast.weather.listeners.alerts.AlertWeatherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast pages that show what a setting changes, told through AlertWeatherListener when it changes.
 */
public class GraphFragment {
    private final List<AlertWeatherListener> listeners = new ArrayList<>();

    public void register(AlertWeatherListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(AlertWeatherListener listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        // Loops over a copy, so a listener that registers or unregisters inside its callback
        // changes the list without breaking this loop.
        for (AlertWeatherListener listener : new ArrayList<>(listeners)) {
            listener.onBackgroundChanged();
        }
    }
}
