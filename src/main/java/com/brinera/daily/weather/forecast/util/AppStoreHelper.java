package com.brinera.daily.weather.forecast.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.utility.DebugLog;

import org.json.JSONArray;

public class AppStoreHelper {
    public static final String KEY_MORE_APPS = "KEY_MORE_APPS";

    /**
     * Keeps the "moreapp" list of the more-apps server, as its JSON text.
     */
    public static void saveMoreAppsInfo(Context context, String appsJson) {
        PreferenceHelper.saveStringSPR(KEY_MORE_APPS, appsJson, context);
    }

    /**
     * Opens this app's page in the store, where it can be rated.
     */
    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /**
     * Shares this app's store link through the system chooser.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.lbl_share));
        // Required when the context is not an activity, e.g. the application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Opens the store page of the pro version (this app's package with ".pro").
     */
    public static void openProVersion(Context context) {
        openStorePage(context, context.getPackageName() + ".pro");
    }

    /**
     * Opens the store page of the first app that the more-apps server listed, or this app's page
     * while no list has been saved.
     */
    public static void openMoreApps(Context context) {
        String packageName = context.getPackageName();
        try {
            String appsJson = PreferenceHelper.getStringKey(KEY_MORE_APPS, context);
            if (appsJson != null) {
                JSONArray apps = new JSONArray(appsJson);
                if (apps.length() > 0) {
                    packageName = apps.getJSONObject(0).getString("package");
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        openStorePage(context, packageName);
    }

    private static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
