/*
 * Finds the device's location from its IP address in two network phases: get an API key through
 * the proxy when none is stored, save it in preferences, then call the lookup service with that
 * key. Volatile flags track progress: busy covers either phase, and keyReady and addressReady mark
 * whether each phase has finished. Each phase posts a 10 second timeout on the Handler; a result
 * removes both pending timeouts, while a timeout cancels the tagged request and reports failure.
 * Every failure path reports code -101 with the same message and requestType CURRENT_LOCATION_IP.
 */
package com.brinera.daily.weather.forecast.network;

import android.content.Context;
import android.os.Handler;

import com.brinera.daily.weather.forecast.BaseApplication;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFetcher {
    private Handler timeoutHandler;
    private WeatherListener listener;
    /**
     * Set while a key fetch is pending and cleared on its result or its timeout, so detectLocation
     * does not start a second key fetch meanwhile.
     */
    private boolean keyRequested = false;
    private WeatherRequestType requestType = WeatherRequestType.CURRENT_LOCATION_IP;
    private volatile boolean busy = false;
    private volatile boolean keyReady = true;
    private volatile boolean addressReady = true;
    /**
     * Shared by both phases: 10 * 1000 = 10000 ms.
     */
    private static int timeoutMillis = 10 * 1000;

    public LocationFetcher(WeatherListener listener) {
        this.listener = listener;
        // new Handler() binds to the Looper of the constructing thread, so the object must be
        // built on a thread that has one, and the timeout tasks run there.
        timeoutHandler = new Handler();
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * A null context returns without any listener call. With no stored key the call only starts a
     * key fetch, and that fetch calls this method again after saving a key.
     */
    public void detectLocation(final Context context) {
        if (context == null) 
            return;

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        if (apiKey.isEmpty() && !keyRequested) { 
            fetchApiKey(context);
            return;
        }

        DebugLog.loge("getAddressFromNetwork");
        addressReady = false;
        busy = true;
        new HttpRequester().requestWithContext(context,
                UrlBuilder.buildIpLookupUrl(apiKey),
                "GET_ADDRESS_FROM_NETWORK", 
                true,
                new ResponseCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        busy = false;
                        addressReady = true;
                        // Both timeouts are removed so the pending one cannot report a second
                        // failure after this result.
                        timeoutHandler.removeCallbacks(addressTimeoutTask);
                        timeoutHandler.removeCallbacks(keyTimeoutTask);
                        if (isSuccess) {
                            String addressJson = String.valueOf(data);
                          
                            // A success body counts only if it contains the text country_code; any
                            // other body falls through to the error report.
                            if (addressJson.contains("country_code")) {
                                listener.onWeatherSuccess(requestType, String.valueOf(data), "");
                                return;
                            }
                        }
                        if (listener != null) {
                            listener.onWeatherError(requestType, -101, "Detect current location failed.");
                        }
                    }
                });

        try {
            // Removing both tasks before posting keeps at most one timeout pending for this
            // object.
            timeoutHandler.removeCallbacks(addressTimeoutTask);
            timeoutHandler.removeCallbacks(keyTimeoutTask);
            timeoutHandler.postDelayed(addressTimeoutTask, timeoutMillis);
        } catch (Exception e) {
        }
    }

    private void fetchApiKey(final Context context) {
        // Set before the request goes out, so a detectLocation call made meanwhile does not queue
        // another key fetch.
        keyRequested = true;
        keyReady = false;
        busy = true;
        new HttpRequester().request(UrlBuilder.buildCurrentIpUrl(),
                "REQUEST_TAG_GET_KEY", 
                true,
                new ResponseCallback() {

                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        keyReady = true;
                        keyRequested = false;
                        timeoutHandler.removeCallbacks(addressTimeoutTask);
                        timeoutHandler.removeCallbacks(keyTimeoutTask);
                        if (isSuccess) {
                            String apiKey = String.valueOf(data);
                            DebugLog.loge("apiKey received");
                            // Besides empty text, this rejects text containing Volley class names
                            // or the word Exception, so error text is not stored as the key.
                            if (!apiKey.isEmpty() && !apiKey.contains("com.android.volley") && !apiKey.contains("Exception")) {        
                                // The key is written only when it differs from the stored one.
                                // Either way detectLocation runs again, reads the key back from
                                // preferences and goes on to the lookup; busy stays true across
                                // this hand-off.
                                if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                                    PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                                }
                                detectLocation(context);
                                return;
                            }
                            if (listener != null) {
                                busy = false;
                                listener.onWeatherError(requestType, -101, "Detect current location failed.");
                            }
                        } else {
                            busy = false;
                            if (listener != null) {
                                listener.onWeatherError(requestType, -101, "Detect current location failed.");
                            }
                        }
                    }
                });

        try {                                            
            timeoutHandler.removeCallbacks(addressTimeoutTask);
            timeoutHandler.removeCallbacks(keyTimeoutTask);                 
            timeoutHandler.postDelayed(keyTimeoutTask, timeoutMillis);
        } catch (Exception e) {
        }
    }

    /**
     * Runs after timeoutMillis. addressReady is false only while the lookup is outstanding, so a
     * task that runs after a result does nothing.
     */
    Runnable addressTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!addressReady) {
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                busy = false;
                if (listener != null)
                    listener.onWeatherError(requestType, -101, "Detect current location failed.");
            }
        }
    };

    Runnable keyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!keyReady) {
                DebugLog.loge("Cancel get API key");
                // Also clears keyRequested so a later detectLocation can start a fresh key fetch.
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                busy = false;
                keyRequested = false;
                if (listener != null)
                    listener.onWeatherError(requestType, -101, "Detect current location failed.");
            }
        }
    };

}
