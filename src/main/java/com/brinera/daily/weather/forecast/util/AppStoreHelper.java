package com.brinera.daily.weather.forecast.util;

import android.content.Context;

import com.brinera.daily.weather.forecast.database.PreferenceHelper;

public class AppStoreHelper {
    public static final String KEY_MORE_APPS = "KEY_MORE_APPS";

    /**
     * Keeps the "moreapp" list of the more-apps server, as its JSON text.
     */
    public static void saveMoreAppsInfo(Context context, String appsJson) {
        PreferenceHelper.saveStringSPR(KEY_MORE_APPS, appsJson, context);
    }
}
