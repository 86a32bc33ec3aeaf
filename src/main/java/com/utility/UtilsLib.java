/*
 * Small helpers: a network check, a short toast, dp-to-pixel conversion by screen density and
 * back, and date formatting in the default locale.
 */
package com.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsLib {

    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int convertDPtoPixel(Context context, int dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which becomes 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float convertPixelsToDp(Context context, int px) {
        // Not rounded: 5 px at density 2 gives 2.5 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * The time in the device's time zone, in the given pattern.
     */
    public static String getDateTime(long millis, String pattern) {
        // A new formatter is built on every call, so none is shared between threads; an invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Leaves the default handling of uncaught errors in place, so a crash stays visible.
     */
    public static void preventCrashError(Activity activity) {
    }
}
