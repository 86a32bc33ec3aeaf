// Stand-in for Google Play services' ConnectionResult (the client library only talks to the Play
// services app, which this host lacks): the result of a connection attempt; the stand-in client
// never fails, so only SUCCESS is used.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
