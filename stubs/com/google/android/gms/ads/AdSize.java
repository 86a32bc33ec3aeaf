// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): banner sizes.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
