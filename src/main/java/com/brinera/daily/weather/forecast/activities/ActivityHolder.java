package com.brinera.daily.weather.forecast.activities;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.brinera.daily.weather.forecast.network.WeatherListener;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.ui.BaseActivity;

/**
 * Base of the home screen: keeps the activity in front for the forecast pages, hands the back key
 * to onBackAction, and answers the weather and network callbacks with nothing.
 */
public abstract class ActivityHolder extends BaseActivity implements WeatherListener {
    /**
     * The home screen created or resumed last. Nothing here clears it, so it stays set after that
     * activity ends.
     */
    private static Context currentActivity;

    public static Context getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    /**
     * Subclasses override this to change the back key; calling super keeps the default close.
     */
    public void onBackAction() {
        super.onBackPressed();
    }

    /**
     * Empty defaults, so subclasses override only the callbacks they need.
     */
    public void onVolleyError(VolleyError error) {
    }

    @Override
    public void onWeatherSuccess(WeatherRequestType type, String data, String extraInfo) {
    }

    @Override
    public void onWeatherError(WeatherRequestType type, int error, String message) {
    }
}
