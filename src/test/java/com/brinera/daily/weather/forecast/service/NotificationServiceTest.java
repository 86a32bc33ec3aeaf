/*
 * Tests of the ongoing weather notification posted under id 1122. Setup makes Paris the current
 * place and turns the ongoing setting on. cache writes a weather record for Paris with a chosen
 * Fahrenheit temperature and age, and runService runs NotificationService's work on a worker
 * thread until it returns. The tests check that starting the feature sets a half-hourly alarm and
 * starts the service, and that a fresh cache is shown in Celsius with an icon level derived from
 * the temperature. They also check that a cache older than fifteen minutes is fetched again, and
 * that turning the setting off or removing the place cancels the notification.
 */
package com.brinera.daily.weather.forecast.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.StandInTestBase;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;
import com.brinera.daily.weather.forecast.models.Location.Location;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.receiver.AlarmOngoingNotification;
import com.brinera.daily.weather.forecast.util.AlarmScheduler;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationServiceTest extends StandInTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void currentPlaceAndSettingOn() {
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        PreferenceHelper.saveObjectSPR(paris, "KEY_OBJECT_ADDRESS", context);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
    }

    /**
     * The JSON holds only the currently block and updatedTime; updatedTime is now minus ageMillis,
     * so an age of 60 000 counts as one minute old.
     */
    private void cache(double fahrenheit, long ageMillis) {
        WeatherEntity weather = new Gson().fromJson("{\"currently\":{\"temperature\":" + fahrenheit
                + ",\"summary\":\"Clear\",\"icon\":\"clear-day\"},\"updatedTime\":"
                + (System.currentTimeMillis() - ageMillis) + "}", WeatherEntity.class);
        ApplicationModules.getInstance().saveWeatherData(context, "Paris, France", weather);
    }

    /** The service waits for its answer in a loop: it runs on a worker while the main looper delivers. */
    private void runService() {
        // setupService creates the service; onHandleIntent is then called directly rather than
        // through the intent service's queue.
        NotificationService service = Robolectric.setupService(NotificationService.class);
        HandlerThread worker = new HandlerThread("NotificationService");
        worker.start();
        AtomicBoolean done = new AtomicBoolean();
        new Handler(worker.getLooper()).post(() -> {
            service.onHandleIntent(new Intent(context, NotificationService.class));
            // The flag is set only after onHandleIntent has returned, so the assertions see the
            // service's final posts.
            done.set(true);
        });
        waitFor(done::get);
        // Ends the worker thread so that each run leaves none behind.
        worker.quit();
    }

    private String text(Notification notification, int id) {
        // Inflates the notification's RemoteViews with a null parent to read back the text the
        // service set.
        View view = notification.contentView.apply(context, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startingTheOngoingNotificationPostsTheCachedTemperatureOfTheFirstPlace() {
        // 68 °F, one minute old, is fresh enough to be shown without a fetch; (68 − 32) × 5 / 9 =
        // 20.
        cache(68, 60 * 1000);
        AlarmScheduler.startOngoingNotification(context);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // A repeating alarm every half hour is sent to AlarmOngoingNotification.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        assertEquals(AlarmOngoingNotification.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        runService();
        Notification notification = shadowOf(manager).getNotification(1122);
        assertEquals("20°C (Clear)", text(notification, R.id.tv_temperature_second));
        TextView temperature = notification.contentView.apply(context, null).findViewById(R.id.tv_temperature_second);
        // The temperature text is expected in a colour other than white.
        assertNotEquals(Color.WHITE, temperature.getCurrentTextColor());
        assertEquals("Paris, France", text(notification, R.id.tv_address_second));
        // Here the icon level equals the Celsius temperature, 20.
        assertEquals(20, notification.iconLevel);
        // FLAG_NO_CLEAR keeps the notification from being cleared.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
    }

    @Test
    public void cacheOlderThanFifteenMinutesIsRefreshedFromTheServer() {
        // Sixteen minutes old, past the fifteen-minute limit, so the service is expected to fetch
        // and cache new weather.
        cache(-40, 16 * 60 * 1000);
        runService();

        WeatherEntity fresh = ApplicationModules.getInstance().getWeatherData(context, "Paris, France");
        // The new record's updatedTime is within the last minute, and its temperature differs from
        // the cached −40.
        assertTrue(System.currentTimeMillis() - fresh.getUpdatedTime() < 60 * 1000);
        assertNotEquals(-40, fresh.getCurrently().getTemperature(), 0.01);
        // Converts the server's Fahrenheit value and rounds it the same way the notification does.
        long celsius = Math.round((fresh.getCurrently().getTemperature() - 32) * 5 / 9);
        String shown = text(shadowOf(manager).getNotification(1122), R.id.tv_temperature_second);
        assertTrue(shown, shown.startsWith(celsius + "°C ("));
    }

    @Test
    public void settingOffOrNoPlaceCancelsTheNotification() {
        cache(14, 60 * 1000);
        runService();
        // 14 °F is −10 °C, and the expected level is 70, written as 60 − (−10); the 20 °C case
        // above gave level 20.
        assertEquals(60 - (-10), shadowOf(manager).getNotification(1122).iconLevel);

        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, context);
        runService();
        // With the setting off, the run cancels the notification.
        assertNull(shadowOf(manager).getNotification(1122));

        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        runService();
        // Stores null under KEY_OBJECT_ADDRESS so no current place is left; the next run must
        // cancel what the run before posted.
        PreferenceHelper.saveStringSPR("KEY_OBJECT_ADDRESS", null, context);
        runService();
        assertNull(shadowOf(manager).getNotification(1122));
    }
}
