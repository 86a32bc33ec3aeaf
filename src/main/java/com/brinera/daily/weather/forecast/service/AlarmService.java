/*
 * Runs once per scheduled daily hour: an intent carrying HOUR_OF_DAY is acted on only during the
 * first five minutes of that hour, and only once for each date and hour pair. It picks an address,
 * either the stored current-location object or the first saved address, and shows a notification
 * right away from the weather cached for it. If that cache is missing or older than 15 minutes and
 * the network is up, it requests fresh data. onWeatherSuccess then parses the reply, shows the
 * notification again and saves the data with a new timestamp. The address, addressFormatted and
 * weather fields carry state between the fetch and the callback.
 */
package com.brinera.daily.weather.forecast.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinera.daily.weather.forecast.MainActivity;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.Preference;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.Currently;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.network.WeatherFetcher;
import com.brinera.daily.weather.forecast.network.WeatherListener;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherListener {

    /**
     * Used as the notification title; it is set before the first showWeatherNotification call in a
     * run.
     */
    private String addressFormatted;
    /**
     * Holds the cached weather first and is then replaced by the network result;
     * showWeatherNotification reads only this field.
     */
    private WeatherEntity weather;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the HOUR_OF_DAY extra are ignored.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int receive_hour = intent.getExtras().getInt("HOUR_OF_DAY");
            int current_hour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int current_min = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

            DebugLog.loge("hour: " + receive_hour);
            DebugLog.loge("currentHour: " + current_hour);
            DebugLog.loge("currentMinutes: " + current_min);

            // Key formed from today's date plus the scheduled hour without padding, for example
            // the date followed by " 7" for hour 7.
            String save_date_hour = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + receive_hour;
            // Example for hour 7: a delivery at 7:03 passes, while 7:06 or 8:00 does not, and a
            // second delivery at 7:04 on the same day finds the stored key and skips. The flag is
            // written before fetching, so a run whose fetch fails still counts as done.
            if (receive_hour == current_hour && current_min <= 5
                    && !SharedPreference.getString(this, "com.brinera.daily.weather.forecast.DAILY_NOTIFICATION_FLAG", "").equals(save_date_hour)) {
                SharedPreference.setString(this, "com.brinera.daily.weather.forecast.DAILY_NOTIFICATION_FLAG", save_date_hour);
                fetchWeatherForAddress();
            }
        }
    }

    /**
     * Show weather notification
     */
    private void showWeatherNotification() {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With no weather nothing is posted, and any notification already shown is left as it is.
        if (weather != null) {
            Currently currently = weather.getCurrently();
            String tempC = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
            // The summary text is the same in both strings; only the rounded number and unit
            // differ, for example 68.4 becomes "68°F (...)".
            String tempF = Math.round(currently.getTemperature()) + "°F (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
            String contentText = tempC;
            // The preference is a string read through Boolean.parseBoolean, so anything except
            // "true" in any case, null included, gives Celsius.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                contentText = tempF;
            }
            int icon = WeatherUtils.getWeatherIconResource(currently.getIcon());

            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(addressFormatted).setContentText(contentText)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon)
                    .build();
            // Assigning this replaces all flags set by the builder with auto-cancel alone, so
            // tapping the notification removes it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // A fixed id, so each run replaces the previous weather notification, and the cancel
            // in fetchWeatherForAddress removes it.
            notificationManager.notify(1100, notification);
        }
    }

    /**
     * Shared with onWeatherSuccess, which needs the address to save the fetched data under its id.
     */
    private Address address = new Address();

    private void fetchWeatherForAddress() {
        boolean current_location = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type addressType = new TypeToken<Address>() {
        }.getType();
        // Cleared first so an address from an earlier run is never reused when no address is found
        // now.
        address = null;
        if (current_location) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
        } else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0){
            address = Preference.getAddressList(this).get(0);
        }

        // With no address, any earlier weather notification is removed instead of being left out
        // of date.
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }

        // Coordinates are required for the request, so an address without geometry or location is
        // skipped with no notification at all.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {

            addressFormatted = address.getFormatted_address();
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();

            weather = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
            // Cached data is shown even when it is stale; a successful fetch posts again with the
            // same id and replaces it.
            showWeatherNotification();

            // 900000 ms is 15 minutes, so data saved 10 minutes ago is used as it is, while data
            // saved 20 minutes ago triggers a fetch.
            if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(
                        weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else {
                 // While offline, the stale notification already shown stays up.
                 if (WeatherUtils.isNetworkConnected(this)) {
                    // The reply comes back through this service's WeatherListener methods, which
                    // check the request type.
                    new WeatherFetcher(WeatherRequestType.NOTIFI_WEATHER, this)
                            .getWeatherData(latitude, longitude, 0L);
                }
            }
        }
    }

    @Override
    public void onWeatherSuccess(WeatherRequestType requestType, String response, String extraInfo) {
        // Replies for other request types are ignored.
        if (requestType.equals(WeatherRequestType.NOTIFI_WEATHER)) {
            weather = WeatherUtils.parseWeatherEntity(response);
            showWeatherNotification();
            if (weather != null) {
                // The data is timestamped and saved under the address id, so a run within the next
                // 15 minutes reads it from the database.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
                }
            }
        }
    }

    /**
     * Failed requests change nothing, so the notification from the cached data stays as shown.
     */
    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorCode, String errorMessage) {

    }

    /**
     * Volley errors are ignored the same way as weather errors.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
