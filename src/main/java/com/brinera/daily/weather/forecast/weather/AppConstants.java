package com.brinera.daily.weather.forecast.weather;

import android.view.animation.AlphaAnimation;

import com.brinera.daily.weather.forecast.weather.fragments.graph.GraphFragment;
import com.brinera.daily.weather.forecast.weather.fragments.summary.SummaryFragment;
import com.brinera.daily.weather.forecast.weather.fragments.detail.DetailFragment;
import com.brinera.daily.weather.forecast.weather.fragments.alerts.AlertsFragment;
import com.brinera.daily.weather.forecast.weather.fragments.hourly.HourListFragment;
import com.brinera.daily.weather.forecast.weather.fragments.daily.DayListFragment;
import com.google.android.gms.ads.AdView;

public class AppConstants {

    /**
     * Shared banners held statically for the whole process: MainActivity loads the page, dialog
     * and smart banners, the radar screen its own.
     */
    public static AdView pageBanner;
    public static AdView dialogBanner;
    public static AdView smartBanner;
    public static AdView radarBanner;
    /**
     * Fades from full opacity down to 0.2; this one instance is shared by every view that uses it.
     */
    public static final AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0.2f);
    public static int adCounter = 0;

    /**
     * Listener lists created once when the class loads: each tells the forecast pages registered
     * with it that one display setting changed.
     */
    public static DayListFragment dateTimeFormatListeners = new DayListFragment();
    public static HourListFragment temperatureUnitListeners = new HourListFragment();
    public static SummaryFragment windSpeedUnitListeners = new SummaryFragment();
    public static AlertsFragment pressureUnitListeners = new AlertsFragment();
    public static GraphFragment backgroundListeners = new GraphFragment();
    public static DetailFragment precipitationUnitListeners = new DetailFragment();

    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";
    public static String graphTag = "dailygraph";

    public static String supportAddress = "feedback@app.example";
    public static boolean isLoaded = false;

    public static String VERSION = "1.";
    public static boolean lockScreenPending = false;
    /**
     * What the exit prompt would promote; nothing sets it.
     */
    public static String exitPromptData;
    public static TimeTickHandler timeTickHandler = new TimeTickHandler();
}
