package com.brinera.daily.weather.forecast.weather;

import com.brinera.daily.weather.forecast.weather.listeners.daily.DailyWeatherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are told through DailyWeatherListener.
 */
public class DailyWeatherLoader {
    static final List<DailyWeatherListener> listeners = new ArrayList<>();

    /**
     * Registering the same listener twice keeps one entry, so it is told once.
     */
    public static void register(DailyWeatherListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(DailyWeatherListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the screens and the forecast pages that the temperature unit changed.
     */
    public static void notifyTemperatureUnitChanged() {
        // Iterates a copy so a listener may unregister itself during the callback. The forecast
        // pages refresh only after every screen is told.
        for (DailyWeatherListener listener : new ArrayList<>(listeners)) {
            listener.onTemperatureUnitChanged();
        }
        AppConstants.temperatureUnitListeners.refresh();
    }
}
