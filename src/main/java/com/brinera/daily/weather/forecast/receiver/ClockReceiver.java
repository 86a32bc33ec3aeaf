/*
 * Refreshes every app widget through WeatherUtils.updateAllWidgets on each broadcast it receives,
 * logging the event as a tick.
 */
package com.brinera.daily.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICK");
        WeatherUtils.updateAllWidgets(context);
    }
}
