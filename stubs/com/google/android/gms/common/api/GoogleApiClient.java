// Stand-in for Google Play services' GoogleApiClient (the client library only talks to the Play
// services app, which this host lacks): connect() succeeds on the main looper, and the location
// updates requested through it (LocationServices.FusedLocationApi) go to Android's LocationManager
// and are removed again on disconnect().
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /**
         * The listener is dropped, since connect() here never fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<android.location.LocationListener> requests = new ArrayList<>();
    private boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        if (connected) return;
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connected) return;
            for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                callback.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
        for (android.location.LocationListener request : requests) {
            getLocationManager().removeUpdates(request);
        }
        requests.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Used by the stand-in FusedLocationApi. */
    public LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Used by the stand-in FusedLocationApi: the request ends on disconnect(). */
    public void addLocationRequest(android.location.LocationListener request) {
        requests.add(request);
    }

    /** Used by the stand-in FusedLocationApi when a request ends by itself. */
    public void removeLocationRequest(android.location.LocationListener request) {
        requests.remove(request);
    }
}
