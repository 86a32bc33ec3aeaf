/*
 * Runs the app's home screen. It shows a splash, with an optional full-screen ad, and then a view
 * pager of saved addresses with an advertisement entry kept at the end of the list. It finds the
 * current location through a GPS location service or an IP lookup, and it handles the lock-screen
 * toggle, banner ads, back navigation and the exit flow. Broadcast receivers registered in
 * onCreate feed location, connectivity, locale, unlock and time-tick events into one shared
 * `addresses` list, which is refilled in place before the pager adapter is created or notified.
 * Screens started for a result report back through onActivityResult by request code: 110, 115,
 * 116, 888 and the overlay code.
 */
package com.brinera.daily.weather.forecast;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.brinera.daily.weather.forecast.activities.ActivityHolder;
import com.brinera.daily.weather.forecast.activities.MyLocationActivity;
import com.brinera.daily.weather.forecast.adapters.WeatherPagerAdapter;
import com.brinera.daily.weather.forecast.custom.CustomViewPager;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.Preference;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.fragments.DailyWeatherFragment;
import com.brinera.daily.weather.forecast.fragments.HourlyListFragment;
import com.brinera.daily.weather.forecast.fragments.HourlyWeatherFragment;
import com.brinera.daily.weather.forecast.fragments.NavigationDrawerFragment;
import com.brinera.daily.weather.forecast.models.FamousCity;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;
import com.brinera.daily.weather.forecast.models.Location.Location;
import com.brinera.daily.weather.forecast.models.LocationNetwork;
import com.brinera.daily.weather.forecast.network.LocationFetcher;
import com.brinera.daily.weather.forecast.network.MoreAppsFetcher;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.news.WeatherNewsPolicy;
import com.brinera.daily.weather.forecast.radar.RadarActivity;
import com.brinera.daily.weather.forecast.service.LocationService;
import com.brinera.daily.weather.forecast.service.NotificationService;
import com.brinera.daily.weather.forecast.service.ServiceLockScreen;
import com.brinera.daily.weather.forecast.util.AdHelper;
import com.brinera.daily.weather.forecast.util.AppStoreHelper;
import com.brinera.daily.weather.forecast.util.GeoPlaceHelper;
import com.brinera.daily.weather.forecast.util.PermissionHelper;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.brinera.daily.weather.forecast.weather.customview.PageChangeHandler;
import com.brinera.daily.weather.forecast.weather.indicator.CirclePageIndicator;
import com.brinera.daily.weather.forecast.weather.listener.LockScreenCallback;
import com.brinera.daily.weather.forecast.weather.listener.SingleClickListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.lib.ExitPrompt;
import com.weather.lib.WeatherLib;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the LockScreenCallback handed to the drawer fragment in initViews, while the lock button
 * and the overlay result report to a separate lockListener set through setLockScreenCallback.
 */
public class MainActivity extends ActivityHolder implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, LockScreenCallback {
    /**
     * Assigned to this activity in onCreate, after the receivers, views, ad loading and splash
     * timer have been set up.
     */
    public static MainActivity instance;


    /**
     * Minimum time in milliseconds the splash image stays up. startSplashTimer adds 5000 ms for
     * non-pro builds, so the whole timer runs 7000 ms unless a tick ends it early.
     */
    private static int splashDuration = 2000;
    CountDownTimer splashTimer;
    /**
     * Set by showInterstitialAd when an ad is shown during back navigation, and never cleared in
     * this class, so after that showExitAd always goes straight to the exit dialog.
     */
    private volatile boolean interstitialShown = false;

    /**
     * Set by localeReceiver and consumed in onRestoreInstanceState, which restarts the activity
     * when the flag is set.
     */
    private static volatile boolean localeChanged = false;


    /**
     * Posted by resetTitleScroll three seconds after each title change. It turns the
     * end-ellipsized title into a marquee that scrolls forever, because a repeat limit of -1 means
     * no limit.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };

    /**
     * Cleared in onDestroy. The IP-location callbacks return early when this is false so they do
     * not touch the views of a destroyed activity.
     */
    private volatile boolean alive = true;

    public void setLockScreenCallback(LockScreenCallback l) {
        this.lockListener = l;
    }

    /**
     * Must be set through setLockScreenCallback before the lock button, the turn-off dialog or the
     * overlay-permission result is used, because all of them call it directly.
     */
    private LockScreenCallback lockListener;
    /**
     * Cached by loadAddressesAndLocate. initViews reads the same preference into a local variable
     * of the same name, which hides this field there.
     */
    private boolean currentLocationEnabled;

    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;

    private ConnectivityManager connectivityManager;

    /**
     * Static so the unlock receiver and other code can reach the drawer. It is assigned in
     * initViews from the layout's navigation_drawer fragment.
     */
    public static NavigationDrawerFragment drawerFragment;
    /**
     * One list instance shared with WeatherPagerAdapter and PageChangeHandler. Every rebuild
     * therefore clears and refills it in place instead of replacing it, then runs ensureAdEntry so
     * the advertisement entry sits last. Address index i is shown on pager page i + 1.
     */
    private ArrayList<Address> addresses = new ArrayList<Address>();

    private CustomViewPager pager;
    private WeatherPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private ImageView locationImage;

    /**
     * At most one progress dialog exists at a time: showProgressDialog dismisses the previous one,
     * and dismissProgressDialog sets this back to null.
     */
    private ProgressDialog busyDialog;
    /**
     * Set by other code while a detail fragment is open. handleBack clears all three, and
     * refreshAllViews updates only those that are not null.
     */
    public HourlyListFragment hourlyFragment;
    public DailyWeatherFragment dailyFragment;
    public HourlyWeatherFragment dayFragment;
    private ImageView giftImage;
    private RelativeLayout optionLayout;
    private LinearLayout locationLayout;
    private TextView titleView;
    private TextView lockTextView;
    private ImageView lockImage;
    private LinearLayout lockLayout;


    View splashView;
    private InterstitialAd interstitialAd;
    InterstitialAd openAppInterstitial;


    public TextView getLockTextView() {
        return this.lockTextView;
    }

    public View getAddLocationView() {
        return this.locationLayout;
    }

    /**
     * Set when the user taps the location icon. While it is true, the next location result moves
     * the pager to page 1. It is cleared on cancel, on a denied permission and after a successful
     * IP lookup.
     */
    private boolean locationRequested = false;

    /**
     * Loaded from the KEY_FIRT_SETTINGS preference. It lets the GPS-settings prompt appear once at
     * startup; once shown, the flag is cleared and saved as false.
     */
    private boolean firstSettings = false;
    /**
     * Taken from the launch intent. When true, the address named by widgetLocation is selected
     * after the pager is built and again after an IP lookup succeeds. Tapping the location icon
     * clears it.
     */
    private boolean hasWidget = false;
    private String widgetLocation;

