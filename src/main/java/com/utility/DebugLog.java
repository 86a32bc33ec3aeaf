/*
 * Writes debug and error messages to Logcat under one tag.
 */
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void logd(String message) {
        // A null message is logged as the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(Object message) {
        // A Throwable is also passed as the cause, so its stack trace is logged too.
        if (message instanceof Throwable) {
            Log.e(TAG, String.valueOf(message), (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
