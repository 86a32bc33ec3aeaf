/*
 * Keeps a per-instance list of PageScrollListener objects, skipping any already present by equals,
 * and passes each onTimeTick call on to all of them in the order they registered.
 */
package com.brinera.daily.weather.forecast.weather;

import com.brinera.daily.weather.forecast.weather.listeners.scroll.PageScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast pages that show a clock, told through PageScrollListener each minute.
 */
public class TimeTickHandler {
    private final List<PageScrollListener> listeners = new ArrayList<>();

    public void register(PageScrollListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(PageScrollListener listener) {
        listeners.remove(listener);
    }

    public void onTimeTick() {
        // Looping over a copy lets a listener unregister itself during the callback.
        for (PageScrollListener listener : new ArrayList<>(listeners)) {
            listener.onTimeTick();
        }
    }
}
