/*
 * Builds the app's navigation drawer: a list of action rows plus toggle buttons that mirror stored
 * settings and write changes back to preferences. Each toggle listener saves its value and then
 * refreshes what depends on it, such as widgets, the weather loaders, scheduled notifications or
 * the lock screen service. Row clicks close the drawer and either call a helper or the host
 * activity, or forward a position through NavigationDrawerCallbacks. The host must be a
 * MainActivity that implements NavigationDrawerCallbacks, and setUp must be called before the
 * drawer or the options menu is used. The suppressListeners flag is shared between code that
 * changes the lock toggle and that toggle's listener.
 */
package com.brinera.daily.weather.forecast.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brinera.daily.weather.forecast.AppConfig;
import com.brinera.daily.weather.forecast.MainActivity;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.custom.UnitSettingsDialog;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Event;
import com.brinera.daily.weather.forecast.models.Settings;
import com.brinera.daily.weather.forecast.news.WeatherNewsPolicy;
import com.brinera.daily.weather.forecast.service.ServiceLockScreen;
import com.brinera.daily.weather.forecast.util.AlarmScheduler;
import com.brinera.daily.weather.forecast.util.AppStoreHelper;
import com.brinera.daily.weather.forecast.util.NotificationPermissionChecker;
import com.brinera.daily.weather.forecast.util.PermissionHelper;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.brinera.daily.weather.forecast.weather.CurrentWeatherLoader;
import com.brinera.daily.weather.forecast.weather.DailyWeatherLoader;
import com.brinera.daily.weather.forecast.weather.HourlyWeatherLoader;
import com.brinera.daily.weather.forecast.weather.listener.LockScreenCallback;
import com.brinera.daily.weather.forecast.widget_guide.AppWidgetsGuideActivity;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationDrawerFragment extends ForecastBaseFragment implements View.OnClickListener, LockScreenCallback {
    /**
     * Static, so every instance and closeDrawer() share the layout and drawer view last passed to
     * setUp(); both stay null until setUp() runs.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /**
     * Receives lock screen changes made from this drawer; it is called without a null check, so it
     * must be set through setLockScreenCallback before the user changes the lock toggle.
     */
    private LockScreenCallback lockScreenCallback;
    private ToggleButton toggleTemperature,
            toggleTimeFormat, toggleLockScreen, toggleNotification, toggleNotificationOngoing, toggleWeatherNews, toggleHideBackground;

    /**
     * Holds the tag from the most recent onLockScreenChanged call.
     */
    private String lastLockSource;

    public void setLockScreenCallback(LockScreenCallback lockScreenCallback) {
        this.lockScreenCallback = lockScreenCallback;
    }

    /**
     * The attached activity, cast in onAttach and cleared in onDetach; selectItem checks it for
     * null so a detached fragment forwards nothing.
     */
    private NavigationDrawerCallbacks callbacks;
    private static ActionBarDrawerToggle drawerToggle;

    /**
     * Loaded from default shared preferences in onCreate and set to true, and persisted, the first
     * time the drawer opens.
     */
    private boolean hasLearnedDrawer;

    /**
     * Position 1 is what the Home row selects and 0 what the Location row selects; it survives
     * recreation through onSaveInstanceState.
     */
    private int selectedPosition = 1;

    private View rootView;
    private View fullVersionView;
    private NotificationPermissionChecker notificationHelper;

    /**
     * Cast in onCreate, so a host that is not a MainActivity fails there with a
     * ClassCastException.
     */
    private MainActivity hostActivity;

    // Set while toggles are changed from code, so the lock screen listener skips that change
    private boolean suppressListeners = false;
    /**
     * Re-reads the lock screen and daily notification preferences when the unlock broadcast
     * arrives. Only the lock toggle's listener reads the flag, so if the notification toggle
     * changes here its listener still runs and reschedules or cancels the daily alarm.
     */
    private BroadcastReceiver unlockReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    suppressListeners = true;
                    toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
                    toggleNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
                    suppressListeners = false;
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // Toggles are re-synced from storage on every resume, which also undoes a lock toggle left
        // checked while overlay permission was requested but not granted. Notification, ongoing
        // and background listeners still fire if their state differs. The news listener does
        // nothing, because its value comes from isNewsEnabled, which matches both of its guards.
        suppressListeners = true;
        toggleNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        toggleNotificationOngoing.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        toggleWeatherNews.setChecked(WeatherNewsPolicy.isNewsEnabled(getContext()));
        toggleHideBackground.setChecked(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getActivity()));
        suppressListeners = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationHelper = new NotificationPermissionChecker(getContext());
        hasLearnedDrawer =
                PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            // The saved position overrides the default of 1 only when the fragment is recreated.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        hostActivity = (MainActivity) getActivity();
        // Registered here and unregistered in onDestroy(), so both calls must stay paired on the
        // same activity reference.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.brinera.daily.weather.forecast.unlock"));
        setHasOptionsMenu(true);
        // Paired with unregister in onDestroy; onMessageEvent then runs on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // The toggle is null until onCreateView has run, so an event that arrives earlier is
        // ignored. Setting it triggers the news listener, which does nothing because the checked
        // state now equals isNewsEnabled.
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED) {
            if (toggleWeatherNews != null) {
                toggleWeatherNews.setChecked(WeatherNewsPolicy.isNewsEnabled(getContext()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initViews must run after this inflate, since every lookup goes through rootView.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initViews();
        // Registers this fragment as the activity's lock screen callback, so onLockScreenChanged keeps
        // the toggle in step with changes made elsewhere.
        hostActivity.setLockScreenCallback(this);
        return rootView;
    }

    public void initViews() {
        TextView versionText = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package lookup throws, the exception is swallowed and the text keeps whatever the
        // layout set.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionText.setText(getResources().getString(R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception e) {
        }
        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llfeedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProb = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);

        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llChangeLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llFullVersion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llRadarView = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWidgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);

        toggleTemperature = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        toggleTimeFormat = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        toggleLockScreen = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);

        toggleNotification = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        toggleNotificationOngoing = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        toggleWeatherNews = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);

        toggleHideBackground = (ToggleButton) rootView.findViewById(R.id.tg_hide_bg);

        // Below API 19 the radar row is hidden, though it still gets a click listener below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            llRadarView.setVisibility(View.GONE);
        }

        llChangeLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llfeedback.setOnClickListener(this);
        llReportProb.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llFullVersion.setOnClickListener(this);
        llRadarView.setOnClickListener(this);
        llWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);

        // The anonymous subclass keeps the generic type so the stored JSON can be read back as
        // Settings.
        TypeToken<Settings> token = new TypeToken<Settings>() {
        };

        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", token.getType(), getContext());
        // With nothing stored, a default Settings object supplies the initial toggle states.
        if (settings == null) {
            settings = new Settings();
        }

        // Preferences here are stored as strings; Boolean.parseBoolean yields true only for "true"
        // in any case and false for null or anything else.
        boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // Notification toggles are only made clickable when the system allows notifications. The
        // checked state set on the ongoing toggle here is replaced in both branches below, and no
        // listener is attached yet, so none of these setChecked calls writes anything.
        if (notificationHelper.areNotificationsEnabled()) {
            toggleNotification.setClickable(true);
            toggleNotificationOngoing.setChecked(true);
        } else {
            toggleNotification.setClickable(false);
            toggleNotificationOngoing.setChecked(false);
        }
        // The temperature and time-format toggles show the unit keys that the app reads. When
        // remember is set, the other toggles load from individual preference keys; otherwise from
        // the Settings object.
        toggleTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
        toggleTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
        if (remember) {
            toggleNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            toggleNotificationOngoing.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            toggleNotification.setChecked(settings.isDailyNotification);
            toggleNotificationOngoing.setChecked(settings.isOngoingNotification);
            toggleLockScreen.setChecked(settings.isLockScreen);
        }

        // Listeners are attached only after the initial states are set, so loading the stored
        // values never triggers saves or side effects. The ongoing notification is restarted only
        // when it is on, so it redraws with the new unit.
        toggleTemperature.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", Boolean.toString(Boolean.TRUE), getActivity());
            } else {
                PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", Boolean.toString(Boolean.FALSE), getActivity());
            }
            if (toggleNotificationOngoing.isChecked()) {
                AlarmScheduler.startOngoingNotification(getContext());
            }
            WeatherUtils.updateAllWidgets(getContext());
            DailyWeatherLoader.notifyTemperatureUnitChanged();
        });

        // Same sequence as the temperature toggle: save "true" or "false", refresh widgets, tell
        // HourlyWeatherLoader, then restart an active ongoing notification.
        toggleTimeFormat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", Boolean.toString(Boolean.TRUE), getActivity());
            } else {
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", Boolean.toString(Boolean.FALSE), getActivity());
            }
            WeatherUtils.updateAllWidgets(getContext());
            HourlyWeatherLoader.notifyTimeFormatChanged();
            if (toggleNotificationOngoing.isChecked()) {
                AlarmScheduler.startOngoingNotification(getContext());
            }
        });

        // A set flag means the change came from code, so it is consumed and reset to false and
        // nothing else happens. Unchecking only opens a confirmation; the preference changes when
        // the user confirms.
        toggleLockScreen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (suppressListeners) {
                suppressListeners = false;
            } else {
                if (!isChecked) {
                    confirmDisableLockScreen();
                } else {
                    // Without overlay permission the flag is set before requesting it, so the next
                    // change to this toggle is skipped; the toggle stays checked while
                    // KEY_LOCK_SCREEN is not saved, and onResume later restores the stored value.
                    if (WeatherUtils.canDrawOverlays(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        lockScreenCallback.onLockScreenChanged(true, "LOCK_SETTINGS");
                        enableLockScreen();
                    } else {
                        suppressListeners = true;
                        WeatherUtils.requestOverlayPermission(getActivity());
                    }
                }
            }
        });

        toggleNotification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // With notifications blocked only a toast is shown; the toggle still flips visually
            // but no alarm or preference changes.
            if (notificationHelper.areNotificationsEnabled()) {
                if (isChecked) {
                    AlarmScheduler.scheduleDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
                } else {
                    AlarmScheduler.cancelDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        // Like the daily toggle, but the preference is a real boolean rather than a "true"/"false"
        // string.
        toggleNotificationOngoing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationHelper.areNotificationsEnabled()) {
                if (isChecked) {
                    AlarmScheduler.startOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    AlarmScheduler.stopOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        toggleHideBackground.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", true, getActivity());
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_HIDE_BG_IMAGE", false, getActivity());
            }
            // CurrentWeatherLoader is told after the preference is saved, so a reload reads the
            // new value.
            CurrentWeatherLoader.notifyBackgroundChanged();
        });

        // Each branch checks isNewsEnabled first, so programmatic setChecked calls that match the
        // stored state do nothing here.
        toggleWeatherNews.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Turning news on saves it and shows today's news dialog through the host
                // activity.
                if (!WeatherNewsPolicy.isNewsEnabled(getContext())) {
                    WeatherNewsPolicy.setNewsEnabled(getContext(), true);
                    ((MainActivity) getContext()).showTodayWeatherNewsDialog(false);
                }
            } else {
                if (WeatherNewsPolicy.isNewsEnabled(getContext())) {
                    // When MainActivity.openSettingsFlag is set, news is turned off without asking
                    // and the flag is cleared; setChecked(false) is then a no-op because the
                    // toggle is already unchecked.
                    if (((MainActivity) getContext()).openSettingsFlag) {
                        WeatherNewsPolicy.setNewsEnabled(getContext(), false);
                        toggleWeatherNews.setChecked(false);
                        ((MainActivity) getContext()).openSettingsFlag = false;
                    } else {
                        showWeatherNewsOffDialog();
                    }
                }
            }
        });
        hideFullVersionIfPurchased();

    }

    /**
     * The toggle is re-checked while the user decides. That call re-enters the news listener with
     * isChecked true while news is still enabled, so nothing happens. Choosing turn off disables
     * news and unchecks again; the listener then sees news already off and does nothing. Choosing
     * keep leaves both on.
     */
    public void showWeatherNewsOffDialog() {
        toggleWeatherNews.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    WeatherNewsPolicy.setNewsEnabled(getContext(), false);
                    toggleWeatherNews.setChecked(false);
                }).positiveText(R.string.txt_keep).build().show();
    }

    public void hideFullVersionIfPurchased() {
        // Reads a static flag once per initViews call; the row is only ever hidden, never shown
        // again here.
        if (AppConfig.isPurchased) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the lock screen service, then asks for phone state permission only if it is missing.
     */
    private void enableLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons always runs and the toggle ends up
     * matching the choice.
     */
    private void confirmDisableLockScreen() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(R.string.txt_off_lock_screen);
        dialog.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turning off stops the service, saves false and reports the change with the
                // "LOCK_SETTINGS" tag.
                getActivity().stopService(
                        new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockScreenCallback.onLockScreenChanged(false, "LOCK_SETTINGS");
            }
        });
        dialog.setNegativeButton(getContext().getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The toggle is unchecked at this point, so setChecked(true) fires the
                        // listener, which consumes the flag instead of opening another dialog.
                        suppressListeners = true;
                        toggleLockScreen.setChecked(true);

                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showUnitSettingsDialog() {
        // Any existing fragment tagged "dialog" is removed in the same transaction, so at most one
        // unit settings dialog is shown.
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        // The dialog is shown 500 ms after the call; DialogFragment.show(transaction, tag) adds it
        // and commits the removal and back stack entry together.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                UnitSettingsDialog dialog = UnitSettingsDialog.newInstance();
                dialog.show(transaction, "dialog");
            }
        }, 500);
    }

    private void closeDrawer() {
        // A no-op until setUp has supplied the layout.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onClick(View view) {
        // Every handled row closes the drawer first. The llNavigation row has a listener but no
        // case, so its clicks fall to default and do nothing.
        switch (view.getId()) {
            case R.id.llRate:
                closeDrawer();
                AppStoreHelper.rateApp(getContext());
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                // The radar opens only when the context is a MainActivity; otherwise the click
                // just closes the drawer.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.llShare:
                closeDrawer();
                AppStoreHelper.shareApp(getActivity());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppStoreHelper.openProVersion(getContext());
                break;
            case R.id.llLocation:
                closeDrawer();
                // The location row locks the drawer closed before selecting position 0; unlike
                // closeDrawer, this line has no null check on drawerLayout.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llfeedback:
                closeDrawer();
                // The literal "46" is appended directly after AppConstants.VERSION with no
                // separator, and the same subject format is used for the problem report below.
                String subFeedback = getString(R.string.feedback_mail_sub_str) + " " + AppConstants.VERSION + "46";
                String msgFeedback = getString(R.string.feedback_hint_str);
                com.weather.lib.EmailHelper.sendEmail(getContext(), AppConstants.supportAddress, subFeedback, msgFeedback);
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                String sub = getString(R.string.report_incorrect_st) + " " + AppConstants.VERSION + "46";
                String msg = getString(R.string.report_hint_str);
                com.weather.lib.EmailHelper.sendEmail(getContext(), AppConstants.supportAddress, sub, msg);
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppStoreHelper.openMoreApps(getContext());
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Must be called by the host after the fragment's view exists, since it looks up the drawer
     * view by id in the activity. It assigns the static layout, view and toggle, so a later call
     * replaces them for all instances.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout,
                      Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // isAdded() guards against calling the activity after the fragment has been
                // detached from it.
                if (NavigationDrawerFragment.this.isAdded()) {
                    NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (NavigationDrawerFragment.this.isAdded()) {
                    // The learned flag is written only on the first open; later opens just rebuild
                    // the options menu.
                    if (!hasLearnedDrawer) {
                        hasLearnedDrawer = true;
                        PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit()
                                .putBoolean("navigation_drawer_learned", true).apply();
                    }
                    NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Posting waits until the layout has been processed. The toggle is then synced with the
        // hamburger indicator turned off.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The failed cast is rethrown with a message that names the interface the host must
        // implement.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is static and set only in setUp, so menu selections before setUp would hit
        // a null toggle; items the toggle does not handle go to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Records the position, closes the drawer only when isPopBack is true and a layout exists,
     * then forwards the position to the host if still attached.
     */
    public void selectItem(int position, boolean isPopBack) {
        selectedPosition = position;
        if (drawerLayout != null && isPopBack) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationItemSelected(position);
        }
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationItemSelected(int position);
    }

    @Override
    public void onLockScreenChanged(boolean status, String tag) {
        suppressListeners = true;
        toggleLockScreen.setChecked(status);
        suppressListeners = false;
        lastLockSource = tag;
    }

    /**
     * Same suppressed update as onLockScreenChanged, but the value comes from the stored
     * preference and no source tag is recorded.
     */
    public void refreshLockState() {
        suppressListeners = true;
        toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        suppressListeners = false;
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Re-reads the unit preference when the unit changes, so a change made elsewhere
        // shows on the toggle; this also fires the temperature listener, which saves the value
        // again.
        toggleTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // If the stored format differs from the toggle, this fires the time format listener, which
        // saves the same value, refreshes widgets and notifies HourlyWeatherLoader again.
        toggleTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));

    }
}
