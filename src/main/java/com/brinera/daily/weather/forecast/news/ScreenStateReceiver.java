/*
 * Reacts to the screen turning on by starting GetDataService, which fetches weather and shows the
 * news dialog, but only when WeatherNewsPolicy allows it and overlay permission is granted. Other
 * broadcast actions are logged and ignored.
 */
package com.brinera.daily.weather.forecast.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class ScreenStateReceiver extends BroadcastReceiver
{



    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        DebugLog.loge("action: " + action);
        // action is null-checked first, and only ACTION_SCREEN_ON leads on to tryShowWeatherNews.
        if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
            tryShowWeatherNews(context);
        }
    }

    public void tryShowWeatherNews(final Context context) {
        DebugLog.loge("can Show Weather News: " + WeatherNewsPolicy.canShowWeatherNews(context));
        // Both the policy check and the overlay-permission check must pass; otherwise nothing is
        // started.
        if (WeatherNewsPolicy.canShowWeatherNews(context) && RuntimePermissions.checkOverlayPermission(context)) {
            try {
                Intent intent = new Intent(context, GetDataService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Exceptions from startService are printed here rather than thrown out of the
                // receiver.
                context.startService(intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


}
