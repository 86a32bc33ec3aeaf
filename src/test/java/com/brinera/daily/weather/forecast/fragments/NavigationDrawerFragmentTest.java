/*
 * Drives the navigation drawer on a started home screen and checks what each control leaves
 * behind: saved preferences, services started or stopped, alarms scheduled, activities launched
 * and toasts. openDrawer sets the overlay permission, starts home and keeps the drawer's view. It
 * also empties the shadow's queues of started services, stopped services and started activities,
 * so each later read sees only what the test's own clicks caused. startedServices likewise empties
 * the started-service queue as it reads it, so two calls never see the same start. alarms reads
 * every alarm still scheduled, so it reflects both additions and cancellations.
 */
package com.brinera.daily.weather.forecast.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.brinera.daily.weather.forecast.HomeScreenTestBase;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.radar.RadarActivity;
import com.brinera.daily.weather.forecast.service.AlarmService;
import com.brinera.daily.weather.forecast.service.NotificationService;
import com.brinera.daily.weather.forecast.service.ServiceLockScreen;
import com.brinera.daily.weather.forecast.widget_guide.AppWidgetsGuideActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationDrawerFragmentTest extends HomeScreenTestBase {

    /**
     * Root view of the drawer fragment, set by openDrawer; every test calls openDrawer before
     * using it.
     */
    private View drawer;

    private void openDrawer(boolean overlayAllowed) {
        // Set first, before the home screen starts; the lock-screen toggle behaves differently
        // with and without it, as the second test shows.
        ShadowSettings.setCanDrawOverlays(overlayAllowed);
        startHome();
        drawer = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Each getNext call removes one entry, so these empty loops drain whatever starting the
        // home screen queued.
        while (shadowOf(activity).getNextStartedService() != null) { }
        while (shadowOf(activity).getNextStoppedService() != null) { }
        while (shadowOf(activity).getNextStartedActivity() != null) { }
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Reading removes each intent, so a later call returns only services started after this
        // one.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** The components of the alarms set, e.g. AlarmService twice for the two daily hours. */
    private List<String> alarms() {
        List<String> names = new ArrayList<>();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // Each alarm's PendingIntent keeps the intent it was made from, and that intent's
            // component is the class the alarm is aimed at.
            names.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return names;
    }

    /**
     * Presses a button on the newest AlertDialog, then clicks the drawer view itself before the
     * caller reads the saved state.
     */
    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        click(drawer);
    }

    @Test
    public void togglesSaveTheirStateAndStartOrStopWhatTheyName() {
        openDrawer(true);
        click(drawer.findViewById(R.id.tg_notifi_ongoing));
        // The ongoing toggle saves a boolean, while the alarm toggle below saves the string "true"
        // or "false" under KEY_NOTIFICATION, so they are read with different getters.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        assertTrue(startedServices().contains(NotificationService.class.getName()));
        click(drawer.findViewById(R.id.tg_alarm));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        // Only alarms aimed at AlarmService are counted, and the alarm toggle must schedule
        // exactly two of them.
        assertEquals(2, alarms().stream().filter(AlarmService.class.getName()::equals).count());
        click(drawer.findViewById(R.id.tg_lock_screen));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertTrue(startedServices().contains(ServiceLockScreen.class.getName()));

        click(drawer.findViewById(R.id.tg_notifi_ongoing));
        click(drawer.findViewById(R.id.tg_alarm));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        // Turning the alarm off must cancel both alarms, leaving none scheduled.
        assertTrue(alarms().isEmpty());
        click(drawer.findViewById(R.id.tg_lock_screen));
        // Turning the lock screen off asks for confirmation first; only the positive button clears
        // the preference and stops ServiceLockScreen.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void lockWithoutOverlayPermissionAsksForItAndTogglesWithoutNotificationsSaveNothing() {
        openDrawer(false);
        click(drawer.findViewById(R.id.tg_lock_screen));
        // Without overlay permission the lock toggle opens the system's overlay settings for this
        // package instead of turning on; the data is "package:" followed by the package name.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + context.getPackageName(), asked.getDataString());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertFalse(startedServices().contains(ServiceLockScreen.class.getName()));

        ShadowSettings.setCanDrawOverlays(true);
        // performClick flips the ToggleButton back to unchecked, so the two clicks below first
        // turn the lock on and then ask to turn it off.
        drawer.findViewById(R.id.tg_lock_screen).performClick(); // back off, quietly
        click(drawer.findViewById(R.id.tg_lock_screen));
        click(drawer.findViewById(R.id.tg_lock_screen));
        // The negative button keeps the lock on, so the preference stays true and no stop is
        // queued.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // "Keep"
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertNull(shadowOf(activity).getNextStoppedService());

        // With app notifications off, both notification toggles show a toast and write nothing.
        // KEY_NOTIFICATION is never saved, so it reads as null rather than "false".
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        click(drawer.findViewById(R.id.tg_alarm));
        click(drawer.findViewById(R.id.tg_notifi_ongoing));
        assertEquals(context.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        assertTrue(alarms().isEmpty());
        assertFalse(startedServices().contains(NotificationService.class.getName()));
    }

    @Test
    public void unitTogglesShowAndSaveTheUnitsTheAppReads() {
        // The unit is saved as the string "true", not a boolean, and before home starts, so the
        // drawer and home screen must pick it up when they are created.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context); // as Unit settings saves it
        openDrawer(true);
        ToggleButton fahrenheit = drawer.findViewById(R.id.tgTemperature);
        assertTrue(fahrenheit.isChecked());
        assertEquals("F", text(home().getView(), R.id.tvTypeTemperature));
        click(drawer.findViewById(R.id.tg_notifi_ongoing));
        // Turning the ongoing notification on starts NotificationService. This call drains that
        // start so the checks below see only starts caused by the unit toggles.
        startedServices();

        click(fahrenheit);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertEquals("C", text(home().getView(), R.id.tvTypeTemperature));
        assertTrue(startedServices().contains(NotificationService.class.getName()));
        click(drawer.findViewById(R.id.tg_time_format_menu));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        // The 12-hour toggle also starts NotificationService again, as the temperature toggle did.
        assertTrue(startedServices().contains(NotificationService.class.getName()));
    }

    /**
     * Clicks a drawer row and returns the activity intent it started, or null if it started none.
     */
    private Intent rowIntent(int row) {
        click(drawer.findViewById(row));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsSendTheIntentsTheyBuild() {
        openDrawer(true);
        assertEquals(context.getString(R.string.app_version) + " 1.46", text(drawer, R.id.tv_version));
        // The More apps row is expected to link to a package from the saved list, so the test
        // waits until that list is saved before clicking rows.
        run(() -> PreferenceHelper.getStringKey("KEY_MORE_APPS", context) != null);
        String store = "market://details?id=";
        assertEquals(store + context.getPackageName(), rowIntent(R.id.llRate).getDataString());
        // The Share row starts a chooser; the send intent itself is carried in its EXTRA_INTENT
        // extra.
        Intent share = rowIntent(R.id.llShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + context.getPackageName()));
        Intent mail = rowIntent(R.id.llfeedback);
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        // Only the start of the subject is checked against the string resource.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(context.getString(R.string.feedback_mail_sub_str)));
        assertEquals(store + "com.example.notes", rowIntent(R.id.llMoreApp).getDataString());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.rl_get_full_version).getVisibility());
        // The full-version row must be visible, and it links to this package's name with ".pro"
        // appended.
        assertEquals(store + context.getPackageName() + ".pro", rowIntent(R.id.ll_get_full_version).getDataString());
        assertEquals(RadarActivity.class.getName(), rowIntent(R.id.llWeatherRadar).getComponent().getClassName());
        assertEquals(AppWidgetsGuideActivity.class.getName(), rowIntent(R.id.ll_weather_widgets).getComponent().getClassName());
    }
}
