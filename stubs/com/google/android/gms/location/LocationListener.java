// Stand-in for Google Play services' location LocationListener (the client library only talks to
// the Play services app, which this host lacks): told each fix that the stand-in FusedLocationApi
// takes from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
