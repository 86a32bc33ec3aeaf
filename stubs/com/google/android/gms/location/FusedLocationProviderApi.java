// Stand-in for Google Play services' FusedLocationProviderApi (the client library only talks to the
// Play services app, which this host lacks): a request goes to Android's LocationManager (GPS for
// high accuracy, else the network provider) on the main looper, and stops after numUpdates fixes or
// when the client disconnects.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public void requestLocationUpdates(final GoogleApiClient client, final LocationRequest request,
                                       final LocationListener listener) {
        final LocationManager manager = client.getLocationManager();
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener forward = new android.location.LocationListener() {
            private int count;

            @Override
            public void onLocationChanged(Location location) {
                if (++count >= request.numUpdates) {
                    manager.removeUpdates(this);
                    client.removeLocationRequest(this);
                }
                listener.onLocationChanged(location);
            }
        };
        client.addLocationRequest(forward);
        // This works even before the client is connected, unlike Play services, which throws;
        // fastestInterval is never used.
        manager.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
    }
}
