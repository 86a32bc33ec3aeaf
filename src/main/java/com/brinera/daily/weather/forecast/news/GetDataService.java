/*
 * Service that loads weather for the first saved address, saves it, refreshes widgets, then shows
 * a news dialog with an optional banner ad. onCreate either replays cached weather straight into
 * onWeatherSuccess or asks WeatherFetcher, whose results arrive in onWeatherSuccess or
 * onWeatherError. The fields address, adView and newsDialog are shared by these callbacks and the
 * ad listener, and the ad may finish loading before or after the dialog exists. The service stops
 * itself when no address is saved, on caught exceptions, on a fetch error, or when the dialog is
 * dismissed.
 */
package com.brinera.daily.weather.forecast.news;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.brinera.daily.weather.forecast.AppConfig;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.network.WeatherFetcher;
import com.brinera.daily.weather.forecast.network.WeatherListener;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.util.AdHelper;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Acts as its own dismiss listener and weather callback: WeatherFetcher reports back through
 * onWeatherSuccess and onWeatherError, and newsDialog.show receives this so dismissal reaches
 * onDismiss.
 */
public class GetDataService extends Service implements DialogInterface.OnDismissListener, WeatherListener {

    /**
     * Created only when the cache is stale; stays null when cached weather is replayed.
     */
    private WeatherFetcher weatherFetcher;

    /**
     * First saved address, picked in onCreate; onWeatherSuccess uses it to label and save the
     * parsed weather.
     */
    private Address address;
    /**
     * Cached weather read in onCreate; onWeatherSuccess parses into a local of the same name, so a
     * fresh fetch does not update this field.
     */
    private WeatherEntity weather;

    /**
     * Banner from loadBannerAd; stays null when ads are off or the device is offline, and may
     * still be unloaded when handed to the dialog.
     */
    private AdView adView;

    /**
     * Set to this service in onCreate; onWeatherSuccess returns early while it is null.
     */
    private Context context;

    /**
     * Non-null from showWeatherNews until onDismiss clears it; the ad callbacks check it because
     * the banner may load before the dialog exists.
     */
    private WeatherNewsDialog newsDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // With no saved address there is nothing to fetch, so the service stops at once and no ad
        // is loaded.
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList != null && !addressList.isEmpty())
        {
            try

            {
                // Only the first address is used; its id keys the cached weather lookup.
                address = addressList.get(0);
                weather = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
                // Reuse the cached weather when it is at most 15 minutes old
                if (weather != null && (System.currentTimeMillis() - weather.getUpdatedTime()) <= 900000L)
                {
                    // The cached entity goes back to JSON so it follows the same parse path as
                    // network data. Example: updated 10 minutes ago gives 600000 ms, at most
                    // 900000, so no request is made.
                    String result = new Gson().toJson(weather);
                    onWeatherSuccess(WeatherRequestType.WEATHER_REQUEST, result, "");
                }
                else
                {
                    weatherFetcher = new WeatherFetcher(WeatherRequestType.WEATHER_REQUEST, this);
                    // Coordinates come from the address geometry; a null geometry or location
                    // throws here, and the catch below turns that into stopSelf.
                    weatherFetcher.getWeatherData(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), 0L);
                }
            }
            catch (Exception e)
            {
                // A failure while reading the cache or starting the request stops the service and
                // returns before loadBannerAd.
                ThrowableExtension.printStackTrace(e);
                stopSelf();
                return;
            }
            // Runs after the weather step, so with cached data the dialog is already up with a
            // null adView, and onAdLoaded hands the banner over later.
            loadBannerAd();
        }
        else
        {
            stopSelf();
        }
    }

    private void showWeatherNews() {
        DebugLog.loge("showWeatherNews");
        // A dialog already on screen is kept, so repeated success callbacks do not stack dialogs.
        if (newsDialog == null || !newsDialog.isShowing()) {
            newsDialog = new WeatherNewsDialog();
            newsDialog.show(context, this);
            // adView may still be null or unloaded here; onAdLoaded passes it again once the
            // banner is ready.
            newsDialog.setAdView(adView);
        }
    }

    private void loadBannerAd()
    {
        // No banner is created when ads are disabled in AppConfig or there is no network; the
        // dialog then only ever receives null.
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(context))
        {
            adView = AdHelper.createNewsBanner(context, new AdListener()
            {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Shows the banner and, if the dialog already exists, gives it to the dialog;
                    // otherwise showWeatherNews attaches it when the dialog is built.
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                        if (newsDialog != null)
                            newsDialog.setAdView(adView);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Only a dialog that already exists is told of the failure.
                    if (newsDialog != null)
                        newsDialog.onAdLoadFailed(0);
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Dismissal ends the service; clearing the field lets a later showWeatherNews build a new
        // dialog.
        if (newsDialog != null) {
            newsDialog.dismiss();
            newsDialog = null;
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; no binder is offered.
        return null;
    }

    @Override
    public void onWeatherSuccess(WeatherRequestType requestType, String data, String extraInfo) {
        // context is null only before onCreate assigns it.
        if (context == null) {
            return;
        }

        // Other request types and empty payloads are ignored, and the service keeps running.
        if (requestType.equals(WeatherRequestType.WEATHER_REQUEST) &&
                data != null && !data.isEmpty()) {
            try {
                WeatherEntity weather = WeatherUtils.parseWeatherEntity(data);
                if (weather != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    // Stamping the current time means onCreate's 15-minute check counts from this
                    // save, so replaying cached data also resets its age to zero.
                    weather.setUpdatedTime(System.currentTimeMillis());
                    if (address != null) {
                        ApplicationModules.getInstance().saveWeatherData(context, ApplicationModules.getAddressId(address), weather);
                    }
                    // Widgets refresh on a separate thread after the save, keeping that work off
                    // the callback.
                    new Thread(() -> WeatherUtils.updateAllWidgets(context)).start();
                }
                // The dialog appears even when parsing returned null, as long as nothing threw.
                showWeatherNews();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // A parse or save exception stops the service before any dialog is shown.
                stopSelf();
            }
        }
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int code, String msg) {
        // A fetch error ends the service without showing the dialog.
        stopSelf();
    }
}
