package com.brinera.daily.weather.forecast.weather;

import com.brinera.daily.weather.forecast.weather.listeners.hourly.HourlyWeatherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are told through HourlyWeatherListener.
 */
public class HourlyWeatherLoader {
    /**
     * Static, so the list lives as long as the process; a screen must unregister or it stays here.
     */
    static final List<HourlyWeatherListener> listeners = new ArrayList<>();

    /**
     * A listener already present (by equals) is not added twice, so it is told once.
     */
    public static void register(HourlyWeatherListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(HourlyWeatherListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the screens and the forecast pages that the time format changed.
     */
    public static void notifyTimeFormatChanged() {
        // Loops over a copy, so a listener may unregister during its callback.
        for (HourlyWeatherListener listener : new ArrayList<>(listeners)) {
            listener.onTimeFormatChanged();
        }
        // Runs after the screens, so the pages are told last.
        AppConstants.dateTimeFormatListeners.refreshTimeFormat();
    }
}
