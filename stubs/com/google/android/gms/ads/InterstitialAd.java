// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a full-screen ad that is
// never loaded.
package com.google.android.gms.ads;

public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
