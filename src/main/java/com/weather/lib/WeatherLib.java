package com.weather.lib;

import android.content.Context;

/**
 * Start-up hook of the weather library; it has nothing to set up.
 */
public class WeatherLib {
    /**
     * Does nothing, so callers may call it any number of times.
     */
    public static void init(Context context) {
    }
}
