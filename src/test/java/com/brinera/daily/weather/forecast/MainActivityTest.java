/*
 * Drives MainActivity under Robolectric from launch, through the splash, to the looping weather
 * pager. Places are saved in preferences beforehand, and forecasts come from the StandInServer
 * that the base class starts. Each test launches with the launcher intent. passTime then advances
 * the main looper together with the real clock until a condition holds, because the activity waits
 * on timers and on network answers at the same time. The helpers read the pager, the views of its
 * fragments, the cached WeatherEntity for each place name, and the dialogs Robolectric has
 * recorded.
 */
package com.brinera.daily.weather.forecast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.adapters.WeatherPagerAdapter;
import com.brinera.daily.weather.forecast.custom.CustomViewPager;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.Preference;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;
import com.brinera.daily.weather.forecast.models.Location.Location;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.brinera.daily.weather.forecast.widget_guide.AppWidgetsGuideActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends StandInTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by launch and read by every helper; null until a test launches.
     */
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    /**
     * Builds an Address whose formatted address is the name shown as the title and the name the
     * weather cache is read by, placed at the given coordinates.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    @Before
    public void forgetEarlierActivity() {
        // Clears the static reference an earlier MainActivity left, so each test's launch starts
        // without it; tests that relaunch clear it again themselves.
        MainActivity.instance = null;
    }

    /**
     * Paris goes under KEY_OBJECT_ADDRESS and London into the address list; the pager then shows
     * Paris first and London after it.
     */
    private void savePlaces() {
        PreferenceHelper.saveObjectSPR(place("Paris, France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", context);
        Preference.addAddress(context, place("London, UK", 51.5074, -0.1278));
    }

    /** Advances the looper clock in step with the real one, so that answers beat the 10 s timeouts. */
    private static void passTime(BooleanSupplier until) {
        // Each pass idles 50 ms of looper time and sleeps 50 ms of real time, so 400 passes cover
        // about 20 s of both; the loop stops early once the condition holds, and the assertion
        // fails the test if it never did.
        for (int i = 0; i < 400 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", until.getAsBoolean());
    }

    private void launch() {
        // The launcher intent takes the same path as a start from the home screen icon, through
        // the splash.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // A launch counts as done only once the loading view is gone and the pager has an adapter;
        // the other helpers assume both.
        passTime(() -> activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE
                && pager().getAdapter() != null);
    }

    private CustomViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Returns the root view of the fragment at a pager position; positions include the looping
     * copies, so with two places position 1 is the first place.
     */
    private View page(int position) {
        return ((WeatherPagerAdapter) pager().getAdapter()).getItem(position).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Null until the app has stored a forecast under that place name, which is why the tests poll
     * it.
     */
    private WeatherEntity cached(String place) {
        return ApplicationModules.getInstance().getWeatherData(context, place);
    }

    /**
     * Converts and rounds; for example 212 °F gives (212 − 32) × 5 / 9 = 100, the "100" that the
     * cache test waits for.
     */
    private static long celsius(double fahrenheit) {
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    /** The alert dialog on screen with this message, or null. */
    private static AlertDialog shownDialog(String message) {
        // Goes through every dialog Robolectric recorded as shown, because earlier ones stay in
        // that list; a dialog matches only if it is still showing and has a message view with
        // exactly this text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                    && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * True if any recorded AlertDialog is still on screen, whatever its message.
     */
    private static boolean alertShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing());
    }

    @Test
    public void launcherStartPassesTheSplashAndShowsAPagePerPlace() {
        savePlaces();
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
        // Two places and the ad page, with a copy at either end for the loop.
        assertEquals(5, pager().getAdapter().getCount());
        // Item 1 is the first real page, Paris, because item 0 is the copy of the last page.
        assertEquals(1, pager().getCurrentItem());
        assertEquals("Paris, France", title());
        assertTrue(activity.findViewById(R.id.indicatorHome).isShown());
        assertTrue(activity.findViewById(R.id.navigation_drawer) != null);
    }

    @Test
    public void closedDuringTheSplashTheAppDoesNotStartAfterIt() {
        savePlaces();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(MainActivity.class, intent).create().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time pass after destroy; an open count still at 0 shows that the
        // work after the splash never ran.
        assertEquals(0, PreferenceHelper.getIntSPR("KEY_OPEN_COUNT", context));
    }

    @Test
    public void theOnlyPageTakesItsBannerBackWhenTheAppResumes() {
        // With current location off and no saved places, the pager holds only the ad page, hence a
        // count of 1 below.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        // Cleared so that the wait below sees the banner this launch creates, not one left by an
        // earlier test.
        AppConstants.smartBanner = null;
        launch();
        assertEquals(1, pager().getAdapter().getCount());
        passTime(() -> AppConstants.smartBanner != null);
        // The widget guide borrows the shared banner; back on the home screen the ad page takes it again.
        Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup();
        controller.pause().resume();
        assertEquals(page(0).findViewById(R.id.ll_ads_two), AppConstants.smartBanner.getParent());
    }

    @Test
    public void homePageShowsTheForecastOfItsPlace() {
        savePlaces();
        launch();
        // Waits for both the cache and the shown text, because the page can draw before the
        // forecast arrives.
        passTime(() -> cached("Paris, France") != null && !text(page(1), R.id.tvTemperature).isEmpty());
        assertForecastShown(page(1), cached("Paris, France"));

        pager().setCurrentItem(2);
        passTime(() -> cached("London, UK") != null && !text(page(2), R.id.tvTemperature).isEmpty());
        assertEquals("London, UK", title());
        assertForecastShown(page(2), cached("London, UK"));
        // The two places must get different readings; otherwise a page showing the wrong place's
        // forecast would still pass.
        assertNotEquals(cached("Paris, France").getCurrently().getTemperature(),
                cached("London, UK").getCurrently().getTemperature(), 0.001);
    }

    /**
     * Temperature is expected in Celsius, the default unit, along with exactly 24 hourly rows and
     * one daily row per day in the forecast.
     */
    private static void assertForecastShown(View page, WeatherEntity weather) {
        assertEquals(String.valueOf(celsius(weather.getCurrently().getTemperature())), text(page, R.id.tvTemperature));
        assertEquals("C", text(page, R.id.tvTypeTemperature));
        assertEquals(weather.getCurrently().getSummary(), text(page, R.id.tvSummary));
        assertEquals(24, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(weather.getDaily().getData().size(),
                ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
    }

    @Test
    public void cachedForecastIsShownAndRefreshedOnlyWhenOlderThanHalfAnHour() {
        savePlaces();
        Gson gson = new Gson();
        // Both places get the same 212 °F reading; the JSON is left open so each place can append
        // its own updatedTime in milliseconds and the closing brace.
        String boiling = "{\"currently\":{\"temperature\":212,\"summary\":\"Clear\",\"icon\":\"clear-day\"},"
                + "\"hourly\":{\"data\":[]},\"daily\":{\"data\":[{\"moonPhase\":\"0.5\"}]},\"offset\":\"1\",\"timezone\":\"Europe/Paris\",\"updatedTime\":";
        long now = System.currentTimeMillis();
        // Paris was updated 5 minutes ago and London 40 minutes ago, one on each side of the
        // half-hour limit.
        ApplicationModules.getInstance().saveWeatherData(context, "Paris, France",
                gson.fromJson(boiling + (now - 5 * 60 * 1000) + "}", WeatherEntity.class));
        ApplicationModules.getInstance().saveWeatherData(context, "London, UK",
                gson.fromJson(boiling + (now - 40 * 60 * 1000) + "}", WeatherEntity.class));
        launch();
        // "100" is 212 °F in Celsius, so the first page shows the cached reading without a fetch.
        passTime(() -> "100".equals(text(page(1), R.id.tvTemperature)));

        pager().setCurrentItem(2);
        // London's reading moving away from 212 shows that it was fetched again, while Paris,
        // younger than half an hour, still holds 212 below.
        passTime(() -> cached("London, UK").getCurrently().getTemperature() != 212);
        assertEquals(String.valueOf(celsius(cached("London, UK").getCurrently().getTemperature())),
                text(page(2), R.id.tvTemperature));
        assertEquals(212, cached("Paris, France").getCurrently().getTemperature(), 0);
    }

    @Test
    public void firstStartAsksPermissionThenGpsThenFindsThePlaceByIp() {
        // GPS is off, so after the permission is granted the app must offer the location settings
        // and fall back on the IP lookup.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        // During the splash the place is looked up by IP.
        passTime(() -> ApplicationModules.getCurrentAddress(context) != null);
        assertEquals("Hanoi,Vietnam", ApplicationModules.getCurrentAddress(context).getFormatted_address());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // 1004 is the request code the activity passed; the result handed back below must carry
        // the same code.
        assertEquals(1004, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // Takes the prompt's intent off the started-activity queue, so the next read returns the
        // settings screen.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission prompt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(1004, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog gps = shownDialog(context.getString(R.string.msg_gps_settings));
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Back from the settings with GPS still off: the place is looked up by IP again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Dialog detecting = ShadowDialog.getLatestDialog();
        assertTrue(detecting instanceof ProgressDialog && detecting.isShowing());
        passTime(() -> !detecting.isShowing());
        // The found place and the ad page, plus a looping copy at each end.
        assertEquals(4, pager().getAdapter().getCount());
        // The ad page shows the home picture that Glide loads.
        passTime(() -> ((ImageView) activity.findViewById(R.id.ivHome)).getDrawable() != null);

        // Item 1 is the found place.
        pager().setCurrentItem(1);
        passTime(() -> cached("Hanoi,Vietnam") != null && !text(page(1), R.id.tvTemperature).isEmpty());
        assertEquals("Hanoi,Vietnam", title());
        assertForecastShown(page(1), cached("Hanoi,Vietnam"));
    }

    @Test
    public void networkDialogShowsOfflineOnly() {
        savePlaces();
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        launch();
        // The device is online by default, so the first launch shows no network dialog.
        assertEquals(null, shownDialog(context.getString(R.string.msg_network_setttings)));
        activity.finish();

        // A null active network makes the device look offline to the next launch.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity.instance = null;
        launch();
        assertTrue(shownDialog(context.getString(R.string.msg_network_setttings)) != null);
    }

    @Test
    public void backAtTheRootAsksToExitAndKeepsTheNeverAgainBox() {
        savePlaces();
        launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the first back press has a drawer to close.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it, and no exit prompt may appear yet.
        activity.onBackPressed();
        passTime(() -> {
            drawer.computeScroll(); // the frames that move the drawer
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(alertShowing());

        // A second press at the root, with the drawer shut, brings up the exit prompt.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_exit_app),
                ((TextView) exit.findViewById(R.id.alertTitle)).getText().toString());
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Some looper time lets any delayed finish run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());

        MainActivity.instance = null;
        // After the relaunch, back finishes straight away with no alert, because the ticked box
        // was kept.
        launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(alertShowing());
    }
}
