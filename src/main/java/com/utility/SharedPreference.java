package com.utility;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreference {

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
