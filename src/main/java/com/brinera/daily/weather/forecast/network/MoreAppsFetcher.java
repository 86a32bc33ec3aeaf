/*
 * Downloads the list of other apps through HttpRequester.requestWithContext, acting as its own
 * callback, and stores the moreapp string field of the JSON reply through AppStoreHelper. A null
 * context makes both the fetch and the result handling do nothing. Requests are not cancelled by
 * tag, so repeated fetches can each deliver and save a result.
 */
package com.brinera.daily.weather.forecast.network;

import android.content.Context;

import com.brinera.daily.weather.forecast.util.AppStoreHelper;
import com.utility.DebugLog;

import org.json.JSONObject;

public class MoreAppsFetcher implements ResponseCallback {
    private Context context;

    public MoreAppsFetcher(Context context) {
        this.context = context;
    }

    public void fetchMoreApps() {
        if (context == null)
            return;

        new HttpRequester().requestWithContext(
                context,
               "http://apps.example/moreapp.php?app_id=com.brinera.daily.weather.forecast",
                "com.brinera.daily.weather.forecastMORE_APPS_API",
                false,
                this);
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {
        if (context == null)
            return;
        if (isSuccess) {
            try {
                // A malformed body or a missing moreapp field throws into the catch, so nothing is
                // saved for that reply and the error is only logged.
                JSONObject obj = new JSONObject(String.valueOf(data));
                String appsList = obj.getString("moreapp");
                DebugLog.loge(appsList);
                AppStoreHelper.saveMoreAppsInfo(context, appsList);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            DebugLog.loge(data);
        }
    }
}