    /**
     * Counts back-stack pops in handleBack. The interstitial is offered when the count before the
     * increment is 0, 3, 6 and so on, which is the 1st, 4th and 7th pop.
     */
    private int interstitialCounter = 0;
    public boolean openSettingsFlag = false;
    private MaterialDialog newsPermissionDialog;

    /**
     * Stays 0 until setHeaderImage runs. setHeaderSearchBackground treats 0 as no choice yet and
     * falls back to bg1.
     */
    private int headerBackgroundRes;

    private CirclePageIndicator pageIndicator;

    private AlertDialog exitDialog, networkDialog;

    private LinearLayout titleToolbarLayout;

    /**
     * Number of smart-banner retries made after failures. It allows two retries, so three attempts
     * in all, and is reset on success or when the retries run out.
     */
    private int bannerRetryCount = 0;

    /**
     * Title to put back when returning from a detail fragment, because those fragments may change
     * the toolbar title.
     */
    private String currentTitle;
    private PageChangeHandler pageChangeListener;

    Handler titleHandler;
    /**
     * Set to null by finishRunnable just before it finishes the activity, so postExitCheck must
     * not run after that.
     */
    private Handler handler = new Handler();

    /**
     * Polls every 100 ms after postExitCheck until ExitPrompt reports that a finish was requested.
     * It then clears the request, stops polling and finishes the activity.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {

            if (ExitPrompt.isFinishRequested()) {
                ExitPrompt.setFinishRequested(false);

                // Removes any queued copy before the handler and runnable are set to null, so no
                // pending post runs afterwards.
                handler.removeCallbacks(finishRunnable);

                finishRunnable = null;
                handler = null;
                finish();

            } else {
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Handles two kinds of broadcast. With the DETECT_LOCATION extra it falls back to an IP
     * lookup. Without it, it rebuilds the shared list from storage and shows the new location.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null
                    && intent.getExtras().containsKey("DETECT_LOCATION")) {

                requestLocationByIp(true);

            } else {
                dismissProgressDialog();

                List<Address> addressList = ApplicationModules.getAddressList(context);

                addresses.clear();
                addresses.addAll(addressList);
                // Keeps the advertisement entry last after the refill, because other code relies
                // on that position.
                ensureAdEntry(addresses);

                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // Jumps to page 1, which holds addresses[0], only when the user asked for the
                // location and at least one real address sits before the ad entry. For example,
                // [current, ad] has size 2, so the pager moves to page 1.
                if (pager != null
                        && addresses.size() >= 2
                        && locationRequested) {
                    pager.setCurrentItem(1);
                }

                // Reloads page 1 so its fragment shows the newly saved location instead of cached
                // data.
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.reloadFragment(1);
                }

            }
        }
    };

    /**
     * Only records the change. The restart happens in onRestoreInstanceState when the system
     * recreates the activity.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;

        }
    };


    /**
     * When the network comes back, it closes the network dialog and starts banner loading. It then
     * starts an IP lookup if current location is on but no address is saved, and otherwise reloads
     * the visible page. When the network is lost, it closes the progress dialog and shows a toast.
     * Failures in either branch are swallowed.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetworkConnected = false;
            try {
                isNetworkConnected = WeatherUtils.isNetworkConnected(MainActivity.this);
            } catch (Exception ignored) {

            }
            try {
                if (isNetworkConnected) {

                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }

                    startAdLoading();
                    boolean locationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

                    Address currentAddress = ApplicationModules.getCurrentAddress(getContext());

                    if (currentAddress == null && locationEnabled) {
                        requestLocationByIp(true);
                    } else {
                        if (pagerAdapter != null) {
                            pagerAdapter.reloadFragment(pager.getCurrentItem());
                        }
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {

            }

        }
    };

    /**
     * Keeps the lock icon and the drawer's lock state in step with the KEY_LOCK_SCREEN preference
     * after another component changes it.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if (drawerFragment != null) {
                drawerFragment.refreshLockState();
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute, and each tick is forwarded to the shared time-tick
     * handler.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppConstants.timeTickHandler.onTimeTick();
        }
    };

    /**
     * True between onStop and onResume. onSplashFinished checks it so it does not show the
     * interstitial while the activity is not visible.
     */
    public volatile boolean stopped = false;

    private int adCount = 0;

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the support fragment manager restores
        // no fragments, so every page is built fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_home);

        ButterKnife.bind(this);

        UtilsLib.preventCrashError(this);


