// Stand-in for Google Play services' Api (the client library only talks to the Play services app,
// which this host lacks): names an API added to a GoogleApiClient; the stand-in has only
// LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
}
