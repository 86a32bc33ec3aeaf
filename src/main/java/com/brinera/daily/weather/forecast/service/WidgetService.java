/*
 * Refreshes weather for one address when a widget asks for it. startRefresh enqueues the intent as
 * job 114; onHandleWork reads the address id from the extras and posts refreshWeather to handler,
 * so the refresh runs on the thread that built the service. refreshWeather either redraws the
 * widgets at once, starts location detection, reuses stored data under 30 minutes old, or sends a
 * fetch tagged with the address id. The callbacks use that id to save results, clear the
 * WidgetStore refreshing mark and update failedAddressIds. An IP location answer becomes a current
 * address that goes through refreshWeather again.
 */
package com.brinera.daily.weather.forecast.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.network.LocationFetcher;
import com.brinera.daily.weather.forecast.network.WeatherFetcher;
import com.brinera.daily.weather.forecast.network.WeatherListener;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.util.PermissionHelper;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.widgets.WidgetStore;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;
import com.brinera.daily.weather.forecast.models.Location.Location;
import com.brinera.daily.weather.forecast.models.LocationNetwork;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class WidgetService extends JobIntentService implements WeatherListener {
    /**
     * Created when the service object is constructed, so it posts to that thread's looper rather
     * than the job's background thread.
     */
    private Handler handler = new Handler();
    /**
     * Set in onCreate and used by every later method.
     */
    private Context context;
    private LocationFetcher locationFetcher;
    private WeatherFetcher weatherFetcher;

    public static void startRefresh(Context context, Intent intent) {
        enqueueWork(context, WidgetService.class, 114, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents with no extras are dropped without any widget redraw.
        if (intent == null || intent.getExtras() == null) return;
        try {
            Bundle bundle = intent.getExtras();
            // Only intents carrying this key act; the address itself is named by ADDRESS_ID.
            if (bundle.containsKey("com.brinera.daily.weather.forecastWIDGET_REFRESH")) {
                String addressId = bundle.getString("ADDRESS_ID");
                if (addressId != null) {
                    // Looked up on the job thread; a null result is passed on, and refreshWeather
                    // turns it into a plain redraw.
                    Address address = ApplicationModules.getAddressByName(this, addressId);
                    handler.post(() -> {
                        refreshWeather(address);
                    });
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        locationFetcher = new LocationFetcher(this);
        weatherFetcher = new WeatherFetcher(this);
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }

    private void updateWidgets(Address address) {
        try {
            // Clears the address's refreshing mark and redraws every widget; any exception is
            // printed and dropped.
            WidgetStore.clearRefreshing(ApplicationModules.getAddressId(address));
            WeatherUtils.updateAllWidgets(context);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void refreshWeather(Address address) {
        // Offline or with no address, the widgets are only redrawn.
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            updateWidgets(address);
            return;
        }
        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
        // With no widgets placed there is nothing to fetch for.
        if (!WeatherUtils.hasPlacedWidgets(context)) {
            updateWidgets(address);
            return;
        }
        // A current-location address without coordinates starts location detection and, given
        // permission, LocationService, then returns with no redraw and no weather request.
        if (address.isCurrentAddress && address.getGeometry() == null) {
            locationFetcher.detectLocation(context);
            if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                Intent intent = new Intent(context, LocationService.class);
                context.startService(intent);
            }
            return;
        }
        double userLat = address.getGeometry().getLocation().getLat();
        double userLng = address.getGeometry().getLocation().getLng();
        WeatherEntity entity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
        // If either coordinate is exactly 0, no request is sent and no redraw happens.
        if (userLat != 0 && userLng != 0) {
            // 1000 * 60 * 30 = 1,800,000 ms. Data saved 20 minutes ago is reused and the widgets
            // are redrawn after a 3000 ms delay.
            if (entity != null && (System.currentTimeMillis() - entity.getUpdatedTime()) < 1000 * 60 * 30) {
                //cached for 30 minutes
                handler.postDelayed(() -> {
                    updateWidgets(address);
                }, 3000);
                return;
            }
            // The address id is sent as extra info; onWeatherSuccess matches extraData
            // against failedAddressIds.
            weatherFetcher.setExtraInfo(ApplicationModules.getAddressId(address));
            weatherFetcher.getWeatherDataCached(userLat, userLng, 0);
        }
    }

    @Override
    public void onWeatherSuccess(WeatherRequestType requestType, String responseString, String extraData) {
        if (requestType.equals(WeatherRequestType.WEATHER_REQUEST)) {
            // A null parse saves nothing, leaves the refreshing mark and skips the redraw.
            WeatherEntity weather = WeatherUtils.parseWeatherEntity(responseString);
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                // Saved under the address id the request was sent for, not the service's address
                // field, which a later job may have changed meanwhile.
                ApplicationModules.getInstance().saveWeatherData(context, extraData, weather);
                WidgetStore.clearRefreshing(extraData);
                // The redraw runs 1000 ms after saving, on the handler's thread.
                handler.postDelayed(() -> {
                    WeatherUtils.updateAllWidgets(context);
                }, 1000);
                // A success removes the address's failed mark, so widgets may fetch it on their
                // own again.
                if (WidgetStore.failedAddressIds.contains(extraData)) {
                    WidgetStore.failedAddressIds.remove(extraData);
                }
            }
        } else if (requestType.equals(WeatherRequestType.CURRENT_LOCATION_IP)) {
            // Null when the answer is not valid JSON; the getters below then throw and the catch
            // takes over.
            LocationNetwork locationNetwork = parseLocation(responseString);
            Address address = new Address();
            address.isCurrentAddress = true;
            try {
                address.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                // Saved under KEY_OBJECT_ADDRESS as the current address before the widgets are
                // redrawn.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception ex) {
                // In this fallback the address has no geometry and is not saved, so
                // refreshWeather, when online with widgets placed, returns to the
                // location-detection branch.
                address.setFormatted_address(context.getString(R.string.txt_advertisement));
            }
            WeatherUtils.updateAllWidgets(context);
            refreshWeather(address);
        }
    }

    /**
     * Parses into a JsonObject first, then maps it to LocationNetwork; any failure, malformed JSON
     * included, yields null.
     */
    private LocationNetwork parseLocation(String responseString) {
        LocationNetwork locationNetwork = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonElement = gson.fromJson(responseString, JsonObject.class);
            Type type = new TypeToken<LocationNetwork>() {
            }.getType();
            locationNetwork = gson.fromJson(jsonElement, type);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return locationNetwork;
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorCode, String errorMessage) {
        // The error message is the address id the request was sent for. A request refused while
        // another is in flight has none: its place is enqueued again by the redraw after that answer.
        if (requestType.equals(WeatherRequestType.WEATHER_REQUEST) && !errorMessage.isEmpty()) {
            // An address with no stored data is marked as failed, so widgets do not fetch it on
            // their own again until a manual refresh.
            if (ApplicationModules.getInstance().getWeatherData(context, errorMessage) == null) {
                WidgetStore.failedAddressIds.add(errorMessage);
            }
            // The mark is cleared and widgets redrawn whether or not the address was added to
            // failedAddressIds.
            WidgetStore.clearRefreshing(errorMessage);
            WeatherUtils.updateAllWidgets(context);
        }
    }
}
