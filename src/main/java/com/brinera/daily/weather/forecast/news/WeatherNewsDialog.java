/*
 * Builds a system-alert dialog showing the weather of the first place in ApplicationModules' list,
 * read from its cached forecast; no network request is made here. show must run before setAdView
 * or onAdLoadFailed, since both use the banner container that show finds. Each call to show builds
 * a new Dialog, replaces the stored reference and records the day through WeatherNewsPolicy.
 */
package com.brinera.daily.weather.forecast.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.util.AdHelper;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Today's weather of the first place, shown over other apps, with a slot for a banner.
 */
public class WeatherNewsDialog {
    private Dialog dialog;
    private LinearLayout bannerContainer;

    public void show(Context context, DialogInterface.OnDismissListener dismissListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_weather_news);
        // A system alert window can appear without an activity in front, and it needs the
        // permission to draw over other apps.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Full width, with the height set by the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerContainer = dialog.findViewById(R.id.ll_news_banner);
        showWeather(context);
        dialog.findViewById(R.id.tv_news_close).setOnClickListener(v -> dialog.dismiss());
        // Set before show, so the caller hears every dismissal, whether by the close text, the
        // back key or dismiss().
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        // Marked only after show returns, so a show that throws is not counted for the day.
        WeatherNewsPolicy.markShownToday(context);
    }

    private void showWeather(Context context) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // With no place at all, the layout keeps its own texts.
        if (addresses.isEmpty()) {
            return;
        }
        // Index 0 is the current place when it has geometry, otherwise the first saved place.
        Address address = addresses.get(0);
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
        ((TextView) dialog.findViewById(R.id.tv_news_address)).setText(address.getFormatted_address());
        // The address shows even with no cached forecast, and the weather views keep their layout
        // defaults.
        if (weather == null || weather.getCurrently() == null) {
            return;
        }
        boolean fahrenheit = WeatherUtils.isFahrenheit(context);
        ((TextView) dialog.findViewById(R.id.tv_news_temperature)).setText(
                temperature(weather.getCurrently().getTemperature(), fahrenheit));
        ((TextView) dialog.findViewById(R.id.tv_news_summary)).setText(
                WeatherUtils.getLocalizedSummary(weather.getCurrently().getSummary(), context));
        ((ImageView) dialog.findViewById(R.id.iv_news_icon)).setImageResource(
                WeatherUtils.getWeatherIconResource(weather.getCurrently().getIcon()));
        // The first daily entry is taken as today.
        if (weather.getDaily() != null && !weather.getDaily().getData().isEmpty()) {
            ((TextView) dialog.findViewById(R.id.tv_news_max_min)).setText(
                    temperature(weather.getDaily().getData().get(0).getTemperatureMax(), fahrenheit) + " / "
                            + temperature(weather.getDaily().getData().get(0).getTemperatureMin(), fahrenheit));
        }
    }

    private static String temperature(double fahrenheitValue, boolean fahrenheit) {
        // Values arrive in Fahrenheit. Math.round on a double gives a long, so no decimals appear:
        // in Fahrenheit, 71.6 shows as 72°F.
        return Math.round(fahrenheit ? fahrenheitValue : WeatherUtils.fahrenheitToCelsius(fahrenheitValue))
                + (fahrenheit ? "°F" : "°C");
    }

    public boolean isShowing() {
        // False before the first show.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // The guard makes a second dismiss, or one before show, do nothing.
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public void setAdView(AdView adView) {
        AdHelper.attachBanner(bannerContainer, adView);
    }

    public void onAdLoadFailed(int errorCode) {
        // The container is null until show has run; after that, a failed banner hides its slot.
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }
}
