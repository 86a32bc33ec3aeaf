package com.brinera.daily.weather.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    private static final String KEY_API_KEY_FIND_LOCATION = "KEY_API_KEY_FIND_LOCATION";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getApiKeyFindLocation(Context context) {
        return preferences(context).getString(KEY_API_KEY_FIND_LOCATION, "");
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        preferences(context).edit().putString(KEY_API_KEY_FIND_LOCATION, apiKey).apply();
    }

    public static void saveStringSPR(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getStringKey(String key, Context context) {
        return preferences(context).getString(key, null);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        return preferences(context).getInt(key, 0);
    }
}
