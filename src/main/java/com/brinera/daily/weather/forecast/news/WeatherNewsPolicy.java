package com.brinera.daily.weather.forecast.news;

import android.content.Context;

import com.brinera.daily.weather.forecast.models.Event;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The weather news switch. It is on until the user (or the overlay prompt) turns it off.
 */
public class WeatherNewsPolicy {
    private static final String KEY_WEATHER_NEWS_ENABLED = "KEY_WEATHER_NEWS_ENABLED";
    private static final String KEY_WEATHER_NEWS_SHOWN_DAY = "KEY_WEATHER_NEWS_SHOWN_DAY";

    public static boolean isNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_WEATHER_NEWS_ENABLED, true);
    }

    /**
     * The daily weather news shows once a day, while the switch is on.
     */
    public static boolean canShowWeatherNews(Context context) {
        // A day that was never stored never matches today, so the news can show on first use.
        return isNewsEnabled(context)
                && !today().equals(SharedPreference.getString(context, KEY_WEATHER_NEWS_SHOWN_DAY, ""));
    }

    static void markShownToday(Context context) {
        SharedPreference.setString(context, KEY_WEATHER_NEWS_SHOWN_DAY, today());
    }

    /**
     * Local date as yyyy-MM-dd with Locale.US digits, so stored and fresh values compare as plain
     * strings. A new day starts at local midnight.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Saves the switch and tells the subscribers (the drawer's news toggle) that it changed.
     */
    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, KEY_WEATHER_NEWS_ENABLED, enabled);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }
}
