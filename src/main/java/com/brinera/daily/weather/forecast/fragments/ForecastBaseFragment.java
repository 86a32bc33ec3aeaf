/*
 * Base class for the forecast fragments: it supplies empty implementations of the weather, error,
 * unit, format, background, time-tick and scroll callbacks, which subclasses override as needed.
 * onCreate creates a WeatherPresenter and registers the fragment with seven static listener
 * holders in AppConstants. onDestroy unregisters from the same seven before calling super. The
 * preference getters read through PreferenceHelper, using the activity that ActivityHolder reports
 * as current rather than the fragment's own host.
 */
package com.brinera.daily.weather.forecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinera.daily.weather.forecast.MainActivity;
import com.brinera.daily.weather.forecast.activities.ActivityHolder;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.network.WeatherListener;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.brinera.daily.weather.forecast.weather.presenter.WeatherPresenter;
import com.brinera.daily.weather.forecast.weather.listeners.current.CurrentWeatherListener;
import com.brinera.daily.weather.forecast.weather.listeners.daily.DailyWeatherListener;
import com.brinera.daily.weather.forecast.weather.listeners.hourly.HourlyWeatherListener;
import com.brinera.daily.weather.forecast.weather.listeners.minutely.MinutelyWeatherListener;
import com.brinera.daily.weather.forecast.weather.listeners.alerts.AlertWeatherListener;
import com.brinera.daily.weather.forecast.weather.listeners.scroll.PageScrollListener;

public class ForecastBaseFragment extends Fragment implements Response.ErrorListener, WeatherListener, CurrentWeatherListener, DailyWeatherListener, HourlyWeatherListener, MinutelyWeatherListener, AlertWeatherListener, PageScrollListener {

    /**
     * Captured from MainActivity.getInstance() when the fragment object is constructed, so it
     * holds whichever instance was current at that moment.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    private WeatherPresenter presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the listener registrations, with this fragment passed to its constructor.
        presenter = new WeatherPresenter(this);

        // Subscribe this fragment to the shared weather listener holders
        AppConstants.temperatureUnitListeners.register(this);
        AppConstants.windSpeedUnitListeners.register(this);
        AppConstants.dateTimeFormatListeners.register(this);
        AppConstants.pressureUnitListeners.register(this);
        AppConstants.backgroundListeners.register(this);
        AppConstants.precipitationUnitListeners.register(this);
        AppConstants.timeTickHandler.register(this);
    }

    @Override
    public void onDestroy() {
        // This list must mirror the registrations in onCreate. A holder added there needs a
        // matching unregister here, or it keeps referring to this fragment after it is destroyed.
        AppConstants.temperatureUnitListeners.unregister(this);
        AppConstants.windSpeedUnitListeners.unregister(this);
        AppConstants.dateTimeFormatListeners.unregister(this);
        AppConstants.pressureUnitListeners.unregister(this);
        AppConstants.backgroundListeners.unregister(this);
        AppConstants.precipitationUnitListeners.unregister(this);
        AppConstants.timeTickHandler.unregister(this);
        super.onDestroy();
    }

    /**
     * Empty default. HourlyWeatherFragment overrides it and calls super first.
     */
    @Override
    public void onWeatherSuccess(WeatherRequestType requestType, String response, String message) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorCode, String message) {

    }

    @Override
    public Context getActivityContext() {
        // Returns ActivityHolder's current activity, not getActivity(). Subclasses cast this
        // result to AppCompatActivity.
        return ActivityHolder.getCurrentActivity();
    }

    /**
     * The unit, format, background and tick callbacks below are no-ops here, so a fragment reacts
     * only to the ones it overrides.
     */
    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onDateFormatChanged() {

    }

    @Override
    public void onPressureUnitChanged() {

    }

    @Override
    public void onBackgroundChanged() {

    }

    @Override
    public void onTimeTick() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    public boolean is12HourFormat() {
        // The preference is stored as a string. Boolean.parseBoolean is true only for "true" in
        // any letter case, so a missing or null value means 24-hour format.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivityContext()));
    }

    public boolean isBackgroundImageHidden() {
        // Unlike the other two flags, this one is read as a stored boolean.
        return PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getActivityContext());
    }

    public boolean isFahrenheit() {
        // Same string parsing as is12HourFormat: anything other than "true" means the other
        // temperature unit.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivityContext()));
    }

    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null.
        // The toast uses MainActivity's instance as its context.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTimeFormatChanged() {

    }

}
