/*
 * Runs a two-page ViewPager adapter for a lock screen that a Service shows. Page 0 is a banner
 * with a live clock, current conditions, an hourly list, an unlock bar and settings and camera
 * icons. Page 1 is a detail page with many current readings plus hourly and daily lists. The
 * constructor registers the adapter with three weather loaders and with the system minute tick,
 * and both the tick and a time-format change redraw the clock through onTimeTick. destroyItem
 * undoes the loader registration, while the owner must call unregisterTimeReceiver itself to drop
 * the tick receiver. The settings icon opens a cached dialog whose Done button saves the
 * notification and lock-screen choices, broadcasts an unlock and may stop the lock service.
 */
package com.brinera.daily.weather.forecast.adapters;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.util.AlarmScheduler;
import com.brinera.daily.weather.forecast.util.DateUtils;
import com.brinera.daily.weather.forecast.util.NotificationPermissionChecker;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Precipitation;
import com.brinera.daily.weather.forecast.models.weather.Currently;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.service.ServiceLockScreen;
import com.brinera.daily.weather.forecast.weather.CurrentWeatherLoader;
import com.brinera.daily.weather.forecast.weather.DailyWeatherLoader;
import com.brinera.daily.weather.forecast.weather.HourlyWeatherLoader;
import com.brinera.daily.weather.forecast.weather.listeners.ClickCallback;
import com.brinera.daily.weather.forecast.weather.listeners.HourListener;
import com.brinera.daily.weather.forecast.weather.listeners.daily.DailyWeatherListener;
import com.brinera.daily.weather.forecast.weather.listeners.alerts.AlertWeatherListener;
import com.brinera.daily.weather.forecast.weather.listeners.hourly.HourlyWeatherListener;
import com.brinera.daily.weather.forecast.weather.listeners.scroll.PageScrollListener;
import com.brinera.daily.weather.forecast.weather.customview.UnlockBar;
import com.brinera.daily.weather.forecast.weather.indicator.PageTouchBlocker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LockScreenPagerAdapter extends PagerAdapter implements HourListener, DailyWeatherListener, AlertWeatherListener, HourlyWeatherListener, PageScrollListener {

    /**
     * Gets the share, rate, settings, camera and Done clicks; the second argument is true for
     * every click except Done, which passes false.
     */
    private ClickCallback clickListener;
    private LockScreenListener callback;
    /**
     * Told about hour-list touches, unlock-bar touches and unlocks; some paths check it for null
     * and others need it non-null.
     */
    private PageTouchBlocker pageTouchBlocker;
    private Context context;
    private WeatherEntity weather;
    private String title;
    /**
     * Decides whether the notification toggle in the menu dialog is clickable and whether Done
     * applies that toggle at all.
     */
    private NotificationPermissionChecker permissionChecker;
    /**
     * Used only in onItemTouched to keep a touch gesture away from the pager.
     */
    private ViewPager viewPager;

    /**
     * These two point at the clock views of the banner that was bound last, and onTimeTick writes
     * nothing unless both are set.
     */
    private TextView hourText;
    private TextView amPmText;
    /**
     * The location's UTC offset in milliseconds, used for the hourly list and for sunrise and
     * sunset; the banner clock does not use it and shows device time.
     */
    private int timeOffsetMillis = 0;
    // Refreshes the clock every minute
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    };

    /**
     * The context is the given Service, so every receiver registration, preference read and dialog
     * in this adapter runs against that service.
     */
    public LockScreenPagerAdapter(Service service, WeatherEntity weather, String title, ClickCallback clickListener, LockScreenListener callback, PageTouchBlocker pageTouchBlocker, NotificationPermissionChecker permissionChecker, ViewPager viewPager) {
        this.context = service;
        this.weather = weather;
        this.clickListener = clickListener;
        this.callback = callback;
        this.pageTouchBlocker = pageTouchBlocker;
        this.title = title;
        DailyWeatherLoader.register(this);
        CurrentWeatherLoader.register(this);
        HourlyWeatherLoader.register(this);
        this.permissionChecker = permissionChecker;
        this.viewPager = viewPager;
        // Registered for the life of the adapter; it stays registered until unregisterTimeReceiver
        // is called, because destroyItem does not remove it.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weather != null) {
            try {
                // The offset string is read as hours and turned into milliseconds: "5.5" gives 5.5
                // × 3,600,000 = 19,800,000, and "-7" gives -25,200,000. If the string cannot be
                // parsed, the offset stays 0.
                timeOffsetMillis = (int) (Float.parseFloat(weather.getOffset()) * 60f * 60f * 1000f);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered, for example on a second call, throws
     * IllegalArgumentException in Android; here it is caught and its stack trace printed.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The adapter does not override getItemPosition, so the PagerAdapter default
     * (POSITION_UNCHANGED) applies and pages that already exist are not rebuilt by this call.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at two so it matches the two cases handled in instantiateItem.
        return 2;
    }

    /**
     * Left empty: both pages read the unit preference only while they are being bound, so a unit
     * change shows up the next time a page is instantiated.
     */
    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onBackgroundChanged() {
    }

    @Override
    public void onTimeFormatChanged() {
        // The time format changed: the clock is drawn again in it.
        onTimeTick();
    }

    @Override
    public void onItemTouched(View v, int position) {
        // Stops the pager and its ancestors from intercepting the rest of the current gesture, so
        // the touched item keeps it.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any position other than 0 or 1 returns this bare View, which is never added to the
        // container.
        View view = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                // Inflated with no root, so the container's layout params are not applied to the
                // layout's top view during inflation.
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                // Each page goes in at the child index equal to its position, and the inflated
                // view itself is returned as the page key for isViewFromObject.
                container.addView(view, 0);
                bindBannerView(view, new LockScreenViewHolder());
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                container.addView(view, 1);
                bindHomeView(view, new LockScreenViewHolder());
                break;
        }
        return view;
    }

    /**
     * Fills the detail page only when weather is present; otherwise the inflated layout is left as
     * it is. Nothing here catches exceptions, so an empty daily list, where get(0) throws, reaches
     * instantiateItem.
     */
    private void bindHomeView(View view, LockScreenViewHolder holderViews) {
        if (weather != null) {
            // Boolean.parseBoolean is true only for the text "true" in any letter case, so a
            // missing or other value means Celsius here and a 24-hour clock below.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            int iconId = WeatherUtils.getWeatherIconResource(weather.getCurrently().getIcon());
            // A summary that contains "Humid" replaces the icon chosen from the icon code with the
            // humidity drawable, on both icon views below.
            if (weather.getCurrently().getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }
            holderViews.adTopLayout = view.findViewById(R.id.ll_native_adview_lock_top);
            holderViews.adBottomLayout = view.findViewById(R.id.ll_native_adview_lock_botton);
            holderViews.temperatureDetails = view.findViewById(R.id.tv_temperature_lock_details);
            holderViews.temperatureTypeDetails = view.findViewById(R.id.tv_type_temperature_details);
            holderViews.maxTemperatureDetails = view.findViewById(R.id.tv_temperature_max_lock_details);
            holderViews.minTemperatureDetails = view.findViewById(R.id.tv_temperature_min_lock_details);
            holderViews.windDetails = view.findViewById(R.id.tv_wind_details);
            holderViews.windSpeedDetails = view.findViewById(R.id.tv_wind_speed_details);
            holderViews.summaryDetails = view.findViewById(R.id.tv_summary_details);
            holderViews.precipTypeIcon = view.findViewById(R.id.iv_precip_type_lock_details);

            holderViews.dayRecycler = view.findViewById(R.id.rv_day_lock_details);
            holderViews.hourRecycler = view.findViewById(R.id.rv_hour_lock_details);
            holderViews.nameText = view.findViewById(R.id.tv_name_lock);
            holderViews.humidityText = view.findViewById(R.id.tvHumidity);
            holderViews.precipitationText = view.findViewById(R.id.tvPrecipitation);
            holderViews.feelsLikeText = view.findViewById(R.id.tvWillHome);
            holderViews.sunriseText = view.findViewById(R.id.tvSunrise);
            holderViews.dewPointText = view.findViewById(R.id.tvDewPoint);
            holderViews.cloudCoverText = view.findViewById(R.id.tvCloudCover);
            holderViews.pressureText = view.findViewById(R.id.tvPressure);
            holderViews.sunsetText = view.findViewById(R.id.tvSunset);
            holderViews.chanceOfRainText = view.findViewById(R.id.tv_chance_of_rain);
            holderViews.uvIndexText = view.findViewById(R.id.tv_uv_index);
            holderViews.moonPhasesText = view.findViewById(R.id.tv_moon_phases);
            holderViews.moonPhaseIcon = view.findViewById(R.id.iv_moon_phases);
            holderViews.weatherHomeIcon = view.findViewById(R.id.ivWeatherHome);
            holderViews.shareIcon = view.findViewById(R.id.iv_share_details_lock);
            holderViews.rateIcon = view.findViewById(R.id.iv_rate_details_lock);
            Currently currently = weather.getCurrently();
            ArrayList<DataDay> dataDays = weather.getDaily().getData();
            ArrayList<DataHour> dataHours = weather.getHourly().getData();
            // Index 0 of the daily data is treated as today, both for min and max here and for
            // moon phase and sunrise and sunset below.
            DataDay today = weather.getDaily().getData().get(0);
            String timezone = weather.getTimezone();

            holderViews.nameText.setText(title);
            holderViews.nameText.setSelected(true);

            holderViews.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClicked(v, true);
                }
            });
            holderViews.rateIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClicked(v, true);
                }
            });
            // Cloud cover and humidity are fractions, so 0.37 is shown as "37 %".
            holderViews.cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + " %");
            holderViews.precipTypeIcon.setImageResource(iconId);
            holderViews.weatherHomeIcon.setImageResource(iconId);
            holderViews.humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + " %");
            holderViews.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            // Source temperatures are treated as Fahrenheit and converted only when the Fahrenheit
            // preference is off; the same rule covers feels-like, current, min and max below.
            holderViews.dewPointText.setText(String.valueOf(Math.round(isFahrenheit ? currently.getDewPoint() : WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            holderViews.summaryDetails.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), context));
            holderViews.windDetails.setText(WeatherUtils.getWindDirectionName(currently.getWindBearing(),context));
            holderViews.uvIndexText.setText(WeatherUtils.formatUvIndex(context,currently.getUvIndex()));
            // The moon phase comes as a string and is parsed to a double for both the name and the
            // icon; text that is not a number throws NumberFormatException.
            holderViews.moonPhasesText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()),context));
            holderViews.moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
            StringBuilder rainString = new StringBuilder();
            // Builds the rain text, for example "(Rain) 35%" for a typed probability of "0.35", or
            // just "35%" after trim when there is no type. A null probability counts as "0" and
            // gives "0%".
            if (!WeatherUtils.isPrecipTypeEmpty(context, currently.getPrecipType())) {
                rainString.append("(").append(WeatherUtils.getPrecipTypeName(context,currently.getPrecipType())).append(")");
            }
            float rainProbability;
            try {
                rainString.append(" ");
                rainProbability = Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability());
                rainString.append(Math.round(rainProbability * 100));
            } catch (NumberFormatException e) {
                // On a parse failure a second space and "0" are added, so with a type the text
                // keeps two inner spaces, and trim only removes the ones at the ends.
                rainString.append(" 0");
            }
            rainString.append("%");
            holderViews.chanceOfRainText.setText(rainString.toString().trim());
            if (!is12h) {
                // Sunrise and sunset are in seconds, so they are multiplied by 1000 and shifted by
                // the location offset. The result looks like "06:42" in 24-hour mode or "06:42 AM"
                // in 12-hour mode.
                holderViews.sunriseText.setText(DateUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunriseTime()*1000L, timeOffsetMillis,"HH:mm"));
                holderViews.sunsetText.setText(DateUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunsetTime()*1000L, timeOffsetMillis,"HH:mm"));
            }else {
                holderViews.sunriseText.setText(DateUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunriseTime()*1000L, timeOffsetMillis,"hh:mm a"));
                holderViews.sunsetText.setText(DateUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunsetTime()*1000L, timeOffsetMillis,"hh:mm a"));
            }
            // Keeps at least one integer digit and up to six decimals with trailing zeros dropped,
            // so 2.0 prints as "2" and 0.508 as "0.508".
            DecimalFormat df = new DecimalFormat("#0.######");
            holderViews.windSpeedDetails.setText(WeatherUtils.formatWindSpeed(context,currently.getWindSpeed()));

            // When the unit preference is unset it defaults to mm. Intensity is treated as inches
            // and converted for mm, so 0.02 in shows as 0.508 mm.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                holderViews.precipitationText.setText(df.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                holderViews.precipitationText.setText(df.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            if (isFahrenheit) {
                holderViews.feelsLikeText.setText(Math.round(currently.getApparentTemperature())+"");
                holderViews.temperatureTypeDetails.setText("f");
                holderViews.temperatureDetails.setText(Math.round(currently.getTemperature())+"");
                holderViews.minTemperatureDetails.setText(Math.round(today.getTemperatureMin())+"");
                holderViews.maxTemperatureDetails.setText(Math.round(today.getTemperatureMax())+"");
            } else {
                holderViews.feelsLikeText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))+"");
                holderViews.temperatureTypeDetails.setText("c");
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    holderViews.temperatureDetails.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                }
                else {
                    holderViews.temperatureDetails.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                }

                holderViews.minTemperatureDetails.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))+"");
                holderViews.maxTemperatureDetails.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))+"");
            }
            // Gets the same offset, unit and clock format as the rest of the page; passing this
            // lets the list report item touches back to onItemTouched.
            HourlyAdapter hourlyAdapter = new HourlyAdapter(context, dataHours, timeOffsetMillis, isFahrenheit, is12h, null, this);
            LinearLayoutManager hourLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            holderViews.hourRecycler.setLayoutManager(hourLayoutManager);
            holderViews.hourRecycler.setItemAnimator(new DefaultItemAnimator());
            holderViews.hourRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();

            DailyTemperatureAdapter dailyAdapter = new DailyTemperatureAdapter(context, dataDays, timezone, isFahrenheit, null, null);
            LinearLayoutManager dayLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            holderViews.dayRecycler.setLayoutManager(dayLayoutManager);
            holderViews.dayRecycler.setItemAnimator(new DefaultItemAnimator());
            // Turned off so this vertical list's scrolling is not sent as nested scrolls to a
            // scrolling parent.
            holderViews.dayRecycler.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The 600 minimum is in pixels and is set only on API 23 and above.
                holderViews.dayRecycler.setMinimumHeight(600);
            }
            holderViews.dayRecycler.setAdapter(dailyAdapter);
            dailyAdapter.notifyDataSetChanged();

            // pageTouchBlocker is told on every touch of the hour list. The return value comes from
            // the list's own handling, so horizontal scrolling still works.
            holderViews.hourRecycler.setOnTouchListener((v, event) -> {
                if (pageTouchBlocker != null) {
                    pageTouchBlocker.onHourListTouched();
                }
                return holderViews.hourRecycler.onTouchEvent(event);
            });
        }
    }

    /**
     * Wires the banner's views and listeners even when weather is null, and fills in weather data
     * only when it is present. Any exception ends the binding where it happened and is dropped
     * without logging.
     */
    private void bindBannerView(View view, LockScreenViewHolder holderViews) {
        try {

            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            holderViews.summaryText = view.findViewById(R.id.tv_summary_lock);
            holderViews.temperatureTypeText = view.findViewById(R.id.tv_type_temperate_lock);
            holderViews.hourText = view.findViewById(R.id.tv_time_hour_lock);
            holderViews.amPmText = view.findViewById(R.id.tv_type_time_lock_home);
            holderViews.dayText = view.findViewById(R.id.tv_time_day_lock);
            holderViews.temperatureText = view.findViewById(R.id.tv_temperature_lock);
            holderViews.maxTemperatureText = view.findViewById(R.id.tv_temperature_max_lock);
            holderViews.minTemperatureText = view.findViewById(R.id.tv_temperature_min_lock);
            holderViews.windSpeedText = view.findViewById(R.id.tv_wind_speed);
            holderViews.weatherIcon = view.findViewById(R.id.iv_thumbnail_weather);
            holderViews.hourForecastRecycler = view.findViewById(R.id.rv_hour_weather);
            holderViews.settingsIcon = view.findViewById(R.id.iv_setting_lock);
            holderViews.cameraIcon = view.findViewById(R.id.iv_camera_lock);
            holderViews.addressText = view.findViewById(R.id.tv_address_lock);
            holderViews.unlockBar = view.findViewById(R.id.iv_unlock);

            // Only the most recently bound banner's clock views are kept here. onTimeTick(), which
            // runs from the minute tick, writes only to these two views.
            hourText = holderViews.hourText;
            amPmText = holderViews.amPmText;


            // Puts the custom unlock bar back to its starting state before its listeners are
            // attached.
            holderViews.unlockBar.reset();
            holderViews.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (pageTouchBlocker != null) {
                        pageTouchBlocker.onUnlocked();
                    }

                }
            });

            holderViews.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // This dereferences pageTouchBlocker without the null check used in onUnlock
                    // above, so the touch handler needs a non-null listener.
                    LockScreenPagerAdapter.this.pageTouchBlocker.onUnlockBarTouched();
                    // Returning false leaves the touch to the unlock bar's own handling, so the
                    // slide gesture still works after the blocker is told.
                    return false;
                }
            });
            holderViews.settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClicked(v, true);
                    // Passes this holder, so the dialog is cached per bound banner and reused when
                    // the icon is tapped again.
                    showMenuDialog(holderViews, v);
                }
            });
            holderViews.cameraIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClicked(v, true);
                }
            });


            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);
                int iconId = WeatherUtils.getWeatherIconResource(currently.getIcon());
                if (currently.getSummary().contains("Humid")) {
                    iconId = R.drawable.humidity;
                }
                holderViews.unlockBar.setContentDescription("Gif");
                holderViews.addressText.setText(title);
                // The date uses the device's current time and default time zone, not the
                // location's offset.
                holderViews.dayText.setText(WeatherUtils.formatDate(System.currentTimeMillis(), java.util.TimeZone.getDefault().getID(), context));
                holderViews.summaryText.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), context));
                holderViews.weatherIcon.setImageResource(iconId);
                // Called here because hourText and amPmText were set above, so the clock shows at
                // once instead of waiting up to a minute for the next tick.
                onTimeTick();
                holderViews.windSpeedText.setText(WeatherUtils.formatWindSpeed(context,currently.getWindSpeed()));
                if (isFahrenheit) {
                    holderViews.temperatureText.setText(Math.round(currently.getTemperature())+"");
                    holderViews.minTemperatureText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
                    holderViews.maxTemperatureText.setText(String.valueOf(Math.round(today.getTemperatureMax())));
                    holderViews.temperatureTypeText.setText("f");
                } else {
                    holderViews.temperatureTypeText.setText("c");
                    // The Celsius display follows the same Fahrenheit-to-Celsius rule as the
                    // detail page, with a "c" label instead of "f".
                    if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                        holderViews.temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                    } else {
                        holderViews.temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                    }
                    holderViews.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))));
                    holderViews.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))));
                }
                ArrayList<DataHour> dataHours = weather.getHourly().getData();
                HourlyAdapter hourlyAdapter = new HourlyAdapter(context, dataHours, timeOffsetMillis, isFahrenheit, is12h, null, this);
                LinearLayoutManager hourLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                holderViews.hourForecastRecycler.setLayoutManager(hourLayoutManager);
                holderViews.hourForecastRecycler.setItemAnimator(new DefaultItemAnimator());
                holderViews.hourForecastRecycler.setAdapter(hourlyAdapter);
                hourlyAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Builds the dialog only once per holder and then reuses it. The toggle states are loaded
     * again from preferences each time it opens, so changes that were not confirmed with Done are
     * dropped on the next open.
     */
    private void showMenuDialog(LockScreenViewHolder holder, View view) {
        if (holder.menuDialog == null) {
            holder.menuDialog = new Dialog(context);
            holder.menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedView = inflater.inflate(R.layout.dialog_rename, null);
            // Android requires window features to be requested before content is set, so this must
            // stay ahead of setContentView.
            holder.menuDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Shown from a service, so the dialog needs a system window type
            holder.menuDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.menuDialog.setContentView(inflatedView);
            holder.menuDialog.setCancelable(true);
            WeatherUtils.setupDialogLayout(context, inflatedView, 90, Color.WHITE);
        }

        ToggleButton toggleLockScreen = holder.menuDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton toggleNotification = holder.menuDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDone = holder.menuDialog.findViewById(R.id.tvDoneLock);
        // Notification state is stored as the string "true" or "false", while the lock-screen flag
        // is stored as a real boolean.
        toggleNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context)));
        toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // Without notification permission, the notification toggle shows its saved state but
        // cannot be changed.
        if (permissionChecker.areNotificationsEnabled()) {
            toggleNotification.setClickable(true);
        } else {
            toggleNotification.setClickable(false);
        }
        // Each call sets a new listener that replaces the one from the last call, so it always
        // works on this call's toggle views.
        tvDone.setOnClickListener(v -> {
            // Steps run in this order: report the click, close the dialog, broadcast the unlock,
            // then apply the notification toggle. If notifications are blocked, only a toast is
            // shown and the notification preference is left unchanged.
            clickListener.onItemClicked(v, false);
            holder.menuDialog.dismiss();
            sendUnlockBroadcast();
            if (permissionChecker.areNotificationsEnabled()) {
                if (toggleNotification.isChecked()) {
                    AlarmScheduler.scheduleDailyNotification(context);
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
                } else {
                    AlarmScheduler.cancelDailyNotification(context);
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
                }
            } else {
                Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
            // Turning the lock screen off saves the flag before stopping the service, so a restart
            // does not show it again. The page is then unlocked through pageTouchBlocker, which must
            // not be null.
            if (!toggleLockScreen.isChecked()) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                stopLockService();
                pageTouchBlocker.onUnlocked();
            }

        });
        holder.menuDialog.show();
    }

    private void stopLockService() {
        // An explicit intent naming the lock-screen service class, stopped through the same
        // service context.
        Intent intent = new Intent(context, ServiceLockScreen.class);
        context.stopService(intent);
    }

    private void sendUnlockBroadcast() {
        // Sends a broadcast that carries only this action string, so any receiver registered for
        // that action receives it.
        Intent intent = new Intent("com.brinera.daily.weather.forecast.unlock");
        context.sendBroadcast(intent);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pager removes pages one at a time. Each call also drops the adapter from all three
        // loaders, so after the first page is removed no loader callbacks arrive, even if the
        // other page is still shown.
        container.removeView((View) object);
        DailyWeatherLoader.unregister(this);
        CurrentWeatherLoader.unregister(this);
        HourlyWeatherLoader.unregister(this);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public void onTimeTick() {
        // Does nothing until a banner has been bound, so ticks that come before that have no
        // effect.
        if (hourText != null && amPmText != null) {
            try {
                // The 12-hour preference is read on every tick. At 14:05 the clock shows "14:05"
                // with an empty marker in 24-hour mode, or "02:05" and the locale's PM marker in
                // 12-hour mode.
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    hourText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    amPmText.setText("");
                } else {
                    String am_pm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    String h_mm = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    hourText.setText(h_mm);
                    amPmText.setText(am_pm);
                }

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Declares no methods; it only types the constructor's callback argument.
     */
    public interface LockScreenListener {

    }

    /**
     * Each instantiateItem call creates a fresh holder. The banner bind fills one set of fields
     * and the detail bind fills another, so in any one holder only that page's fields are set.
     */
    private class LockScreenViewHolder {
        LinearLayout adTopLayout;
        LinearLayout adBottomLayout;
        RecyclerView dayRecycler;
        RecyclerView hourRecycler;
        TextView temperatureText;
        TextView temperatureDetails;
        TextView maxTemperatureText;
        TextView minTemperatureText;
        RecyclerView hourForecastRecycler;
        TextView windSpeedText;
        TextView addressText;
        TextView summaryText;
        TextView windSpeedDetails;
        TextView dayText;
        TextView hourText;
        TextView amPmText;
        UnlockBar unlockBar;
        ImageView weatherIcon;
        ImageView settingsIcon;
        ImageView cameraIcon;
        TextView windDetails;
        TextView summaryDetails;
        TextView nameText;
        TextView humidityText;
        TextView precipitationText;
        TextView feelsLikeText;
        TextView temperatureTypeDetails;
        TextView temperatureTypeText;
        TextView sunriseText;
        TextView maxTemperatureDetails;
        TextView minTemperatureDetails;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;
        ImageView weatherHomeIcon;
        ImageView shareIcon;
        ImageView rateIcon;
        ImageView precipTypeIcon;
        TextView chanceOfRainText;
        TextView uvIndexText;
        TextView moonPhasesText;
        ImageView moonPhaseIcon;
        /**
         * Created lazily by showMenuDialog the first time it runs for this holder, then shown
         * again on later taps.
         */
        private Dialog menuDialog;
    }

}
