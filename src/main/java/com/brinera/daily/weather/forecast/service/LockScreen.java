/*
 * Draws a full-screen weather panel over other apps by adding views to WindowManager from a
 * service. onCreate stops the service unless the lock-screen setting is on, overlay drawing is
 * allowed and at least one saved address exists. Otherwise it binds the inflated layout, shows
 * cached weather for the first address and refreshes it. refreshWeather either keeps cached data
 * younger than 15 minutes or asks WeatherFetcher, and the reply is stored and shown through
 * LockScreenPagerAdapter in onWeatherSuccess. Dismissal, whether from a full swipe, the unlock
 * callback or the buttons in onItemClicked, calls stopSelf and then onDestroy, which removes both
 * overlay views.
 */
package com.brinera.daily.weather.forecast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinera.daily.weather.forecast.BaseApplication;
import com.brinera.daily.weather.forecast.MainActivity;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.adapters.LockScreenPagerAdapter;
import com.brinera.daily.weather.forecast.network.WeatherFetcher;
import com.brinera.daily.weather.forecast.network.WeatherListener;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.util.AppStoreHelper;
import com.brinera.daily.weather.forecast.util.NotificationPermissionChecker;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.weather.listeners.ClickCallback;
import com.brinera.daily.weather.forecast.weather.indicator.CirclePageIndicatorLockScreen;
import com.brinera.daily.weather.forecast.weather.indicator.PageTouchBlocker;
import com.brinera.daily.weather.forecast.weather.kenburnsview.KenBurnsView;
import com.daimajia.swipe.SwipeLayout;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

/**
 * The pager adapter is given this service three times, once each as LockScreenListener,
 * ClickCallback and PageTouchBlocker, so its taps and touch events come back here.
 */
public class LockScreen extends Service implements Response.ErrorListener, LockScreenPagerAdapter.LockScreenListener, WeatherListener, ClickCallback, PageTouchBlocker {
    private Context context;
    private ViewPager viewPager;
    private CirclePageIndicatorLockScreen pageIndicator;
    private KenBurnsView background;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts as an empty Address and is replaced by the first saved address in onCreate.
     */
    private Address address = new Address();
    private SwipeLayout swipeLayout;
    private NotificationPermissionChecker permissionChecker;
    private LockScreenPagerAdapter pagerAdapter;
    private WeatherEntity weather;
    private View rootView;
    private WindowManager windowManager;
    /**
     * A zero-size overlay added alongside rootView and removed with it in onDestroy.
     */
    private View blockerView;
    /**
     * A stored int at or above 1 means the overlay settings screen has already been opened once.
     */
    private final String overlayFlagKey = "FLAG_GRANT_OVERLAY_PERMISSION";

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean hasOverlayFlag() {
        return SharedPreference.getInt(context, overlayFlagKey, 0) >= 1;
    }

