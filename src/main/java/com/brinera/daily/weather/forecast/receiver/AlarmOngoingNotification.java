/*
 * Starts NotificationService on each broadcast it receives, but only when the stored
 * KEY_NOTIFICATION_ONGOING flag is true. Any exception from the preference read or the service
 * start is logged and swallowed, so onReceive never throws.
 */
package com.brinera.daily.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.service.NotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            DebugLog.loge("");

            boolean isShowOngoingNotification = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
            if (isShowOngoingNotification) {
                Intent iService = new Intent(context, NotificationService.class);
                context.startService(iService);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
