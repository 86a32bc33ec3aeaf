package com.brinera.daily.weather.forecast.weather.listeners.scroll;

/**
 * Told when the shown clock must be drawn again (a minute passed).
 */
public interface PageScrollListener {
    /**
     * TimeTickHandler.onTimeTick calls this on every registered page.
     */
    void onTimeTick();
}
