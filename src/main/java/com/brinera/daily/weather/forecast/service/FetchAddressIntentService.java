package com.brinera.daily.weather.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.brinera.daily.weather.forecast.models.GeoPlace;
import com.brinera.daily.weather.forecast.util.GeoPlaceHelper;
import com.brinera.daily.weather.forecast.util.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * Tries to get the location address using a Geocoder. If successful, sends an address to a
     * result receiver. If unsuccessful, falls back to a stored place or sends an error message.
     * <p/>
     * This service calls this method from the default worker thread with the intent that started
     * the service. When this method returns, the service automatically stops.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            Location location = null;
            try {
                // Get the location passed to this service through an extra.
                location = intent.getParcelableExtra("com.brinera.daily.weather.forecast.LOCATION_DATA_EXTRA");
            } catch (Exception e) {
                // Without a readable location nothing is delivered, so the receiver gets no reply
                // at all.
                return;
            }

            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // Receiver that gets the result
                resultReceiver = intent.getParcelableExtra("com.brinera.daily.weather.forecast.RECEIVER");

                // Get location from Geocoder
                List<Address> addresses = null;
                try {
                    // Geocoder failures leave the list null, which sends the request to the
                    // stored-place fallback.
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(),
                            // Only a single address is needed.
                            1);
                } catch (IOException | IllegalArgumentException ioException) {
                }

                // Coordinates are rounded to at most four decimals, about 11 m of latitude, so
                // nearby fixes share one stored place, e.g. 21.028511 becomes "21.0285".
                DecimalFormat df = new DecimalFormat("#.####");

                if (addresses == null || addresses.size() == 0) {
                    reverseGeocodeFallback(location);
                } else {
                    Address address = addresses.get(0);

                    ArrayList<String> addressFragments = new ArrayList<String>();
                    ArrayList<String> shortAddressFragments = new ArrayList<String>();

                    try {
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception e) {

                    }

                    try {
                        // The short name is the last two lines when there are more than two; with two
                        // or fewer it is the whole address.
                        if (addressFragments.size() > 2) {
                            shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                            shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
                        } else {
                            shortAddressFragments.addAll(addressFragments);
                        }
                        String fullAddressName = TextUtils.join(", ", addressFragments);
                        String shortAddressName = TextUtils.join(", ", shortAddressFragments);

                        // Result code 0 is success; the fallback sends 1 when no place is stored.
                        if (!WeatherUtils.isShowFullAddress(this))
                            deliverResult(0, shortAddressName);
                        else
                            deliverResult(0, fullAddressName);

                        GeoPlace geoPlace = new GeoPlace();
                        geoPlace.latitude = df.format(location.getLatitude());
                        geoPlace.longitude = df.format(location.getLongitude());
                        geoPlace.full_address_name = fullAddressName;
                        geoPlace.short_address_name = shortAddressName;

                        // Saved under the rounded coordinates so the fallback can find it later.
                        GeoPlaceHelper.saveGeoPlace(this, geoPlace);
                    } catch (Exception e) {
                        try {
                            reverseGeocodeFallback(location);
                        } catch (Exception ignored) {
                        }
                    }
                }

            } catch (Exception e) {
                try {
                    reverseGeocodeFallback(location);
                } catch (Exception ignored) {
                }
            }

        }
    }

    /**
     * Uses the same four-decimal rounding as when the place was saved, so lookups match.
     */
    private void reverseGeocodeFallback(Location location) {
        DecimalFormat df = new DecimalFormat("#.####");
        String latitude = df.format(location.getLatitude());
        String longitude = df.format(location.getLongitude());
        GeoPlace geoPlace = GeoPlaceHelper.getGeoPlace(this, latitude, longitude);
        if (geoPlace != null) {
            if (!WeatherUtils.isShowFullAddress(this))
                deliverResult(0, geoPlace.short_address_name);
            else
                deliverResult(0, geoPlace.full_address_name);
        } else {
            deliverResult(1, "No address found");
        }
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResult(int resultCode, String message) {

        Bundle bundle = new Bundle();
        bundle.putString("com.brinera.daily.weather.forecast.RESULT_DATA_KEY", message);
        // Throws if no receiver was passed in, and the callers' catch blocks then swallow it.
        resultReceiver.send(resultCode, bundle);
    }
}