        // Must exist before initViews, because initViews calls loadAddressesAndLocate, which can
        // call requestLocationByIp, which reads this helper.
        ipLocationHelper = new LocationFetcher(MainActivity.this);
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);


        // Each of the five receivers registered here is unregistered in onDestroy. Adding one here
        // needs a matching unregister there.
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));

        registerReceiver(unlockReceiver, new IntentFilter("com.brinera.daily.weather.forecast.unlock"));

        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Runs before startSplashTimer, because the timer uses splashView, which is looked up in
        // initViews.
        initViews();


        // Runs before the splash timer starts so its ticks can see the ad. If ads are off or there
        // is no network, the field stays null and the first tick, after about 100 ms, ends the
        // splash.
        new Thread(() -> loadInterstitialAd()).run();

        startSplashTimer();

        loadFamousCities();

        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Weather library setup and banner loading wait 2000 ms, so they run after the first
        // frames of the splash.
        new Handler().postDelayed(() -> {
            initWeatherLib();
            startAdLoading();
        }, 2000);

        WeatherUtils.loadImage(this, R.drawable.bg1, homeImage);
        clearOldHourlyData();
        loadMoreApps();


    }

    /**
     * Once the splash ends and the device is online, it starts location detection: without the
     * location permission it asks for it; with it, it shows the GPS-settings dialog on the first
     * run when GPS is off and otherwise starts the location service. The lock-screen service, the
     * settings intent and the launch prompts are handled in every case.
     */
    private void startAfterSplash() {
        if (WeatherUtils.isNetworkConnected(this)) {

            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }

        this.updateLockScreenService();

        // Runs before checkProVersionPrompt so openSettingsFlag is already set, which keeps the
        // pro prompt from appearing when the app was opened for settings.
        this.handleSettingsIntent();

        // show dialog announce app pro when app open
        checkProVersionPrompt();
        // The news-permission dialog is offered from the second launch on, because the stored
        // count is at least 1 there before the increment.
        int openCount = PreferenceHelper.getIntSPR("KEY_OPEN_COUNT", getContext());
        /*show dialog enableTodayWeatherNews*/
        if (openCount >= 1) {
            showTodayWeatherNewsDialog(true);
        }
        openCount++;
        // Wraps the counter to keep it from growing without bound while staying at least 1. For
        // example, a stored 9999 becomes 10000, which is saved as 100.
        if (openCount == 10000) {
            openCount = 100;
        }
        PreferenceHelper.saveIntSPR("KEY_OPEN_COUNT", openCount, getContext());
    }

    /**
     * An OPEN_APP_SETTINGS extra on the launch intent sets openSettingsFlag. After 200 ms goBack
     * runs, which opens the drawer when no fragment is on the back stack and the drawer is closed.
     */
    public void handleSettingsIntent() {
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsFlag = true;
        }

        new Handler().postDelayed(() -> {

            if (openSettingsFlag) {
                goBack();
            }

        }, 200);
    }

    public void showExitAd() {
        // When interstitialShown is true, an interstitial was already shown during back
        // navigation, and the exit dialog opens directly. exitPending makes the listener's
        // onAdClosed callback open the exit dialog afterwards.
        if (openAppInterstitial != null && openAppInterstitial.isLoaded() && !interstitialShown) {
            exitPending = true;
            openAppInterstitial.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Each cancel of the news-permission dialog adds one to a stored counter.
     * isOverlayCancelLimitReached reports true from two cancels on.
     */
    private void increaseOverlayCancelCount() {
        SharedPreference.setInt(this, "com.brinera.daily.weather.forecastCOUNT_CANCEL_OVERLAY_PERMISSION",
                SharedPreference.getInt(this, "com.brinera.daily.weather.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1);
    }

    private boolean isOverlayCancelLimitReached() {
        int count = SharedPreference.getInt(this, "com.brinera.daily.weather.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        return count >= 2;
    }

    /**
     * The dialog appears only while news is enabled, the overlay permission is missing and no copy
     * of this dialog is showing. On a first-time call after two cancels, news is turned off
     * instead and no dialog is shown.
     */
    public void showTodayWeatherNewsDialog(boolean isFirstTime) {
        if (WeatherNewsPolicy.isNewsEnabled(getContext()) && !WeatherUtils.canDrawOverlays(this)
                && (newsPermissionDialog == null || !newsPermissionDialog.isShowing())) {

            if (isOverlayCancelLimitReached() && isFirstTime) {
                WeatherNewsPolicy.setNewsEnabled(getContext(), false);
                return;
            }

            newsPermissionDialog = new MaterialDialog.Builder(getContext())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .onNegative((dialog, which) -> increaseOverlayCancelCount())
                    .positiveText(R.string.lbl_grant)
                    .onPositive((dialog, which) -> RuntimePermissions.requestOverlayPermission(MainActivity.this))
                    .build();
            newsPermissionDialog.show();
        }
    }

    private void loadMoreApps() {

        new MoreAppsFetcher(this.getApplicationContext()).fetchMoreApps();
    }

    private void clearOldHourlyData() {
        new Handler()
                .postDelayed(() -> ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getContext()), 3000);
    }

    /**
     * Warns when GPS is on but the location mode is not high accuracy. The service is started in
     * every case, and the method always returns true.
     */
    public boolean startLocationService() {
        if (isLocationModeOn() == false && isGpsEnabled() == true) {
            showGpsLowAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }

    /**
     * On KitKat and later, only the high-accuracy mode counts as on. A failed lookup leaves the
     * mode at 0 and returns false. Before KitKat, any non-empty list of allowed providers counts
     * as on.
     */
    public boolean isLocationModeOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } else {
            String locationProviders = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Cannot be dismissed by tapping outside. Cancel gives up on the user's location request.
     * Settings opens the location settings with code 116, and onActivityResult then starts
     * detection again.
     */
    private void showGpsLowAccuracyDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> {
                    locationRequested = false;
                    dismissProgressDialog();
                })
                .positiveText(R.string.settings)
                .onPositive((dialog, which) -> {
                    Intent locIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(locIntent, 116);
                })
                .build().show();
    }

    /**
     * Clears stopped, then brings the lock icon, the banners and the visible page up to date with
     * any changes made while the activity was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        BaseApplication.activityResumed();

        // update lock home button
        updateLockIcon();
        refreshAllViews();
        if (this.pagerAdapter != null) {
            this.pagerAdapter.updateFragment(pager.getCurrentItem());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        BaseApplication.activityPaused();

    }

    @Override
    protected void onStop() {
        stopped = true;
        WeatherUtils.setKeyboardVisible(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        alive = false;
        // splashTimer is created in onCreate through startSplashTimer, so it exists here.
        // Cancelling it stops ticks from reaching this activity after it is destroyed.
        splashTimer.cancel();
        unregisterReceiver(locationReceiver);

        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(unlockReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    /**
     * Counts launches in a stored counter, 500 ms after startup, unless the prompt was turned off.
     * The dialog shows at count 3, which is then stored as 5, and after that at every multiple of
     * 5. Launch 3 shows it and stores 5; launches 4 to 8 give 6 to 10, so launch 8 shows it, then
     * launch 13, and so on.
     */
    private void checkProVersionPrompt() {

        if (!AppConfig.isProVersion && !openSettingsFlag) {
            new Handler().postDelayed(() -> {
                boolean isDisableGetProVersion = SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false);
                if (!isDisableGetProVersion) {
                    int getProCount = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0);
                    getProCount++;
                    SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", getProCount);
                    if (getProCount > 0 && (getProCount == 3 || getProCount % 5 == 0)) {
                        if (getProCount == 3) {
                            SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                        }
                        showGetProDialog();
                    }
                }
            }, 500);
        }
    }

    /**
     * Runs on every start so the notification alarm and service come back whenever the screen is
     * shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        scheduleNotification();
    }

    /**
     * Only when the ongoing-notification preference is on, it sets a wake-up alarm that repeats
     * every half hour from now and starts the service at once. FLAG_CANCEL_CURRENT with the same
     * request code and intent replaces the earlier pending intent instead of adding another.
     */
    public void scheduleNotification() {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent notificationService = new Intent(this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                    notificationService, PendingIntent.FLAG_CANCEL_CURRENT);
            Calendar cal = Calendar.getInstance();
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            startService(new Intent(this, NotificationService.class));

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After a locale change, the activity restarts in a cleared task so every screen is
        // rebuilt with the new resources. The saved state is not restored. The flag is static: the
        // instance that heard the change is not the one the system recreates.
        if (localeChanged) {
            localeChanged = false;
            Intent i = new Intent(MainActivity.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Nothing is loaded when ads are disabled or there is no network. Otherwise the smart, page
     * and dialog banners are created in that order.
     */
    private void startAdLoading() {

        if (!AppConfig.adsEnabled || !UtilsLib.isNetworkConnect(getContext())) {
            return;
        }

        new Thread(() -> {
            loadSmartBannerAd();
            loadPageBannerAd();
            loadDialogBannerAd();
        }).run();

    }

    /**
     * Stores the banner in AppConstants, where the fragments read it. On failure it hides the
     * banner and retries: with the count at 0 it retries and the count becomes 1, then 2, and a
     * third failure resets it to 0. On load it shows the banner and refreshes the views so the
     * fragments attach it.
     */
    private void loadSmartBannerAd() {
        if (!AppConfig.adsEnabled) {
            return;
        }
        if (!UtilsLib.isNetworkConnect(getContext())) {
            return;
        }
        AppConstants.smartBanner = AdHelper.createSmartBanner(getContext(), new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppConstants.smartBanner.setVisibility(View.GONE);

                // Retry loading ads
                if (bannerRetryCount < 2) {
                    bannerRetryCount++;
                    loadSmartBannerAd();
                } else {
                    bannerRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppConstants.smartBanner.setVisibility(View.VISIBLE);
                bannerRetryCount = 0;
                refreshAllViews();
            }

        });

    }

    /**
     * Works like the smart banner but without retries. The null checks cover the listener firing
     * after the shared field was cleared.
     */
    private void loadPageBannerAd() {
        if (!AppConfig.adsEnabled) {
            return;
        }
        if (!UtilsLib.isNetworkConnect(getContext())) {
            return;
        }
        AppConstants.pageBanner = AdHelper.createPageBanner(getContext(), new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AppConstants.pageBanner != null) {
                    AppConstants.pageBanner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AppConstants.pageBanner != null) {
                    AppConstants.pageBanner.setVisibility(View.VISIBLE);
                    refreshAllViews();
                }

            }

        });

    }

    /**
     * This banner is not shown on the home screen. showExitDialog attaches it to the exit dialog,
     * so only its visibility is updated here.
     */
    private void loadDialogBannerAd() {
        if (!AppConfig.adsEnabled) {
            return;
        }
        if (!UtilsLib.isNetworkConnect(getContext())) {
            return;
        }
        AppConstants.dialogBanner = AdHelper.createDialogBanner(getContext(), new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AppConstants.dialogBanner != null) {
                    AppConstants.dialogBanner.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (AppConstants.dialogBanner != null) {
                    AppConstants.dialogBanner.setVisibility(View.VISIBLE);
                }

            }

        });

    }

    /**
     * The single interstitial listener serves two flows. These flags tell it which one started the
     * ad: exitPending for the exit dialog and splashPending for finishing startup.
     */
    private volatile boolean exitPending = false, splashPending = false;

    /**
     * A failed load sets the field to null, which makes the splash timer's next tick end the
     * splash without an ad. Closing the ad continues to the exit dialog when an exit is pending.
     * Opening it continues startup when the splash is waiting, so startup runs while the ad is on
     * screen.
     */
    private void loadInterstitialAd() {
        if (!AppConfig.adsEnabled) {
            return;
        }
        if (!UtilsLib.isNetworkConnect(getContext())) {
            return;
        }

        openAppInterstitial = AdHelper.createOpenAppInterstitial(getContext(), new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                openAppInterstitial = null;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (exitPending) {
                    exitPending = false;
                    showExitDialog();
                }
            }


            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (splashPending) {
                    splashPending = false;
                    mProgressLoading.setVisibility(View.GONE);
                    startAfterSplash();

                }
            }

        });
    }


    /**
     * Pushes fresh data and banners into the visible page and into whichever detail fragments are
     * open, for example after a banner finishes loading.
     */
    private void refreshAllViews() {
        if (this.pagerAdapter != null && this.pager != null) {
            this.pagerAdapter.refreshFragment(this.pager.getCurrentItem());
        }
        if (this.dailyFragment != null) {
            this.dailyFragment.updateBanner();
        }
        if (this.hourlyFragment != null) {
            this.hourlyFragment.updateBanner();
        }

        if (this.dayFragment != null) {
            this.dayFragment.updateBanner();
        }

    }

    /**
     * Runs at most once per splash. The early-exit path cancels the timer before calling it. When
     * the interstitial path is taken, startAfterSplash is deferred until the ad listener's
     * onAdOpened callback sees splashPending.
     */
    final void onSplashFinished() {
        if (!stopped && openAppInterstitial != null
                && openAppInterstitial.isLoaded()) {
            // Set before openAppInterstitial.show() so the listener's onAdOpened callback knows to
            // hide the loading overlay and continue startup. Skipped while stopped so startup is
            // not left waiting on a callback.
            splashPending = true;
            openAppInterstitial.show();
        } else {
            startAfterSplash();

            mProgressLoading.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.GONE);
    }

    /**
     * Counts down every 100 ms. The splash image is hidden once 2000 ms have passed, while the
     * loading overlay stays up until onSplashFinished runs. For example, a tick with 4900 ms left
     * of 7000 gives 2100 ms elapsed, so the image is hidden.
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);

        final long total = splashDuration + (AppConfig.isProVersion ? 0L : 5000L);
        splashTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ends the splash early on any tick where openAppInterstitial is null, or where it
                // is loaded and the activity is visible. Cancelling first stops onFinish from
                // calling onSplashFinished a second time.
                if (openAppInterstitial == null
                        || (openAppInterstitial != null && openAppInterstitial.isLoaded()
                        && BaseApplication.isActivityVisible())) {
                    splashTimer.cancel();
                    onSplashFinished();
                    return;
                }

                long elapsed = total - millisUntilFinished;
                if (elapsed >= splashDuration) {
                    splashView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                onSplashFinished();
            }
        };
        splashTimer.start();
    }

    /**
     * Moves the first advertisement entry to the end of the list, or appends a new one labelled
     * with txt_advertisement if there is none. For example, [ad, A, B] becomes [A, B, ad] and [A,
     * B] becomes [A, B, ad]. Only the first ad entry found is moved.
     */
    private void ensureAdEntry(ArrayList<Address> list) {
        try {
            if (list == null) {
                list = new ArrayList<Address>();
            }

            Address adsAddress = null;
            for (int i = 0; i < list.size(); i++) {
                Address address = list.get(i);
                if (address.isAdView()) {
                    adsAddress = address;
                    list.remove(i);
                    break;
                }
            }

            if (adsAddress != null) {
                list.add(adsAddress);
            } else {
                list.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    public boolean isGpsEnabled() {
        LocationManager service = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Cannot be dismissed by tapping outside. Settings opens the location settings with code 116.
     * Cancel falls back to an IP lookup if the user asked for the location, and otherwise starts
     * the location service anyway.
     */
    private void showGpsSettingsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 116);
        });
        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
            if (locationRequested) {
                requestLocationByIp(true);
            } else {
                startLocationService();
            }
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Code 1004 is handled as the location grant: if granted and GPS is off, it shows the settings
     * dialog and saves the first-run flag as false; if granted with GPS on, it starts the service;
     * if denied, it drops the request and uses an IP lookup. Code 1010 is handled as the
     * phone-state grant and only shows a toast when denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1004: {
                boolean permissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

                if (permissionGranted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    locationRequested = false;
                    requestLocationByIp(true);
                }
                break;
            }

            case 1010: {
                boolean permissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

                if (!permissionGranted) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns true when there is no connected network and opens the Wi-Fi settings with code 115.
     * The result branch for 115 rechecks the network after the user returns.
     */
    public boolean checkWifiOrOpenSettings() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean offline;

        // check for state
        if (activeNetwork != null && activeNetwork.isConnected()) {
            offline = false;

        } else {
            offline = true;
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
        }

        return offline;

    }


    /**
     * Starts or stops the lock-screen service to match the KEY_LOCK_SCREEN preference on each
     * startup.
     */
    private void updateLockScreenService() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    private void startLockScreenService() {
        startService(new Intent(this, ServiceLockScreen.class));
        // Checks the phone-state permission 500 ms after the service starts and asks for it only
        // when it is missing.
        new Handler().postDelayed(() -> {
            if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
                PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
            }
        }, 500);
    }

    private void stopLockScreenService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    private void initWeatherLib() {
        try {
            WeatherLib.init(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Replaces any dialog already showing. The new one can be cancelled by back or by an outside
     * touch, so detection can go on after it is gone.
     */
    private void showProgressDialog(String message) {
        try {
            dismissProgressDialog();
            busyDialog = new ProgressDialog(this);
            busyDialog.setMessage(message);
            busyDialog.setCancelable(true);
            busyDialog.setCanceledOnTouchOutside(true);
            busyDialog.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Fills the shared list from storage with the ad entry last. When online with current location
     * on but no saved address or no coordinates, it starts an IP lookup. When offline, it shows
     * the network dialog instead.
     */
    private void loadAddressesAndLocate() {
        this.addresses.clear();
        this.addresses.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdEntry(this.addresses);

        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        boolean network = WeatherUtils.isNetworkConnected(this);
        if (network && currentLocationEnabled) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getContext());

            if (currentAddress == null
                    || currentAddress.getGeometry() == null) {
                requestLocationByIp(true);
            }
        } else if (!network) {
            showNetworkErrorDialog();
        }
    }

    private LocationFetcher ipLocationHelper;

    private void requestLocationByIp(boolean showDetectingDialog) {
        // isBusy stops a second lookup while one is in flight. Nothing happens offline or
        // while current location is off, and no progress dialog is shown in those cases.
        if (!ipLocationHelper.isBusy()
                && WeatherUtils.isNetworkConnected(this)
                && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (showDetectingDialog) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            ipLocationHelper.detectLocation(getContext());
        }
    }

    /**
     * Kept in networkDialog so the connectivity receiver and the code-115 result can close it once
     * the network is back. Cancel also drops a pending location request.
     */
    private void showNetworkErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkWifiOrOpenSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                locationRequested = false;
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Builds a new adapter over the shared list each time it is called, for example after the list
     * changes. The indicator dot radius is 5 dp in pixels, so 10 px at density 2. Page 1 is
     * selected when a real address exists. The title comes from addresses[0]. With only the ad
     * entry present, page 0 is reloaded. Any exception aborts the setup silently.
     */
    private void setupViewPager() {
        try {
            this.pagerAdapter = new WeatherPagerAdapter(this.getSupportFragmentManager(), this.addresses);
            this.pager.setAdapter(pagerAdapter);

            this.pageIndicator.setViewPager(this.pager);
            final float density = getResources().getDisplayMetrics().density;
            this.pageIndicator.setRadius(5 * density);
            this.pageChangeListener = new PageChangeHandler(this.pager, this.pagerAdapter, this.addresses);
            this.pageIndicator.setOnPageChangeListener(this.pageChangeListener);

            // Select Current Location
            if (this.addresses.size() >= 2) {
                pager.setCurrentItem(1);
            }

            setTitleText(this.addresses.get(0).getFormatted_address());

            if (this.addresses.size() == 1) {
                pagerAdapter.reloadFragment(0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Finds the first address whose formatted text matches, ignoring case, and selects page index
     * + 1. For example, a match at index 2 selects page 3. A null name matches nothing, so the
     * pager stays where it is.
     */
    private void selectAddress(String formattedAddress) {

        if (pager != null) {
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getFormatted_address().equalsIgnoreCase(formattedAddress)) {
                    final int page = i + 1;
                    pager.setCurrentItem(page);
                    // A rebuilt pager makes the page's fragment at its next layout: show the place then.
                    pager.post(() -> pagerAdapter.updateFragment(page));
                    break;
                }
            }
        }
    }

    /**
     * Loads the address list and may start detection before the views are looked up. The drawer
     * takes 80 percent of the screen width, for example 864 px on a 1080 px screen. Pager setup
     * waits 100 ms, after which any widget address is selected.
     */
    private void initViews() {

        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        loadAddressesAndLocate();
        pager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = findViewById(R.id.llLocation);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final View drawerView = findViewById(R.id.navigation_drawer);
        optionLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleToolbarLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeImage = (ImageView) findViewById(R.id.ivHome);
        locationImage = (ImageView) findViewById(R.id.ivLocation);

        giftImage = (ImageView) findViewById(R.id.iv_gift_home);
        lockImage = findViewById(R.id.iv_lock_home);
        lockLayout = findViewById(R.id.ll_lock_home);
        lockTextView = findViewById(R.id.tv_lock_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);
        giftImage.setVisibility(View.GONE);
        // The drawer fragment must be declared in activity_home under navigation_drawer, because
        // the calls below use it without a null check.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setLockScreenCallback(this);
        // Get the screen's width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        assert drawerView != null;
        int drawerWidth = screenWidth * 8 / 10;
        drawerView.getLayoutParams().width = drawerWidth;

        if (currentLocationEnabled) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.VISIBLE);

        // Set up the drawer.

        drawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);

        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Makes the pager unclickable while the drawer is open so taps on the drawer do not reach
        // the pages behind it.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                pager.setClickable(false);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                pager.setClickable(true);

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The menu icon toggles the drawer or pops a detail fragment through goBack.
        toolbar.setNavigationOnClickListener(view -> goBack());
        // Ignored while the drawer is open. Online, it opens the location list with code 110 and
        // locks the drawer closed until that result arrives. Offline, it shows the network dialog.
        this.titleToolbarLayout.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                        MainActivity.this.startActivityForResult(intent, 110);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showNetworkErrorDialog();
                    }
                }

            }
        });

        assert locationLayout != null;
        // Marks the tap as a user request so the next result moves to page 1. It then checks, in
        // order, the network, the location permission and GPS, and shows the detecting dialog and
        // starts the service only when all three pass.
        locationImage.setOnClickListener(v -> {
            hasWidget = false;
            locationRequested = true;
            if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                    if (isGpsEnabled()) {
                        showProgressDialog(getString(R.string.alert_detecting_data));
                        startLocationService();
                    } else {
                        showGpsSettingsDialog();
                    }
                } else {
                    RuntimePermissions.requestLocationPermission(getContext());
                }
            } else {
                showNetworkErrorDialog();
            }

        });
        giftImage.setOnClickListener(v -> {
            if (WeatherUtils.isNetworkConnected(getContext())) {
                showAdOrInterstitial();
            } else {
                MainActivity.this.checkWifiOrOpenSettings();
            }

        });
        // Reads the stored state rather than the icon. When the lock screen is off, it turns it on
        // only if overlays are allowed; otherwise it asks for overlay permission, and the result
        // is handled in onActivityResult. When it is on, a confirmation dialog handles turning it
        // off.
        lockLayout.setOnClickListener(v -> {
            lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
            AppConstants.lockScreenPending = false;
            if (!lockScreenOn) {
                if (WeatherUtils.canDrawOverlays(MainActivity.this)) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                    lockImage.setImageResource(R.drawable.ic_lock_home);

                    lockListener.onLockScreenChanged(true, "LOCK_HOME");
                    Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                    startLockScreenService();
                } else {
                    WeatherUtils.requestOverlayPermission(MainActivity.this);
                }
            } else {
                showTurnOffLockDialog();
            }

        });
        updateLockIcon();

        new Handler().postDelayed(() -> {
            setupViewPager();
            if (hasWidget) {
                widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
                selectAddress(widgetLocation);
            }
        }, 100);

    }

    private boolean lockScreenOn;

    @Override
    public boolean onSupportNavigateUp() {
        onBackAction();
        return super.onSupportNavigateUp();
    }


    /**
     * Cannot be dismissed by tapping outside. Turn off saves the preference, updates the icon,
     * notifies lockListener and stops the service. Keep does nothing.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off),
                (dialog, which) -> {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
                    lockImage.setImageResource(R.drawable.ic_unlock_home);
                    lockListener.onLockScreenChanged(false, "LOCK_HOME");

                    stopLockScreenService();
                });
        builder.setNegativeButton(getString(R.string.txt_keep),
                (dialog, which) -> {
                });
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Sets the icon from the saved preference and caches the value in lockScreenOn.
     */
    private void updateLockIcon() {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (lockScreenOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    private ImageView homeImage;

    public void setLocationClickable(boolean isClickable) {
        locationLayout.setClickable(isClickable);
        titleToolbarLayout.setClickable(isClickable);
    }

    public void setToolbarIcon(Drawable drawableIcon) {
        toolbar.setNavigationIcon(drawableIcon);
    }

    /**
     * Remembers the title so goBack and handleBack can restore it after a detail fragment has
     * changed the toolbar.
     */
    public void setTitleText(String area) {
        titleView.setText(area);
        resetTitleScroll();
        currentTitle = area;
    }

    /**
     * Removing the pending runnable first means only the newest title starts its marquee, and only
     * after three seconds without another change.
     */
    public void resetTitleScroll() {
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (titleHandler == null) {
            titleHandler = new Handler();
        }
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);

    }

    /**
     * Hides the pager, the option row and the location icon behind the given background, for
     * example while another view takes over the screen. The back handlers show them again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void hideHomeContent(int backgroundRes) {
        homeImage.setBackgroundResource(backgroundRes);
        locationImage.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    /**
     * While search is visible it uses the search background. Otherwise it restores the header
     * chosen through setHeaderImage, or bg1 when none was chosen.
     */
    public void setHeaderSearchBackground(boolean searchVisible) {
        if (!searchVisible) {
            if (headerBackgroundRes != 0) {
                homeImage.setBackgroundResource(headerBackgroundRes);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }


    }

    /**
     * The default case stores and shows nobg, so later restores use that image instead of a
     * page-specific one.
     */
    public void setHeaderImage(int imageResId, boolean isDefaultBackground) {
        if (isDefaultBackground) {
            headerBackgroundRes = R.drawable.nobg;
            homeImage.setImageResource(R.drawable.nobg);
        } else {
            headerBackgroundRes = imageResId;
            homeImage.setImageResource(imageResId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean locationEnabled = PreferenceHelper
                .getBooleanSPR("KEY_CURRENT_LOCATION", this);

        //check wifi, GPS settings
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkConnected(this)) {

                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }

                // check GPS connection
                if (RuntimePermissions.checkAccessLocationPermission(getContext()) && locationEnabled) {

                    if (!isGpsEnabled() && firstSettings) {
                        showGpsSettingsDialog();
                    }

                }
                // The && binds before the ||, so the page is reloaded when a saved address with
                // coordinates exists or when current location is off. Otherwise detection runs
                // again through the service, or through IP if location services or the permission
                // are missing.
                if (currentAddress != null
                        && currentAddress.getGeometry() != null || !locationEnabled) {
                    if (pagerAdapter != null) {
                        pagerAdapter.reloadFragment(pager.getCurrentItem());
                    }
                } else {
                    if (WeatherUtils.isLocationEnabled(getContext())
                            && RuntimePermissions.checkAccessLocationPermission(getContext())) {
                        startLocationService();
                    } else {
                        requestLocationByIp(true);

                    }
                }
            } else {
                showNetworkErrorDialog();
            }

        }
        // Result from MyLocationActivity: the drawer, locked closed while it was open, is unlocked;
        // the pager is rebuilt if the list changed, then the address that was returned is selected.
        if (requestCode == 110) {
            // Unlocks the drawer for any result with code 110, including a cancel, because it was
            // locked closed when the location list opened.
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (resultCode == RESULT_OK && requestCode == 110) {
            refreshLocationButtons();
            // A changed list needs a reload and a new adapter before selection, because
            // selectAddress searches the refreshed list.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupViewPager();
            }

            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String formattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                selectAddress(formattedAddress);
            }
        }

        // Returns from the location settings with code 116 regardless of resultCode. It detects by
        // GPS if that is now on, and falls back to IP otherwise.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestLocationByIp(true);
            }
        }

        // Denial only notifies lockListener. A grant turns the lock screen on just as the lock
        // button does. Either way the icon is synced from the preference afterwards.
        if (requestCode == WeatherUtils.REQUEST_OVERLAY_PERMISSION) {
            if (!WeatherUtils.canDrawOverlays(MainActivity.this)) {
                lockListener.onLockScreenChanged(false, "LOCK_HOME");

            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockScreenChanged(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();

            }
            updateLockIcon();
        }

        // The radar screen returns an ADDRESS_NAME, optionally with a changed list. The list is
        // rebuilt first so the name can be found.
        if (resultCode == RESULT_OK
                && requestCode == 888) {

            if (data.getExtras() != null) {
                if (data.getExtras().containsKey("ADDRESS_NAME")) {
                    if (data.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                        reloadAddresses();
                        setupViewPager();
                    }

                    String addressName = data.getExtras().getString("ADDRESS_NAME");
                    selectAddress(addressName);
                }
            }
        }

    }

    /**
     * Refills the shared list with the ad entry last. When the first entry is the current-location
     * address without coordinates, it starts an IP lookup to fill them.
     */
    private void reloadAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdEntry(addresses);
        if (!addresses.isEmpty()
                && addresses.get(0).isCurrentAddress
                && addresses.get(0).getGeometry() == null) {
            requestLocationByIp(true);
        }
    }


    /**
     * Always drops the reference so the next showProgressDialog builds a fresh dialog. Errors from
     * dismissing, for example on a finishing window, are logged and swallowed.
     */
    private void dismissProgressDialog() {
        try {
            if (busyDialog != null) {
                if (busyDialog.isShowing()) {
                    busyDialog.dismiss();
                }
                busyDialog = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Used when the IP lookup fails with no usable saved address. It builds the pager from the
     * list held by Preference and tolerates a null list.
     */
    private void loadSavedAddressesFallback() {

        try {
            dismissProgressDialog();
            this.addresses.clear();
            if (Preference.getAddressList(this) != null) {

                this.addresses.addAll(Preference.getAddressList(this));
            }
            this.ensureAdEntry(this.addresses);
            setupViewPager();
        } catch (Exception ignored) {

        }

    }

    @Override
    public void onVolleyError(VolleyError error) {
        super.onVolleyError(error);
        dismissProgressDialog();

    }

    /**
     * Only IP-location failures are handled. If no saved current address has coordinates, it shows
     * the stored list and the error message as a toast.
     */
    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorCode, String errorMessage) {
        super.onWeatherError(requestType, errorCode, errorMessage);
        if (requestType.equals(WeatherRequestType.CURRENT_LOCATION_IP)) {
            if (!this.alive) {
                return;
            }
            dismissProgressDialog();
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", (new TypeToken<Address>() {
            }).getType(), this.getContext());
            if (address == null || address.getGeometry() == null) {
                this.loadSavedAddressesFallback();
                UtilsLib.showToast(this, errorMessage);
            }
        }

    }

    /**
     * A response containing "country_code" is treated as IP-location data. The current address, or
     * a new one marked as current, gets the text "City,Country" and the reported coordinates. For
     * example, Paris and France give "Paris,France". It is saved under KEY_OBJECT_ADDRESS and
     * current location is switched on. Then the list and pager refresh the same way the location
     * broadcast does.
     */
    @Override
    public void onWeatherSuccess(WeatherRequestType requestType, String data, String extraInfo) {
        super.onWeatherSuccess(requestType, data, extraInfo);


        try {
            if (requestType.equals(WeatherRequestType.CURRENT_LOCATION_IP)) {
                if (!this.alive) {
                    return;
                }
                if (data.contains("country_code")) {
                    locationImage.setVisibility(View.VISIBLE);
                    LocationNetwork network = this.parseLocationNetwork(data);
                    Address currentAddress = ApplicationModules
                            .getCurrentAddress(getContext());
                    if (currentAddress == null) {
                        currentAddress = new Address();
                        currentAddress.isCurrentAddress = true;
                    }
                    try {
                        currentAddress
                                .setFormatted_address(network.getCity()
                                        + "," + network.getCountry());
                        currentAddress.setGeometry(new Geometry(new Location(network
                                .getLatitude(), network.getLongitude())));

                        // save address to view all locations
                        PreferenceHelper.saveObjectSPR(currentAddress,
                                "KEY_OBJECT_ADDRESS", getContext());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                    } catch (Exception e) {
                        // If building the address fails, a missing or empty name is replaced by
                        // the txt_current_location label so the page still has a title.
                        if (currentAddress.getFormatted_address() == null
                                || currentAddress.getFormatted_address().isEmpty()) {
                            currentAddress
                                    .setFormatted_address(getString(R.string.txt_current_location));
                        }
                    }
                    PreferenceHelper.saveObjectSPR(currentAddress,
                            "KEY_OBJECT_ADDRESS", getContext());
                    this.addresses.clear();
                    this.addresses.addAll(ApplicationModules.getAddressList(getContext()));
                    ensureAdEntry(this.addresses);

                    dismissProgressDialog();
                    if (pagerAdapter == null) {
                        setupViewPager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();

                    }

                    if (pager != null
                            && addresses.size() >= 2
                            && locationRequested) {
                        locationRequested = false;
                        pager.setCurrentItem(1);
                    }

                    if (pager.getCurrentItem() == 1) {
                        pagerAdapter.reloadFragment(1);
                    }

                    if (hasWidget) {
                        selectAddress(widgetLocation);
                    }
                    GeoPlaceHelper.saveCountry(this, network.getCountry());


                }
            }
        } catch (Exception ignored) {
        }

    }


    /**
     * Parses the response into a JSON object, then into LocationNetwork. It returns null if either
     * step fails.
     */
    private LocationNetwork parseLocationNetwork(String data) {
        LocationNetwork network = null;

        try {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(data, JsonObject.class);

            network = gson.fromJson(json,
                    new TypeToken<LocationNetwork>() {
                    }.getType());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return network;
    }


    /**
     * Replaces whatever is in fragment_container. The back handlers rely on the back-stack count,
     * so detail screens that should return to the pager need addToBackStack true. Commit errors,
     * for example after the state has been saved, are swallowed.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {

        try {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception ignored) {
        }


    }

    /**
     * The counter increases even when no ad is ready, so the 0, 3, 6 rhythm follows the number of
     * pops, not the number of ads shown.
     */
    private void showInterstitialAd() {
        if (!AppConfig.adsEnabled) {
            return;
        }
        if (interstitialCounter == 0
                || interstitialCounter % 3 == 0) {
            if (openAppInterstitial != null && openAppInterstitial.isLoaded()) {
                openAppInterstitial.show();
                interstitialShown = true;
            }
        }
        interstitialCounter++;

    }


    @Override
    public synchronized void onBackAction() {

        handleBack();
    }


    /**
     * The loading overlay blocks back during the splash. Then, in order: a detail fragment is
     * popped and the home views are restored, an open drawer is closed, the exit prompt is offered
     * and polled, or the exit ad or exit dialog is shown, unless "never show again" was chosen, in
     * which case the activity finishes.
     */
    public void handleBack() {
        try {
            if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {

                this.getSupportFragmentManager().popBackStack();
                try {
                    dailyFragment = null;
                    hourlyFragment = null;
                    dayFragment = null;
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                this.showInterstitialAd();
                WeatherUtils.setKeyboardVisible(this, false);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                this.setHeaderSearchBackground(false);
                setTitleText(currentTitle);
                this.setToolbarIcon(this.getResources().getDrawable(R.drawable.ic_menu));
                refreshLocationButtons();
                optionLayout.setVisibility(View.VISIBLE);
                this.setLocationViewsDisabled(false);

            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else if (ExitPrompt.show(this, 1,
                    AppConstants.exitPromptData, getString(R.string.app_name))) {
                this.postExitCheck();
            } else {
                boolean isFlagExitApp = getSharedPreferences("com.brinera.daily.weather.forecast.EXIT_APP_PREF", MODE_PRIVATE).getBoolean("EXIT_APP_SEL", false);
                if (!isFlagExitApp) {
                    this.showExitAd();
                } else {
                    finish();
                }
            }

            this.refreshAllViews();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * finishRunnable keeps posting itself every 100 ms until ExitPrompt reports that a finish was
     * requested.
     */
    private void postExitCheck() {
        handler.postDelayed(finishRunnable, 100);
    }

    /**
     * Shows the location icon only while current location is on. The title stays clickable either
     * way.
     */
    private void refreshLocationButtons() {

        titleToolbarLayout.setEnabled(true);
        boolean locationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        if (locationEnabled) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);

        } else {
            locationImage.setVisibility(View.GONE);
        }

    }

    /**
     * OK and Later both set the disable flag, so the prompt never returns after either. No thanks
     * sets nothing, so the launch counter can show the prompt again.
     */
    public void showGetProDialog() {

        new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .neutralText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((dialog, which) -> {
                    SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    AppStoreHelper.openProVersion(getContext());
                })
                .negativeText(getString(R.string.lbl_no_thanks))
                .onNeutral((dialog, which) -> SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true))
                .build()
                .show();
    }

    /**
     * The checkbox saves EXIT_APP_SEL as soon as it is toggled, even if No is chosen afterwards.
     * On later back presses handleBack then finishes without asking. Yes finishes the activity
     * after 150 ms.
     */
    private void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View view = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        RelativeLayout bannerContainer = view.findViewById(R.id.ll_ads_container_exit);
        AdHelper.attachBanner(bannerContainer, AppConstants.dialogBanner);
        CheckBox neverShowAgainCheckbox = (CheckBox) view.findViewById(R.id.cb_never_show_again);
        neverShowAgainCheckbox.setOnCheckedChangeListener((compoundButton, isNeverShowAgain) -> {
            SharedPreferences preferences = getSharedPreferences("com.brinera.daily.weather.forecast.EXIT_APP_PREF", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("EXIT_APP_SEL", isNeverShowAgain);
            editor.apply();
        });

        builder.setView(view);

        builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> {
            exitDialog.dismiss();
            finishDelayed();
        });
        builder.setNegativeButton(R.string.btn_no, (dialog, id) -> dialog.cancel());
        exitDialog = builder.create();
        exitDialog.show();
    }


    /**
     * Shows the ad if one is loaded. Otherwise it only starts a load, so a later tap can show it.
     */
    public void showAdOrInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(AdHelper.buildAdRequest(getContext()));
        }
    }

    private void finishDelayed() {
        new Handler().postDelayed(() -> {
            finish();
        }, 150);
    }

    /**
     * Offline with an empty saved list, back only shows a toast. popBackStack runs asynchronously,
     * so the count read afterwards still includes the popped entry. A count of 2 means a fragment
     * stays, so the back arrow is shown, while 1 restores the home toolbar, title and drawer.
     */
    public void goBack() {
        try {
            if (!WeatherUtils.isNetworkConnected(this)
                    && Preference.getAddressList(getContext()) != null
                    && Preference.getAddressList(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                this.getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                homeImage.setBackgroundResource(headerBackgroundRes);
                WeatherUtils.setKeyboardVisible(this, false);
                if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    this.setToolbarIcon(this.getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    this.setHeaderSearchBackground(false);
                    this.setToolbarIcon(this.getResources().getDrawable(R.drawable.ic_menu));
                    this.refreshLocationButtons();
                    this.setTitleText(currentTitle);
                    this.setLocationViewsDisabled(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }

            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(
                    Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);

            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Item 0 opens the location list when online, with code 110 and the drawer locked closed. Item
     * 1 jumps to page 1, which holds addresses[0].
     */
    @Override
    public void onNavigationItemSelected(int navIndex) {

        switch (navIndex) {
            case 0:
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);

                    MainActivity.this.startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                } else {
                    showNetworkErrorDialog();
                }
                break;

            case 1:
                pager.setCurrentItem(1);

                break;
            default:
                break;
        }
    }

    /**
     * Unlike the title click and drawer item 0, it does not check the network before opening the
     * location list.
     */
    public void openMyLocation() {
        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);

        MainActivity.this.startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    public void setLocationViewsDisabled(boolean disabled) {
        if (disabled) {
            this.locationLayout.setClickable(false);
            this.titleToolbarLayout.setClickable(false);
        } else {
            this.locationLayout.setClickable(true);
            this.titleToolbarLayout.setClickable(true);
        }
    }

    /**
     * Only the home icon changes here. Saving the preference and starting or stopping the service
     * are done by the caller.
     */
    @Override
    public void onLockScreenChanged(boolean lockScreenOn, String lockScreenName) {
        if (lockScreenOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Runs on an IO thread. When the stored list of famous cities is missing or empty, it is
     * seeded from the Famous_Cities asset. Errors are only logged.
     */
    public void loadFamousCities() {

        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<FamousCity> listCities = ApplicationModules.getInstance().getFamousCities(MainActivity.this);
                if (listCities == null || listCities.isEmpty()) {
                    GeoPlaceHelper.saveFamousCities(MainActivity.this, WeatherUtils.readAssetText(MainActivity.this, "Famous_Cities"));
                }
                emitter.onNext(true);
            } catch (Exception exc) {
                ThrowableExtension.printStackTrace(exc);
                emitter.onError(exc);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    // Noop
                }, (error) -> DebugLog.loge(error.getMessage()));
    }

    /**
     * Uses the address behind the current page. When that page maps to the last list entry, which
     * ensureAdEntry keeps as the advertisement, it uses addresses[0]. The result returns with code
     * 888.
     */
    public void openRadar() {
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            return;
        }
        String addressName = addresses.get(pagerAdapter.toAddressIndex(pager.getCurrentItem())).getFormatted_address();
        if (pagerAdapter.toAddressIndex(pager.getCurrentItem()) == addresses.size() - 1) {
            addressName = addresses.get(0).getFormatted_address();

        }
        Intent intent = new Intent(MainActivity.this, RadarActivity.class);
        intent.putExtra("ADDRESS_NAME", addressName);
        MainActivity.this.startActivityForResult(intent, 888);

    }

}
