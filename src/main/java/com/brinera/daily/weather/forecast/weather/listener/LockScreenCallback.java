package com.brinera.daily.weather.forecast.weather.listener;

/**
 * Told when the lock screen is turned on or off, with the name of the control that did it.
 */
public interface LockScreenCallback {
    /**
     * lockScreenOn is true when the lock screen was turned on.
     */
    void onLockScreenChanged(boolean lockScreenOn, String source);
}
