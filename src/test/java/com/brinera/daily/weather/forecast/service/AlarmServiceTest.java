/*
 * Tests of the daily weather notification. AlarmScheduler is expected to set two daily repeating
 * alarms, each starting AlarmService with an HOUR_OF_DAY extra. The tests fake the local time by
 * shifting the default time zone, run onHandleIntent directly and read the notification posted
 * under id 1100. They check the title and the temperature text in Celsius or Fahrenheit, that
 * later runs in the cases tried post nothing more, and that the notification is cancelled once no
 * place is left. The default zone is restored after each test.
 */
package com.brinera.daily.weather.forecast.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brinera.daily.weather.forecast.StandInTestBase;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.Preference;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;
import com.brinera.daily.weather.forecast.models.Location.Location;
import com.brinera.daily.weather.forecast.models.weather.Currently;
import com.brinera.daily.weather.forecast.util.AlarmScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmServiceTest extends StandInTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The zone in force before the test; setLocalTime changes the process-wide default, and
     * restoreZone puts this one back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** A time zone in which it is now hour:minute, whatever the wall clock says. */
    private static void setLocalTime(int hour, int minute) {
        long day = 24 * 3600 * 1000L;
        // System.currentTimeMillis() % day is the UTC time of day, and floorMod puts target minus
        // that in [0, day). Example: at 10:00 UTC a target of 07:01 gives 25,260,000 − 36,000,000,
        // which floorMod turns into 75,660,000 ms.
        long offset = Math.floorMod((hour * 60 + minute) * 60 * 1000L - System.currentTimeMillis() % day, day);
        // Offsets over half a day are moved back by one day, so the raw offset stays within ±12
        // hours. In the example 75,660,000 becomes −10,740,000 ms, a zone of UTC−2:59 in which it
        // is 07:01.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "T1"));
    }

    @Before
    public void currentPlace() {
        PreferenceHelper.saveObjectSPR(place("Paris, France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", context);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Creates the service with the intent and runs its work synchronously on the test thread,
     * without going through startService.
     */
    private void run(Intent intent) {
        Robolectric.buildService(AlarmService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * Cached temperatures are in Fahrenheit. For Celsius the text uses (t − 32) × 5 / 9 rounded,
     * so 68 °F with summary Clear gives "20°C (Clear)".
     */
    private static String expected(Currently currently, boolean fahrenheit) {
        double value = fahrenheit ? currently.getTemperature() : (currently.getTemperature() - 32) * 5 / 9;
        return Math.round(value) + (fahrenheit ? "°F (" : "°C (") + currently.getSummary() + ")";
    }

    @Test
    public void scheduledAlarmPostsThePlaceAndItsTemperature() {
        AlarmScheduler.scheduleDailyNotification(context);
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        Intent morning = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
            // Keeps the alarm whose intent carries HOUR_OF_DAY 7; with −1 as the default, an
            // intent without the extra never matches.
            if (intent.getIntExtra("HOUR_OF_DAY", -1) == 7) {
                morning = intent;
            }
        }
        // One minute past seven, so the run falls inside the morning slot.
        setLocalTime(7, 1);
        run(morning);
        // The weather arrives asynchronously, so the test waits for the post instead of checking
        // at once.
        waitFor(() -> shadowOf(manager).getNotification(1100) != null);

        Notification notification = shadowOf(manager).getNotification(1100);
        // The expected text is built from the weather the service cached for the place, so it
        // follows whatever the server answered.
        Currently now = ApplicationModules.getInstance().getWeatherData(context, "Paris, France").getCurrently();
        assertEquals("Paris, France", shadowOf(notification).getContentTitle().toString());
        assertEquals(expected(now, false), shadowOf(notification).getContentText().toString());
    }

    @Test
    public void postsOncePerHourSlotInTheChosenUnitAndCancelsWithoutAPlace() {
        // With the current-location flag off, the saved London address is expected to be the
        // reported place, and temperatures are shown in Fahrenheit.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        Preference.addAddress(context, place("London, UK", 51.5074, -0.1278));
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        setLocalTime(19, 1);
        Intent evening = new Intent(context, AlarmService.class).putExtra("HOUR_OF_DAY", 19);
        run(evening);
        waitFor(() -> shadowOf(manager).getNotification(1100) != null);
        Notification notification = shadowOf(manager).getNotification(1100);
        Currently now = ApplicationModules.getInstance().getWeatherData(context, "London, UK").getCurrently();
        assertEquals("London, UK", shadowOf(notification).getContentTitle().toString());
        assertEquals(expected(now, true), shadowOf(notification).getContentText().toString());

        // The weather is now cached, so any further post would come at once.
        manager.cancelAll();
        // Three runs follow: the same 19 o'clock slot again, a 7 o'clock intent at 19:01, and the
        // 21 o'clock slot at 21:06; none of them may post.
        run(evening);
        run(new Intent(context, AlarmService.class).putExtra("HOUR_OF_DAY", 7));
        setLocalTime(21, 6);
        run(new Intent(context, AlarmService.class).putExtra("HOUR_OF_DAY", 21));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Removing the only saved place leaves nothing to report, and a notification placed by
        // hand under 1100 must be cancelled by the next run.
        Preference.removeAddressInDB(context, "London, UK");
        manager.notify(1100, new Notification());
        setLocalTime(20, 1);
        run(new Intent(context, AlarmService.class).putExtra("HOUR_OF_DAY", 20));
        assertNull(shadowOf(manager).getNotification(1100));
    }
}
