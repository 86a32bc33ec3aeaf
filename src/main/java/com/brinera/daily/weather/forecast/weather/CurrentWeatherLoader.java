package com.brinera.daily.weather.forecast.weather;

import com.brinera.daily.weather.forecast.weather.listeners.alerts.AlertWeatherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are told through AlertWeatherListener.
 */
public class CurrentWeatherLoader {
    static final List<AlertWeatherListener> listeners = new ArrayList<>();

    /**
     * Registering the same listener twice keeps one entry, so it is told once.
     */
    public static void register(AlertWeatherListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(AlertWeatherListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the screens and the forecast pages that the background setting changed.
     */
    public static void notifyBackgroundChanged() {
        // Iterates a copy so a listener may unregister itself during the callback. The forecast
        // pages refresh only after every screen is told.
        for (AlertWeatherListener listener : new ArrayList<>(listeners)) {
            listener.onBackgroundChanged();
        }
        AppConstants.backgroundListeners.refresh();
    }
}
