/*
 * Finds the device's current position once and turns it into a stored "current address" for the
 * weather screens. onCreate builds a Play services location client and registers for provider
 * changes. Each start command reconnects it, and onConnected asks for a single high-accuracy fix.
 * A fix is kept in lastLocation and sent with a result receiver to FetchAddressIntentService. If
 * that lookup gives nothing usable, an HTTP geocode is sent instead and its reply is handled in
 * onWeatherSuccess. Either path saves the address, refreshes widgets and sends the location
 * broadcast, and every failure sends the same action with DETECT_LOCATION set to false.
 */
package com.brinera.daily.weather.forecast.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinera.daily.weather.forecast.network.HttpRequester;
import com.brinera.daily.weather.forecast.network.UrlBuilder;
import com.brinera.daily.weather.forecast.network.WeatherListener;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.util.GeoPlaceHelper;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.CurrentLocation.AddressLocation;
import com.brinera.daily.weather.forecast.models.CurrentLocation.Components;
import com.brinera.daily.weather.forecast.models.CurrentLocation.CurrentLocation;
import com.brinera.daily.weather.forecast.models.GeoPlace;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationService extends Service implements Response.ErrorListener, WeatherListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Handed to the address intent service as an extra. It is built with a Handler in onCreate, so
     * its results are posted on the thread that created the service.
     */
    private LocationResultReceiver resultReceiver;
    /**
     * Holds the latest non-null fix. Both address paths read its coordinates when their result
     * arrives, not when the lookup started.
     */
    protected Location lastLocation;
    /**
     * Set when a lookup starts and cleared as soon as the receiver gets any result. onConnected
     * reads it to restart a lookup that was still pending when the client reconnected.
     */
    protected boolean fetchingAddress = false;
    /**
     * Stays null when Play services are unavailable. refreshLocation and disconnectApiClient check
     * for null before using it.
     */
    private GoogleApiClient apiClient;
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before connectApiClient, which passes it to the availability check and the
        // builder.
        context = this;
        resultReceiver = new LocationResultReceiver(new Handler());
        // Building the client does not connect it. The connection is made in refreshLocation,
        // which onStartCommand calls.
        connectApiClient();
        // Any change to the location providers fires gpsReceiver. The registration is undone in
        // onDestroy.
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    protected synchronized void connectApiClient() {
        try {
            // The client is built only when the availability check returns SUCCESS. Otherwise
            // apiClient keeps its earlier value (null on the first call), and no failure is
            // broadcast.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception ex) {
            // Any failure while building the client is reported on the same action listeners
            // already watch, with the failure extra.
            broadcastLocationFailure();
        }
    }

    /**
     * Drops any live connection and connects again, so each start command or GPS change leads to a
     * fresh onConnected and a fresh one-shot request. If an earlier build left the client null, it
     * is rebuilt here first.
     */
    private void refreshLocation() {
        disconnectApiClient();
        if (apiClient == null)
            connectApiClient();
        if (apiClient != null)
            apiClient.connect();
    }

    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected())
            apiClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refreshLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(gpsReceiver);
        disconnectApiClient();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (context != null) {
            try {
                if (hasLocationPermission(context)) {
                    // setNumUpdates(1) ends the request after the first fix. The intervals are
                    // 180000 ms (3 minutes) and 30000 ms (30 seconds).
                    LocationRequest request = LocationRequest.create();
                    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    request.setInterval(180000L);
                    request.setFastestInterval(30000L);
                    request.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
                } else
                    DebugLog.loge("Location permission not granted");
                // Runs whether or not permission was granted, restarting a lookup that was marked
                // pending. It uses whatever lastLocation holds at that moment.
                if (fetchingAddress) startAddressFetch();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns true only when both fine and coarse location are granted; one grant alone gives
     * false.
     */
    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return fineLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once. The next onConnected issues another one-shot location request.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A connection failure ends in the same failure broadcast that the geocode paths use.
        disconnectApiClient();
        broadcastLocationFailure();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored, which leaves lastLocation and the pending flag as they were.
        if (location != null) {
            lastLocation = location;
            startAddressFetch();
        }
    }

    /**
     * Reuses the last known fix instead of asking for a new one. Does nothing if no fix has
     * arrived yet.
     */
    private void fetchAddressIfLocated() {
        if (lastLocation != null)
            startAddressFetch();
    }

    /**
     * Any exception while reading the provider state is treated as GPS being off.
     */
    public boolean isGpsEnabled() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return false;
    }


    /**
     * A fallback geocode over HTTP, used when the on-device lookup fails or returns nothing.
     * Without a network connection nothing is sent and the failure is broadcast.
     */
    private void requestAddress(double lat, double lon) {
        try {
            if (WeatherUtils.isNetworkConnected(this)) {
                String url = UrlBuilder.buildGeocodeUrl(lat, lon);
                // The reply comes back through onWeatherSuccess or onWeatherError with type
                // ADDRESS_DETAILS, which is how those callbacks pick out this request. Volley
                // errors arrive in onErrorResponse.
                new HttpRequester().requestWithListener(url, "GET_ADDRESS_FROM_LAT_LNG",
                        true, this, WeatherRequestType.ADDRESS_DETAILS);
            } else broadcastLocationFailure();
        } catch (Exception ex) {
            broadcastLocationFailure();
        }
    }

    BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // GPS turned on leads to a reconnect and a new fix. Any other provider change
            // re-geocodes the last fix, if there is one.
            if (isGpsEnabled())
                refreshLocation();
            else
                fetchAddressIfLocated();
        }
    };

    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationFailure();
    }

    @Override
    public void onWeatherSuccess(WeatherRequestType requestType, String response, String extras) {
        if (requestType == WeatherRequestType.ADDRESS_DETAILS) {
            // A null or empty reply is dropped without a broadcast. A reply that fails to parse,
            // or has no results, broadcasts failure.
            if (response != null && !response.isEmpty()) {
                CurrentLocation address = parseAddress(response);
                if (address != null && !address.getResults().isEmpty()) try {
                    // Only the first result is used. The full text and the short
                    // region-plus-country text are both built. The full-address setting picks
                    // which one is saved as the address, and both go into the GeoPlace.
                    String addressFormatted = address.getResults().get(0).getFormatted_address();
                    String addressShort = formatAddressString(address.getResults().get(0));
                    if (!WeatherUtils.isShowFullAddress(context))
                        addressFormatted = addressShort;
                    Address currentAddress = new Address();
                    // The stored geometry comes from lastLocation at the moment the reply arrives.
                    Geometry geometry = new Geometry(new com.brinera.daily.weather.forecast.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    currentAddress.setFormatted_address(addressFormatted);
                    currentAddress.setGeometry(geometry);
                    currentAddress.isCurrentAddress = true;
                    PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);
                    onAddressSaved();
                    // The success broadcast carries no extra. Failures send the same action with
                    // DETECT_LOCATION false.
                    sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                    // Keeps at most four decimals and drops trailing zeros. For example, 21.028511
                    // becomes "21.0285" and 10.5 stays "10.5".
                    DecimalFormat f = new DecimalFormat("#.####");
                    GeoPlace place = new GeoPlace();
                    place.latitude = f.format(lastLocation.getLatitude());
                    place.longitude = f.format(lastLocation.getLongitude());
                    place.full_address_name = addressFormatted;
                    place.short_address_name = addressShort;
                    GeoPlaceHelper.saveGeoPlace(this, place);
                } catch (Exception ex) {
                    broadcastLocationFailure();
                }
                else broadcastLocationFailure();
            }
        }
    }


    /**
     * Joins the level-1 area name and the country in component order. For example, components
     * "Ontario" and "Canada" give "Ontario, Canada", and a country alone gives ", Canada", since
     * trim strips only whitespace. No match gives "". An exception, such as a null component list,
     * falls back to the full formatted address.
     */
    private String formatAddressString(AddressLocation address) {
        if (address == null) return "";
        String addressFormatted = "";
        try {
            StringBuilder builder = new StringBuilder();
            ArrayList<Components> components = address.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    builder.append(components.get(i).long_name);
                }
                if (components.get(i).types.contains("country")) {
                    builder.append(", ").append(components.get(i).long_name);
                }
            }
            addressFormatted = builder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            addressFormatted = address.getFormatted_address();
        }
        return addressFormatted;
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorCode, String message) {
        if (requestType == WeatherRequestType.ADDRESS_DETAILS) broadcastLocationFailure();
    }

    private void broadcastLocationFailure() {
        Intent intent = new Intent("com.droidteam.weather.location.service");
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    /**
     * The reply is parsed to a JsonObject and then mapped to CurrentLocation. Any parse error
     * returns null, which the caller treats as failure.
     */
    private CurrentLocation parseAddress(String response) {
        CurrentLocation address = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonElement = gson.fromJson(response, JsonObject.class);
            address = gson.fromJson(jsonElement, new TypeToken<CurrentLocation>() {
            }.getType());
        } catch (Exception ex) {
        }
        return address;
    }

    public void startAddressFetch() {
        // The flag is set before the service starts. If starting fails, the lookup stays pending
        // and the next onConnected retries it.
        fetchingAddress = true;
        startFetchService();
    }

    /**
     * Sends the receiver and lastLocation as extras. An exception from startService is swallowed
     * and leaves fetchingAddress set.
     */
    protected void startFetchService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.brinera.daily.weather.forecast.RECEIVER", resultReceiver);
            intent.putExtra("com.brinera.daily.weather.forecast.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * An inner class so it can read lastLocation and clear fetchingAddress on the enclosing
     * service.
     */
    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            fetchingAddress = false;
            String addressOutput = resultData.getString("com.brinera.daily.weather.forecast.RESULT_DATA_KEY");
            // With no known fix the result is ignored entirely.
            if (lastLocation != null)
                if (resultCode == 0) {
                    if (addressOutput != null && !addressOutput.isEmpty()) {
                        Address address = new Address();
                        address.setFormatted_address(addressOutput);
                        address.isCurrentAddress = true;
                        address.setGeometry(new Geometry(new com.brinera.daily.weather.forecast.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        // Unlike the HTTP path, this path broadcasts before onAddressSaved and
                        // stores no GeoPlace.
                        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                        onAddressSaved();
                    } else requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    DebugLog.loge("ERROR: " + addressOutput);
                    requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
        }
    }

    public void onAddressSaved() {
        WeatherUtils.updateAllWidgets(context);
        // The ongoing-notification preference decides whether notifications are rescheduled after
        // each save.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleNotification();
        }
    }

    private void scheduleNotification() {
        Intent alarmIntent = new Intent(this, NotificationService.class);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // With request code 0 and FLAG_CANCEL_CURRENT, each call cancels the earlier pending
        // intent for NotificationService, so only the newest alarm schedule can fire.
        PendingIntent recurringAlert = PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // First trigger is now, then every 1000*60*30 = 1,800,000 ms (30 minutes), waking the
        // device.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), 1000 * 60 * 30, recurringAlert);
        Intent weatherNotification = new Intent(this, NotificationService.class);
        // Also starts NotificationService directly, on top of the alarm.
        startService(weatherNotification);
    }
}
