package com.brinera.daily.weather.forecast.news;

import android.content.Context;

import com.brinera.daily.weather.forecast.models.Event;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

/**
 * The weather news switch. It is on until the user (or the overlay prompt) turns it off.
 */
public class WeatherNewsPolicy {
    private static final String KEY_WEATHER_NEWS_ENABLED = "KEY_WEATHER_NEWS_ENABLED";

    public static boolean isNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_WEATHER_NEWS_ENABLED, true);
    }

    /**
     * Saves the switch and tells the subscribers (the drawer's news toggle) that it changed.
     */
    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, KEY_WEATHER_NEWS_ENABLED, enabled);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }
}
