/*
 * Fetches forecast and hourly data through HttpRequester and reports them to one WeatherListener.
 * Each kind runs on its own, with its own in-flight flag, request tag, Handler and 10 second
 * timeout task. A second call while one of the same kind is in flight is refused with error -101
 * rather than queued. Forecast requests are skipped when the last update is recent, with a 15 or
 * 30 minute window depending on the entry point, and a reply counts as success only if it contains
 * both timezone and hourly.
 */
package com.brinera.daily.weather.forecast.network;

import android.os.Handler;
import android.util.Log;

import com.brinera.daily.weather.forecast.BaseApplication;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.utility.DebugLog;

public class WeatherFetcher {

    private Handler timeoutHandler;
    private Handler hourlyTimeoutHandler;
    private WeatherListener listener;
    /**
     * Can be replaced through the second constructor. It also forms the request tag, so fetchers
     * with different types do not cancel each other's requests, while two fetchers with the same
     * type do.
     */
    private WeatherRequestType weatherRequestType = WeatherRequestType.WEATHER_REQUEST;
    private WeatherRequestType hourlyRequestType = WeatherRequestType.WEATHER_REQUEST_HOURLY;
    private boolean weatherLoading = false;
    private boolean hourlyLoading = false;
    /**
     * Read once per forecast request and handed back with that request's result.
     */
    private String extraInfo = "";

    public WeatherFetcher(WeatherListener listener) {
        this.listener = listener;
    }

    public WeatherFetcher(WeatherRequestType requestType, WeatherListener listener) {
        this.listener = listener;
        this.weatherRequestType = requestType;
    }

    public void setExtraInfo(String extraInfo){
        this.extraInfo = extraInfo;
    }
    /**
     * Sets the forecast in-flight flag directly; requestWeather refuses new requests, and the
     * timeout task reports failure, only while it is true.
     */
    public void setLoading(boolean loading){
        weatherLoading = loading;
    }
    /**
     * Runs 10 seconds after a forecast request is sent; if the flag is still set, it cancels the
     * tagged request and reports -101 with an empty message.
     */
    Runnable weatherTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (weatherLoading) {
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + weatherRequestType.toString());
                if (listener != null)
                    listener.onWeatherError(weatherRequestType, -101, "");
            }
        }
    };

    Runnable hourlyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (hourlyLoading) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyRequestType.toString());
                if (listener != null)
                    listener.onWeatherError(hourlyRequestType, -101, "");
            }
        }
    };

    public void getWeatherData(double latitude, double longitude, long updatedAt) {
        DebugLog.loge("getWeatherData");

        // The skip window is 1000*60*15 = 900000 ms. With updatedAt ten minutes ago the difference
        // is 600000, so no request is made and the listener gets -101; an updatedAt of 0 or less
        // always requests.
        if (updatedAt > 0 && System.currentTimeMillis() - updatedAt < (1000 * 60 * 15)) {
            Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: "
                    + "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherUtils.formatTime(updatedAt, "HH:mm:ss"));
            if (listener != null)
                listener.onWeatherError(weatherRequestType, -101, "");
        } else
            requestWeather(latitude, longitude);
    }

    public void getWeatherDataCached(double latitude, double longitude, long updatedAt) {
        // Same check with a 30 minute window, 1000*60*30 = 1800000 ms.
        if (updatedAt > 0 && System.currentTimeMillis() - updatedAt < (1000 * 60 * 30)) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: "
                    + "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherUtils.formatTime(updatedAt, "HH:mm:ss"));
            if (listener != null)
                listener.onWeatherError(weatherRequestType, -101, "");
        } else
            requestWeather(latitude, longitude);
    }

    private void requestWeather(double latitude, double longitude) {
        if (weatherLoading) {
            if (listener != null)
                listener.onWeatherError(weatherRequestType, -101, "");
            return;
        }
        weatherLoading = true;
        // Copied so that a setExtraInfo call made while the request is pending does not change
        // what its success or failure reports.
        final String requestExtraInfo = extraInfo;
        new HttpRequester().request(
                UrlBuilder.buildForecastUrl(latitude, longitude),
                "GET_WEATHER_DATA" + weatherRequestType.toString(),
                true,
                new ResponseCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        weatherLoading = false;
                        if (isSuccess) {
                            String response = String.valueOf(data);
                            // Both words must appear in the body; anything else, including a
                            // successful empty reply, is reported as error -101.
                            if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")){
                                if (listener != null)
                                    listener.onWeatherSuccess(weatherRequestType, response, requestExtraInfo);
                                return;
                            }
                        }
                        if (listener != null)
                            listener.onWeatherError(weatherRequestType, -101, requestExtraInfo);
                    }
                });
        // Created lazily on the first request, so the Handler binds to the Looper of the thread
        // making that call.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // The timeout is not removed when the response arrives; the task instead relies on
        // weatherLoading having been cleared by then.
        timeoutHandler.removeCallbacks(weatherTimeoutTask);
        timeoutHandler.postDelayed(weatherTimeoutTask, 10000);
    }

    public void requestHourlyWeather(double latitude, double longitude, final long updatedAt) {
        if (hourlyLoading) {
            if (listener != null)
                listener.onWeatherError(hourlyRequestType, -101, "");
            return;
        }
        hourlyLoading = true;
        new HttpRequester().request(
                UrlBuilder.buildHourlyUrl(latitude, longitude, updatedAt),
                "GET_WEATHER_DATA" + hourlyRequestType.toString(),
                true,
                new ResponseCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        hourlyLoading = false;
                        if (isSuccess) {
                            String response = String.valueOf(data);
                            if (response != null && !response.isEmpty() && response.contains("timezone") && response.contains("hourly")) {
                                // The caller's updatedAt comes back as the extra info, so 12345 is
                                // delivered as "12345".
                                if (listener != null)
                                    listener.onWeatherSuccess(hourlyRequestType, response, String.valueOf(updatedAt));
                                return;
                            }
                        }
                        if (listener != null)
                            listener.onWeatherError(hourlyRequestType, -101, "");
                    }
                });

        if (hourlyTimeoutHandler == null) {
            hourlyTimeoutHandler = new Handler();
        }
        hourlyTimeoutHandler.removeCallbacks(hourlyTimeoutTask);
        hourlyTimeoutHandler.postDelayed(hourlyTimeoutTask, 10000);
    }
}
