/*
 * Tests of the lock-screen overlay. Setup makes Tokyo the current place and Paris a saved one,
 * turns on the feature and the overlay permission, and starts ServiceLockScreen. screenOn sends
 * ACTION_SCREEN_ON and builds the LockScreen service the broadcast starts; overlay waits until the
 * view that service added to the window manager shows weather. The tests read the first place's
 * weather in Celsius, dismiss the overlay with the unlock bar or a swipe, change settings from its
 * dialog, and check what happens when overlays may not be drawn. screenOn consumes started-service
 * entries and stopped drains stopped ones, so the order of these calls matters.
 */
package com.brinera.daily.weather.forecast.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.StandInTestBase;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.Preference;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;
import com.brinera.daily.weather.forecast.models.Location.Location;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenTest extends StandInTestBase {

    /**
     * Action counted by broadcasts(); the tests expect exactly one after the first Done in the
     * settings dialog and one after the feature turns itself off.
     */
    private static final String UNLOCK = "com.brinera.daily.weather.forecast.unlock";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Tokyo is the current place and Paris a saved one; the feature is on and its service runs. */
    @Before
    public void placesAndFeatureOn() {
        Address tokyo = new Address();
        tokyo.setFormatted_address("Tokyo, Japan");
        tokyo.isCurrentAddress = true;
        tokyo.setGeometry(new Geometry(new Location(35.6762, 139.6503)));
        PreferenceHelper.saveObjectSPR(tokyo, "KEY_OBJECT_ADDRESS", app);
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.addAddress(app, paris);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ShadowSettings.setCanDrawOverlays(true);
        // Only created and given one start command; nothing in the test destroys it, so it stays
        // running throughout.
        Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's screen-on broadcast; the LockScreen service it starts is created as the system would. */
    private LockScreen screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Takes the first service started after the broadcast; if none was started, getComponent
        // below throws a NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        // Screen-on also brings the weather news service (a feature of its own): pass over it.
        if (started.getComponent().getClassName().endsWith("GetDataService")) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());
        // Built with the same intent the broadcast started, so any extras on that intent reach
        // onStartCommand.
        return Robolectric.buildService(LockScreen.class, started).create().startCommand(0, 1).get();
    }

    /** The full-screen view the service added to the window manager, once its weather is shown. */
    private View overlay(LockScreen lock) {
        // Robolectric's window manager keeps added views in order, so the last one is the overlay
        // of the LockScreen just started.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(lock.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View root = views.get(views.size() - 1);
        ViewPager pager = root.findViewById(R.id.viewpager_lock_screen);
        // Ready once both pager pages exist and the temperature is filled in, which happens only
        // after the weather arrives asynchronously.
        waitFor(() -> pager.getChildCount() == 2 && text(root, R.id.tv_temperature_lock).length() > 0);
        // Lets the window lay out the pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return root;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Weather is cached in Fahrenheit and shown in rounded Celsius: 68 °F gives 20 and 14 °F gives
     * −10.
     */
    private static long celsius(double fahrenheit) {
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    /** A finger drags across the view from fromX to toX, a frame passing between moves. */
    private static void drag(View view, float fromX, float toX, float y) {
        // Every event shares the down time as the gesture start, and the event times advance with
        // the 10 ms idles, so the drag lasts about 100 ms of simulated time. From x 5 to 205, move
        // 5 is at x 105.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        // Runs the work posted after the release before the caller asserts.
        idle();
    }

    /**
     * Counts every broadcast with this action sent so far, including ones from earlier steps of
     * the same test.
     */
    private int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) count++;
        }
        return count;
    }

    private boolean stopped(Class<?> service) {
        boolean found = false;
        // Drains Robolectric's stopped-service queue and returns true if any stop was for this
        // class; a later call sees only stops made after this one.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            found |= service.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    @Test
    public void screenOnShowsTheFirstPlacesWeather() {
        View root = overlay(screenOn());
        assertTrue(root.isAttachedToWindow());
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, "Tokyo, Japan");

        assertEquals("Tokyo, Japan", text(root, R.id.tv_address_lock));
        assertTrue(text(root, R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        // The temperature is shown in Celsius without a unit, and the unit letter "c" sits in its
        // own view.
        assertEquals(String.valueOf(celsius(weather.getCurrently().getTemperature())), text(root, R.id.tv_temperature_lock));
        assertEquals("c", text(root, R.id.tv_type_temperate_lock));
        assertEquals(weather.getCurrently().getSummary(), text(root, R.id.tv_summary_lock));
        assertEquals(weather.getHourly().getData().size(),
                ((RecyclerView) root.findViewById(R.id.rv_hour_weather)).getAdapter().getItemCount());

        assertEquals("Tokyo, Japan", text(root, R.id.tv_name_lock));
        assertEquals(String.valueOf(celsius(weather.getCurrently().getDewPoint())), text(root, R.id.tvDewPoint));
        // Humidity is cached as a fraction, so 0.65 is shown as "65 %".
        assertEquals(Math.round(weather.getCurrently().getHumidity() * 100) + " %", text(root, R.id.tvHumidity));
        // The details list is expected to hold eight items.
        assertEquals(8, ((RecyclerView) root.findViewById(R.id.rv_day_lock_details)).getAdapter().getItemCount());
    }

    @Test
    public void unlockBarSlidToTheEndAndSwipeDismissTheOverlay() {
        LockScreen lock = screenOn();
        View root = overlay(lock);
        View bar = root.findViewById(R.id.iv_unlock);
        // Drags from x 5 to the middle of the bar at half its height, which is half a slide.
        drag(bar, 5, bar.getWidth() / 2f, bar.getHeight() / 2f);
        assertTrue("let go halfway, the bar slides back", root.isAttachedToWindow());
        assertEquals(0, ((android.widget.SeekBar) bar).getProgress());
        // A drag to the last pixel completes the slide and removes the overlay.
        drag(bar, 5, bar.getWidth() - 1, bar.getHeight() / 2f);
        assertFalse(root.isAttachedToWindow());
        // No window of the overlay is left behind.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(lock.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());

        View second = overlay(screenOn());
        // Swipes the overlay root 200 px to the right, from x 10 to 210, at y 30.
        drag(second, 10, 210, 30);
        // Robolectric draws no frames: the swipe layout settles in the computeScroll of each drawn frame.
        for (int frame = 0; frame < 30 && second.isAttachedToWindow(); frame++) {
            // Each round is a 16 ms frame; there are at most 30 rounds (480 ms), ending as soon as
            // the overlay is detached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            second.computeScroll();
        }
        assertFalse(second.isAttachedToWindow());
    }

    @Test
    public void settingsDialogSwitchesDailyNotificationAndTurnsLockScreenOff() {
        View root = overlay(screenOn());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        root.findViewById(R.id.iv_setting_lock).performClick();
        // Kept for the second round below, whose clicks go to this same dialog object.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tg_notifi_screen_menu).performClick();
        dialog.findViewById(R.id.tvDoneLock).performClick();
        idle();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
        // Turning the daily notification on schedules its two daily alarms.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(root.isAttachedToWindow());
        // Done sends one UNLOCK broadcast even though the overlay stays attached.
        assertEquals(1, broadcasts(UNLOCK));

        root.findViewById(R.id.iv_setting_lock).performClick();
        // Pressing the notification toggle again turns it off and cancels both alarms; the
        // lock-screen toggle turns the feature off.
        dialog.findViewById(R.id.tg_notifi_screen_menu).performClick();
        dialog.findViewById(R.id.tg_lock_screen_menu).performClick();
        dialog.findViewById(R.id.tvDoneLock).performClick();
        idle();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertTrue(stopped(ServiceLockScreen.class));
        assertFalse(root.isAttachedToWindow());
    }

    @Test
    public void withoutOverlayPermissionSettingsOpenOnceThenTheFeatureTurnsOff() {
        ShadowSettings.setCanDrawOverlays(false);
        // ActivityManager is set to report ServiceLockScreen as a running service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ServiceLockScreen.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        LockScreen first = screenOn();
        // The first screen-on without permission opens the system overlay-permission screen for
        // this package; LockScreen stops itself without adding a view, and the feature stays on.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(shadowOf(first).isStoppedBySelf());
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(first.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));

        // A second screen-on without permission opens nothing. Instead it turns the feature off,
        // stops ServiceLockScreen and sends one UNLOCK broadcast.
        screenOn();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertTrue(stopped(ServiceLockScreen.class));
        assertEquals(1, broadcasts(UNLOCK));

        // With the feature off, a further screen-on starts no service at all.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
