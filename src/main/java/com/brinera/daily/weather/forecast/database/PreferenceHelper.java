/*
 * Typed access to the app's default shared preferences. Each getter reads with a fixed default,
 * and each setter writes with apply, which updates memory at once and disk later, so a read right
 * after a write in the same process already sees the new value. Objects are stored through Gson as
 * JSON strings, so a reader must pass a type that fits what the writer stored.
 */
package com.brinera.daily.weather.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class PreferenceHelper {
    private static final String KEY_API_KEY_FIND_LOCATION = "KEY_API_KEY_FIND_LOCATION";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";
    private static final String KEY_FIRT_SETTINGS = "KEY_FIRT_SETTINGS";
    private static final String KEY_CURRENT_LOCATION = "KEY_CURRENT_LOCATION";
    private static final String KEY_LOCK_SCREEN = "KEY_LOCK_SCREEN";

    private static SharedPreferences preferences(Context context) {
        // Every key here lives in the one default preferences file of the package.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getApiKeyFindLocation(Context context) {
        // An empty string, not null, when nothing was saved.
        return preferences(context).getString(KEY_API_KEY_FIND_LOCATION, "");
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        preferences(context).edit().putString(KEY_API_KEY_FIND_LOCATION, apiKey).apply();
    }

    public static void saveStringSPR(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getStringKey(String key, Context context) {
        // Null, not empty, when unset, unlike the fixed-key string getters.
        return preferences(context).getString(key, null);
    }

    /**
     * Unset keys read false, except KEY_FIRT_SETTINGS (the GPS dialog shows on the first start)
     * and KEY_CURRENT_LOCATION (the first lookup of the current place needs it), which read true.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        boolean defaultValue = KEY_FIRT_SETTINGS.equals(key) || KEY_CURRENT_LOCATION.equals(key);
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isLockScreenEnable(Context context) {
        // With nothing saved this reads false, so the lock screen is off until it is turned on.
        return getBooleanSPR(KEY_LOCK_SCREEN, context);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        // Unset ints read 0.
        return preferences(context).getInt(key, 0);
    }

    public static String getRadarType(Context context) {
        return preferences(context).getString(KEY_RADAR_TYPE, "");
    }

    public static void setRadarType(Context context, String radarType) {
        preferences(context).edit().putString(KEY_RADAR_TYPE, radarType).apply();
    }

    /**
     * Keeps an object as its JSON text.
     */
    public static void saveObjectSPR(Object object, String key, Context context) {
        // The object is serialized now, so changes made to it later are not stored.
        preferences(context).edit().putString(key, new Gson().toJson(object)).apply();
    }

    /**
     * The object kept under the key, or null when there is none.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = preferences(context).getString(key, null);
        // JSON that doesn't fit the type makes Gson throw JsonSyntaxException, which reaches the
        // caller.
        return json == null ? null : new Gson().fromJson(json, type);
    }
}
