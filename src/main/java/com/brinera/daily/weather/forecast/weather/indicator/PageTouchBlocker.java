package com.brinera.daily.weather.forecast.weather.indicator;

/**
 * Told by the lock screen pages when the overlay is unlocked, and when a control inside a page is
 * touched that the swipe layout or the pager around it must not take the gesture from.
 */
public interface PageTouchBlocker {
    void onUnlocked();

    /**
     * The bar's drag must not turn into a page swipe.
     */
    void onUnlockBarTouched();

    void onHourListTouched();
}
