/*
 * A base for home-screen tests. startHome stores the place in preferences before MainActivity is
 * built, then waits until the pager's current home page shows a temperature. run polls a condition
 * while moving the looper and sleeping for real, and fails after about 25 s. A condition that
 * throws a RuntimeException counts as not met yet, so it can read views that do not exist yet.
 * closeHome tears the activity down after each test.
 */
package com.brinera.daily.weather.forecast;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.adapters.WeatherPagerAdapter;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.fragments.HomeWeatherFragment;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;
import com.brinera.daily.weather.forecast.models.Location.Location;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity from the launcher intent with Paris as the current place, and runs the
 * looper clock in step with real time through the splash until the home page shows the forecast.
 */
public abstract class HomeScreenTestBase extends StandInTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected void startHome() {
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        paris.isCurrentAddress = true;
        // Saved before the activity is built, so it is already in preferences when the activity
        // starts.
        PreferenceHelper.saveObjectSPR(paris, "KEY_OBJECT_ADDRESS", context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // home() and text() may throw while the pager, the adapter or the view is not ready yet;
        // run treats that as not done.
        run(() -> !text(home().getView(), R.id.tvTemperature).isEmpty());
    }

    @After
    public void closeHome() {
        // Null only when building the activity failed or startHome was never called; then there is
        // nothing to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Moves the looper clock with the real one (so the 10 s request timeouts keep their meaning) until done. */
    protected static void run(BooleanSupplier done) {
        // The limit is 25 s of real time, and each round sleeps 50 ms, so there are at most about
        // 500 rounds.
        long end = System.currentTimeMillis() + 25000;
        while (!safe(done) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so one that became true in the last
        // round still passes.
        assertTrue("timed out", safe(done));
    }

    private static boolean safe(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The home page the pager shows. */
    protected HomeWeatherFragment home() {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Both casts expect a WeatherPagerAdapter and a HomeWeatherFragment; anything else throws
        // ClassCastException, which run counts as not done.
        return (HomeWeatherFragment) ((WeatherPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The forecast the shown page received (it keeps it under the place's name). */
    protected WeatherEntity forecast() {
        // The key must match the formatted address that startHome saves, "Paris, France".
        return ApplicationModules.getInstance().getWeatherData(context, "Paris, France");
    }

    protected static void click(View view) {
        view.performClick();
        // Runs only tasks already due on the main looper and leaves its clock where it is, so the
        // click's immediate effects apply but delayed ones do not.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        // Throws NullPointerException when no view has this id, and ClassCastException when the
        // view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
