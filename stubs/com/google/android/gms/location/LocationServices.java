// Stand-in for Google Play services' LocationServices (the client library only talks to the Play
// services app, which this host lacks): API to add to a GoogleApiClient, and FusedLocationApi, which
// hands each request on to Android's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
