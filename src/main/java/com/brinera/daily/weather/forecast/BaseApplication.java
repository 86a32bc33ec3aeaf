/*
 * Application subclass that publishes itself as a static instance, registers the clock-tick and
 * screen-on receivers when the process starts, and owns a single Volley request queue that is
 * built lazily with a disk cache under the app cache directory. It also keeps a static flag for
 * whether an activity is in front, which activityResumed and activityPaused set and clear. Those
 * calls must come in pairs for the flag to stay right.
 */
package com.brinera.daily.weather.forecast;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.brinera.daily.weather.forecast.news.ScreenStateReceiver;
import com.brinera.daily.weather.forecast.receiver.ClockReceiver;

import java.io.File;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static boolean activityVisible;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        // The widgets' clocks are redrawn each minute while the app's process runs.
        registerReceiver(new ClockReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
        // The weather news pop-up comes when the screen turns on while the app's process runs.
        registerReceiver(new ScreenStateReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created and started on first use; later calls return the same queue.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets a caller cancel pending requests of one kind with
        // RequestQueue.cancelAll(tag).
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
