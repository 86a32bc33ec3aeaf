/*
 * Reports whether the user allows this app's notifications, using the context given at
 * construction.
 */
package com.brinera.daily.weather.forecast.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationPermissionChecker {
    private Context context;

    public NotificationPermissionChecker(Context context) {
        this.context = context;
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
