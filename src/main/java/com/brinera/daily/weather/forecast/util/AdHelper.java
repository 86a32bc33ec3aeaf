package com.brinera.daily.weather.forecast.util;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Google Mobile Ads helpers. Every banner and interstitial starts loading as soon as it is
 * created.
 */
public class AdHelper {

    public static AdView createSmartBanner(Context context, AdListener listener) {
        AdView adView = new AdView(context);
        // SMART_BANNER sizes the banner to the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * The banner of the ad page in the home pager.
     */
    public static AdView createPageBanner(Context context, AdListener listener) {
        return createBanner(context, AdSize.MEDIUM_RECTANGLE, listener);
    }

    /**
     * The banner shown in dialogs.
     */
    public static AdView createDialogBanner(Context context, AdListener listener) {
        return createBanner(context, AdSize.MEDIUM_RECTANGLE, listener);
    }

    /**
     * The banner of the weather news pop-up.
     */
    public static AdView createNewsBanner(Context context, AdListener listener) {
        return createBanner(context, AdSize.MEDIUM_RECTANGLE, listener);
    }

    private static AdView createBanner(Context context, AdSize adSize, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdListener(listener);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    /**
     * The full-screen ad shown when the app opens and leaves; its load starts at once.
     */
    public static InterstitialAd createOpenAppInterstitial(Context context, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(buildAdRequest(context));
        return interstitialAd;
    }

    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * Moves a shared banner into the container, out of the one that held it before.
     */
    public static void attachBanner(ViewGroup container, AdView adView) {
        // With either side null there is nothing to do; e.g. the news dialog's slot is null until
        // show() runs.
        if (container == null || adView == null) {
            return;
        }
        // A view can have only one parent. Adding it while it is still attached elsewhere throws
        // IllegalStateException.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears any earlier banner, so the container holds just this one.
        container.removeAllViews();
        container.addView(adView);
    }
}
