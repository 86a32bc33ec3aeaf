/*
 * Exercises the refresh path of the 4x4 widget. A tap on its refresh button enqueues job 114. The
 * tests run that job by hand through WidgetService.onHandleWork, wait for the stored weather to
 * change, then idle the main looper and read the redrawn widget. Places and cached weather are
 * seeded before a widget is added, because the widget draws what is stored when it is created. Two
 * tests drive one service instance with two places back to back, to check that each answer is
 * saved under its own place.
 */
package com.brinera.daily.weather.forecast.service;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.widgets.WidgetTestBase;
import com.brinera.daily.weather.forecast.widgets.hourly.WidgetProvider_4x4;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WidgetServiceTest extends WidgetTestBase {

    /**
     * The application's scheduler. runRefreshJob and the failure test read job 114 from it to see
     * whether the widget enqueued a refresh.
     */
    private final JobScheduler jobs = context.getSystemService(JobScheduler.class);

    @Before
    public void forgetEarlierScheduler() {
        // JobIntentService keeps the job scheduler of the first application it saw; each test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    /**
     * Builds the work item the service handles: the place name under ADDRESS_ID, plus a refresh
     * extra whose key and value are the same string.
     */
    private static Intent work(String addressId) {
        return new Intent().putExtra("ADDRESS_ID", addressId).putExtra(
                "com.brinera.daily.weather.forecastWIDGET_REFRESH", "com.brinera.daily.weather.forecastWIDGET_REFRESH");
    }

    /** Runs the refresh job (114) the widget enqueued, as the system runs it. */
    private void runRefreshJob(String addressId) {
        assertNotNull(jobs.getPendingJob(114));
        // Cancelling drops job 114, so a later getPendingJob(114) sees only jobs enqueued after
        // this run; the failure test relies on that.
        jobs.cancelAll();
        // The work is handled on the test thread by a freshly created service, not by the
        // scheduler.
        Robolectric.buildService(WidgetService.class, work(addressId)).create().get().onHandleWork(work(addressId));
    }

    @Test
    public void refreshButtonFetchesTheWeatherAndRedraws() {
        place("Hanoi, Vietnam", 21.0285, 105.8542);
        // An hour-old cache that holds London's weather.
        String old = celsius(Math.round(cache("Hanoi, Vietnam", 51.5074, -0.1278, 3600000).getCurrently().getTemperature()));
        // The widget draws the cached reading at once; this hour-old cache (3600000 ms) is what
        // the refresh must replace.
        int id = addWidget(WidgetProvider_4x4.class);
        assertEquals(old, text(id, R.id.tv_widget_temperature));

        click(id, R.id.iv_refresh_widget);
        // The tap shows the spinner straight away, while the reading stays the cached one until
        // the job runs.
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(old, text(id, R.id.tv_widget_temperature));
        runRefreshJob("Hanoi, Vietnam");
        // Done once the stored update time is within the last 5 seconds. The seeded cache, an hour
        // old, fails this check, so only a saved fetch result passes.
        waitFor(() -> System.currentTimeMillis() - 5000
                < ApplicationModules.getInstance().getWeatherData(context, "Hanoi, Vietnam").getUpdatedTime());
        // One second of main-looper time lets the redraw that follows the save run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        double fresh = ApplicationModules.getInstance().getWeatherData(context, "Hanoi, Vietnam").getCurrently().getTemperature();
        assertEquals(celsius(Math.round(fresh)), text(id, R.id.tv_widget_temperature));
        // The same redraw also hides the spinner.
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
    }

    @Test
    public void aPlaceHandledWhileAnotherLoadsKeepsItsOwnWeather() {
        // Hanoi has nothing stored, so handling it starts a fetch; London's weather is cached with
        // age 0.
        place("Hanoi, Vietnam", 21.0285, 105.8542);
        double london = placeWithWeather("London, UK", 51.5074, -0.1278).getCurrently().getTemperature();
        addWidget(WidgetProvider_4x4.class);
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        service.onHandleWork(work("Hanoi, Vietnam"));
        idle(); // Hanoi's request goes out; London's fresh cache needs none
        // London is handled while Hanoi's request is still open.
        service.onHandleWork(work("London, UK"));
        waitFor(() -> ApplicationModules.getInstance().getWeatherData(context, "Hanoi, Vietnam") != null);
        // London's stored reading is exactly unchanged after Hanoi's answer is saved, so that
        // answer went to Hanoi alone.
        assertEquals(london, ApplicationModules.getInstance().getWeatherData(context, "London, UK").getCurrently().getTemperature(), 0);
    }

    @Test
    public void twoPlacesWithNothingStoredEachGetTheirOwnForecast() {
        place("London, UK", 51.5074, -0.1278);
        place("Tokyo, Japan", 35.6762, 139.6503);
        addWidget(WidgetProvider_4x4.class);
        // The second widget is moved on to the second place, Tokyo.
        click(addWidget(WidgetProvider_4x4.class), R.id.iv_next_widget);
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        service.onHandleWork(work("London, UK"));
        idle(); // London's request goes out
        service.onHandleWork(work("Tokyo, Japan"));
        // Waits for either answer; the next line then requires that London's is stored.
        waitFor(() -> ApplicationModules.getInstance().getWeatherData(context, "London, UK") != null
                || ApplicationModules.getInstance().getWeatherData(context, "Tokyo, Japan") != null);
        assertEquals("UTC", ApplicationModules.getInstance().getWeatherData(context, "London, UK").getTimezone());
        // The redraw after London's answer enqueues Tokyo, which waited, again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Runs the job that the redraw enqueued for Tokyo.
        runRefreshJob("Tokyo, Japan");
        waitFor(() -> ApplicationModules.getInstance().getWeatherData(context, "Tokyo, Japan") != null);
        // Tokyo's stored timezone differs from London's, so each place got the answer for its own
        // coordinates.
        assertEquals("Etc/GMT-9", ApplicationModules.getInstance().getWeatherData(context, "Tokyo, Japan").getTimezone());
    }

    @Test
    public void aFailedFetchIsNotRepeatedUntilTheRefreshButton() {
        place("Hanoi, Vietnam", 21.0285, 105.8542);
        // With the server stopped, the fetch fails.
        server.stop();
        int id = addWidget(WidgetProvider_4x4.class);
        runRefreshJob("Hanoi, Vietnam");
        // The failure redraws the widget without its spinner and without a new fetch.
        waitFor(() -> view(id, R.id.iv_refresh_widget).getVisibility() == View.VISIBLE);
        // No job is pending after the failure, so it did not enqueue another try.
        assertNull(jobs.getPendingJob(114));

        click(id, R.id.iv_refresh_widget);
        // Only the button enqueues a new fetch, and it shows the spinner again.
        assertNotNull(jobs.getPendingJob(114));
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
    }
}
