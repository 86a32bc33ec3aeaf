package com.brinera.daily.weather.forecast.weather.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets a second click within a second of the last one pass unheard, so a
 * double tap acts once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Starts one interval back, so the very first click always passes, even right after boot.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    /**
     * final, so a subclass cannot get round the interval.
     */
    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Clicks at 5000, 5600, 6100 ms: 5600 is dropped and 6100 passes; dropped clicks do not
        // restart the wait.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
