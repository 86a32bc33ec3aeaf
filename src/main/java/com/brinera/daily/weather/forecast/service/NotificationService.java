/*
 * Keeps an ongoing notification showing the current temperature and conditions for the first saved
 * address. Each intent runs updateNotification on the IntentService worker thread. It reads stored
 * weather for that address, draws it through showNotification, and returns if the data is under 15
 * minutes old. Otherwise it starts a fetch and loops until onWeatherSuccess, onErrorResponse or
 * onWeatherError clears waitingForResponse. A successful answer is parsed, drawn and saved with a
 * fresh timestamp; the address, weatherEntity and formattedAddress fields are set by
 * updateNotification before showNotification and the callbacks read them.
 */
package com.brinera.daily.weather.forecast.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinera.daily.weather.forecast.MainActivity;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.network.WeatherFetcher;
import com.brinera.daily.weather.forecast.network.WeatherListener;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.Currently;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class NotificationService extends IntentService implements Response.ErrorListener, WeatherListener {
    private Address address = new Address();
    private WeatherEntity weatherEntity;
    private String formattedAddress;
    /**
     * Volatile so the loop in updateNotification sees the false written by a callback; it is set
     * true only after a fetch has been started.
     */
    private volatile boolean waitingForResponse = false;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        updateNotification();
    }

    public void updateNotification() {
        // Reset first so that a null or empty address list reaches the cancel branch instead of
        // reusing the previous run's address.
        address = null;
        List<Address> addressList = ApplicationModules.getAddressList(this);
        if (addressList != null && !addressList.isEmpty()) {
            address = addressList.get(0);
        }
        if (address == null) {
            // With no saved address, the notification is removed under id 1122, the same id
            // showNotification posts under.
            NotificationManagerCompat.from(this).cancel(1122);
        } else if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            // formattedAddress is stored before this because showNotification reads it for the
            // address line.
            weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
            if (weatherEntity != null) {
                showNotification();
                // 1000 * 60 * 15 = 900,000 ms. Data saved 10 minutes ago is shown and no request
                // is sent; 20-minute-old data is shown first and then refreshed below.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 1000 * 60 * 15) {//not refresh service at this time
                    DebugLog.loge("\n" + "Use data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }
            // Offline, no request is sent and the flag stays false, so the loop below is skipped
            // and whatever was drawn above stays.
            if (WeatherUtils.isNetworkConnected(this)) {
                WeatherFetcher weatherFetcher = new WeatherFetcher(WeatherRequestType.NOTIFI_TEMP_WEATHER, this);
                weatherFetcher.getWeatherData(latitude, longitude, -1);
                waitingForResponse = true;
            }
            // Holds the worker thread inside onHandleIntent until a callback sets the flag to
            // false.
            while (waitingForResponse) {
                //waiting
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        // With the preference off the notification is cancelled instead, even when weather data
        // exists.
        if (!PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            NotificationManagerCompat.from(this).cancel(1122);
        } else if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            int value;
            String statusTemp;
            if (isFahrenheit) {
                // Stored temperatures are in Fahrenheit; the Celsius branch converts them.
                value = (int) Math.round(currently.getTemperature());
                statusTemp = value + "°F" + " (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
                // statusTemp is built first, so the text keeps the sign while the icon level stays
                // non-negative: -5°F becomes 140 - (-5) = 145.
                if (-130 <= value && value <= -1) {
                    value = 140 - value;
                }
            } else {
                value = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                statusTemp = value + "°C" + " (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
                // Same mapping for Celsius: -5°C becomes 60 - (-5) = 65.
                if (-60 <= value && value <= -1) {
                    value = 60 - value;
                }
            }
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
            Notification.Builder builder = new Notification.Builder(this);
            if (isFahrenheit) {
                // The second argument is the drawable level for the small icon, taken from the
                // mapped value above.
                builder.setSmallIcon(R.drawable.temp_image_f, value);
            } else {
                builder.setSmallIcon(R.drawable.temp_image_c, value);
            }
            builder.setAutoCancel(true);
            builder.setContentIntent(resultPendingIntent);
            builder.setContent(contentView);
            builder.setOngoing(true);

            // Time of drawing, in 24-hour form unless the 12-hour preference is set.
            String timeText = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            if (is12HourFormat()) {
                timeText = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            }
            // value is reused here for the condition icon resource, shown in both image views.
            value = WeatherUtils.getWeatherIconResource(currently.getSummary(), currently.getIcon());
            contentView.setTextViewText(R.id.tv_temperature_second, statusTemp);
            contentView.setTextViewText(R.id.tv_address_second, formattedAddress);
            contentView.setImageViewResource(R.id.iv_large_weather, value);
            contentView.setImageViewResource(R.id.iv_small_weather, value);
            contentView.setTextViewText(R.id.tv_time_system, timeText);
            Notification notification = builder.build();
            notification.flags = Notification.FLAG_NO_CLEAR;//Make this notification persistant
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under 1122 replaces any notification already shown with that id.
            notificationManager.notify(1122, notification);
        }
    }

    /**
     * The preference is stored as a string; only "true", in any case, gives true, and a missing
     * value gives false.
     */
    public boolean is12HourFormat() {
        String value = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this);
        return Boolean.parseBoolean(value);
    }

    @Override
    public void onWeatherSuccess(WeatherRequestType requestType, String responseString, String extraData) {
        if (requestType.equals(WeatherRequestType.NOTIFI_TEMP_WEATHER)) {
            // A null parse result makes showNotification draw nothing, or cancel if the preference
            // is off.
            weatherEntity = WeatherUtils.parseWeatherEntity(responseString);
            showNotification();
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // Saved under the address id with the new timestamp, so a run within 15 minutes
                // reuses it without a fetch.
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }
        // Cleared for every request type, ending the wait in updateNotification.
        waitingForResponse = false;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Errors also end the wait, leaving the notification as last drawn.
        waitingForResponse = false;
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorCode, String errorMessage) {
        waitingForResponse = false;
    }
}