    //This method used to check permission SYSTEM_ALERT_WINDOW
    public boolean ensureOverlayPermission() {
        // On API 23 and later there are three outcomes. If permission is granted, the views are
        // shown and true is returned. If it is missing and settings were already opened once, the
        // lock-screen preference is turned off, ServiceLockScreen is stopped and the unlock action
        // is broadcast. If it is missing for the first time, the overlay settings screen for this
        // package opens and the flag is recorded. Both missing-permission branches return false,
        // and onCreate then stops the service.
        boolean overlayAllowed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                if (hasOverlayFlag()) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (WeatherUtils.isServiceRunning(context, ServiceLockScreen.class))
                        context.stopService(new Intent(context, ServiceLockScreen.class));
                    sendBroadcast(new Intent("com.brinera.daily.weather.forecast.unlock"));
                } else {
                    Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // Service, which has no task of its own.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                    // Recording the flag means a second start without permission turns the feature
                    // off instead of opening settings again.
                    SharedPreference.setInt(context, overlayFlagKey, 1);
                }
            } else {
                showOverlayViews();
                overlayAllowed = true;
            }
        } else {
            showOverlayViews();
            overlayAllowed = true;
        }
        return overlayAllowed;
    }

    //Add views to windowManager
    public void showOverlayViews() {
        if (RuntimePermissions.checkOverlayPermission(this)) {
            try {
                // The blocker window is 0 by 0, cannot take focus, and lets touches outside it
                // through.
                WindowManager.LayoutParams blockerParams = new WindowManager.LayoutParams(
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.addView(blockerView, blockerParams);
                // rootView fills the screen. FLAG_NOT_TOUCH_MODAL passes outside touches to
                // windows behind it, and FLAG_WATCH_OUTSIDE_TOUCH reports them as ACTION_OUTSIDE.
                WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                // Uses the WindowManager from onCreate; onDestroy removes rootView and blockerView
                // through this same instance.
                windowManager.addView(rootView, overlayParams);
            } catch (Exception ex) {
                // A failure to add a view is only logged, and onCreate goes on to bind views.
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // stopSelf does not end onCreate, so all setup sits in the else branch.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            stopSelf();
        } else {
            permissionChecker = new NotificationPermissionChecker(context);
            blockerView = new View(this);
            windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
            // Inflated with a null parent because the view is attached to a window rather than to
            // a view tree.
            rootView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.activity_lock_screen, null);
            // rootView and blockerView must exist before this call, because a granted permission
            // adds both views at once.
            boolean overlayAllowed = ensureOverlayPermission();
            if (overlayAllowed) {
                bindViews();
                // Only the first saved address is shown. A null or empty list stops the service.
                List<Address> addressList = ApplicationModules.getAddressList(context);
                if (addressList != null && !addressList.isEmpty()) {
                    address = addressList.get(0);
                    // Cached weather is shown at once with the address's own formatted name, and
                    // refreshWeather runs right after it.
                    weather = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
                    if (weather != null) {
                        weather.setAddressFormatted(address.getFormatted_address());
                        showWeather(weather);
                    }
                    refreshWeather();
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        rootView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
                    } else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }

        }
    }

    private void bindViews() {
        swipeLayout = (SwipeLayout) rootView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_lock_screen);
        background = (KenBurnsView) rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = (CirclePageIndicatorLockScreen) rootView.findViewById(R.id.indicator_lock);
        // Converts 5 dp to pixels. For example, a density of 2.0 gives a 10 px radius.
        float density = getResources().getDisplayMetrics().density;
        pageIndicator.setRadius(5 * density);
        // The pull gesture is off, so the spinner only reflects refreshes started in code.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });
        // Consumes every touch so tapping the indicator dots cannot change pages.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Page 0 is shown first, so setup starts with the left edge, as onPageChanged does for
        // page 0.
        enableLeftSwipe();
    }

    /**
     * Enables only the left drag edge of the swipe layout.
     **/
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Enables only the right drag edge of the swipe layout.
     **/
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    @Override
    public void onUnlockBarTouched() {
        // Null until bindViews runs. Stops the swipe layout from taking over a drag that starts on
        // the unlock bar.
        if (swipeLayout != null) {
            DebugLog.loge("");
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Page 0 allows a left-edge drag and page 1 a right-edge drag. Any other page keeps the last
     * setting.
     */
    private void onPageChanged() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    private void refreshWeather() {
        // Without an address, or without geometry and location, nothing happens and the spinner is
        // left unchanged.
        if (address == null)
            return;
        if (address.getGeometry() != null
                && address.getGeometry().getLocation() != null) {
            refreshLayout.setRefreshing(true);
            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();
            if (WeatherUtils.isNetworkConnected(this)) {
                weather = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
                // 900000 ms is 15 minutes. For example, data updated 10 minutes ago (600000 ms) is
                // kept without a request, while data from 20 minutes ago is fetched again. Cached
                // data is only reloaded into the field and not shown again here.
                if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    refreshLayout.setRefreshing(false);
                } else {
                    // The LOCK_WEATHER type lets onWeatherSuccess pick out this reply.
                    new WeatherFetcher(WeatherRequestType.LOCK_WEATHER, this).getWeatherDataCached(lat, lon, 0L);
                }
            } else {
                // With no network at all, nothing is fetched and only a toast is shown.
                refreshLayout.setRefreshing(false);
                Toast.makeText(this, context.getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onItemClicked(View view, boolean shouldFinish) {
        // Each dismissing branch calls stopSelf and then onDestroy directly, so the overlay
        // disappears at once. onDestroy's catch absorbs the removal errors if the system calls it
        // again later.
        switch (view.getId()) {
            case R.id.iv_camera_lock:
                // If the app is not running, it is started through its launch intent. If it is
                // running but not visible, MainActivity is finished and started again in a cleared
                // task. If it is visible, the overlay is only dismissed.
                if (!WeatherUtils.isAppRunning(context, "com.brinera.daily.weather.forecast")) {//Launch the app if it is not running
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.brinera.daily.weather.forecast");
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    if (!BaseApplication.isActivityVisible()) {
                        MainActivity.getInstance().finish();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                // The overlay is removed before the rating or share screen opens, so that screen
                // is not hidden under it.
                AppStoreHelper.rateApp(context);
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                AppStoreHelper.shareApp(context);
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.tvDoneLock:
                boolean isLockEnable = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
                // "Done" dismisses only when the lock-screen preference is off, and then also
                // broadcasts the unlock action.
                if (!isLockEnable) {
                    stopSelf();
                    onDestroy();

                    sendBroadcast(new Intent("com.brinera.daily.weather.forecast.unlock"));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Both views are removed only if onCreate got past the enabled check. If they were
            // never added or were already removed, the exception is only logged.
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
                windowManager.removeView(blockerView);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        // The adapter exists only after showWeather has run.
        if (pagerAdapter != null) pagerAdapter.unregisterTimeReceiver();
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A request error only stops the spinner, and whatever weather is shown stays.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onWeatherSuccess(WeatherRequestType requestType, String weatherJSON, String extra) {
        if (requestType.equals(WeatherRequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            // A parse result of null leaves the display unchanged. A parsed entity is stamped with
            // the current time, which the 15-minute check in refreshWeather later reads.
            weather = WeatherUtils.parseWeatherEntity(weatherJSON);
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    // Saved under the address id only when an address is known. The weather is
                    // shown either way.
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
                }
                showWeather(weather);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorCode, String errorMessage) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onHourListTouched() {
        // Keeps the ViewPager from taking horizontal drags that start inside the hour list.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onUnlocked() {
        stopSelf();
        onDestroy();
    }

    private void showWeather(final WeatherEntity weatherData) {
        if (weatherData != null) {
            background.setImageResource(WeatherUtils.getBackgroundResource(weatherData.getCurrently().getIcon()));
            String addressFormatted = weatherData.getAddressFormatted();
            // The adapter is built once. Later calls keep it and call refresh, so weatherData
            // reaches only the constructor on the first call.
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, weatherData, addressFormatted, this, this, this, permissionChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else {
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, null, null, this, this, this, permissionChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        pagerAdapter.refresh();
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                onPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        viewPager.addOnPageChangeListener(listener);
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Fully opening the swipe layout dismisses the overlay.
                onUnlocked();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Restores full opacity when a partial swipe springs back.
                viewPager.setAlpha(1.0f);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Fades the pages with the horizontal offset. For example, 0 px gives 1.0, 150 px
                // gives 0.5 and 300 px gives 0.
                viewPager.setAlpha((300 - Math.abs(leftOffset)) / 300f);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {

            }
        });
    }
}
