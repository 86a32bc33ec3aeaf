/*
 * Schedules and cancels two kinds of repeating alarms. The daily notification uses one alarm per
 * hour in DAILY_HOURS, each starting AlarmService with its hour as the "HOUR_OF_DAY" extra. The
 * ongoing notification uses a single half-hourly broadcast to AlarmOngoingNotification, plus one
 * broadcast sent at once. Each cancel method works by rebuilding the PendingIntent exactly as its
 * schedule method built it, so the two must stay in step.
 */
package com.brinera.daily.weather.forecast.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.brinera.daily.weather.forecast.receiver.AlarmOngoingNotification;
import com.brinera.daily.weather.forecast.service.AlarmService;

import java.util.Calendar;

public class AlarmScheduler {

    /**
     * Hours of the day at which AlarmService posts the daily weather notification.
     */
    private static final int[] DAILY_HOURS = {7, 19};

    public static void scheduleDailyNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int hour : DAILY_HOURS) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // If the hour is now or already past today, the first alarm moves to tomorrow; at
            // 20:30, both 7:00 and 19:00 start the next day, while at 06:00 both start today.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Because each hour has its own request code, scheduling again replaces that hour's
            // alarm and does not add a second one.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, dailyIntent(context, hour));
        }
    }

    public static void cancelDailyNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int hour : DAILY_HOURS) {
            // The alarm manager finds the scheduled alarm because dailyIntent rebuilds the same
            // service intent with the same request code for that hour.
            alarmManager.cancel(dailyIntent(context, hour));
        }
    }

    /**
     * Shows the ongoing notification now and refreshes it every half hour through
     * AlarmOngoingNotification, which starts NotificationService while the setting is on.
     */
    public static void startOngoingNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first repeat is half an hour away because the broadcast below already refreshes it
        // now.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, ongoingIntent(context));
        context.sendBroadcast(new Intent(context, AlarmOngoingNotification.class));
    }

    public static void stopOngoingNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(ongoingIntent(context));
        // Cancelling the alarm only stops further refreshes, so the notification with id 1122 is
        // also removed here.
        NotificationManagerCompat.from(context).cancel(1122);
    }

    private static PendingIntent dailyIntent(Context context, int hour) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        // One request code per hour, so each hour keeps its own alarm.
        return PendingIntent.getService(context, hour, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent ongoingIntent(Context context) {
        Intent intent = new Intent(context, AlarmOngoingNotification.class);
        // Request code 0 and the same intent make this the one ongoing alarm, both for
        // setRepeating and for cancel.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
