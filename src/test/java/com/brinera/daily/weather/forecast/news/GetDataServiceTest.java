/*
 * Checks the screen-on weather popup. A screen-on broadcast must start GetDataService, which shows
 * a dialog with today's weather for the saved place, stops itself when closed and does not come
 * back that day. Before each test a place is saved and overlay permission is granted. screenOn
 * sends the broadcast, runs the main looper and returns the service start it caused, or null. The
 * other tests check that a fresh cached forecast is shown with the server stopped, and that
 * turning news off or withdrawing overlay permission stops the popup.
 */
package com.brinera.daily.weather.forecast.news;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.StandInTestBase;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Location.Geometry;
import com.brinera.daily.weather.forecast.models.Location.Location;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GetDataServiceTest extends StandInTestBase {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void savePlace() {
        // The service must show this saved place's name and weather, read back under
        // KEY_OBJECT_ADDRESS.
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        PreferenceHelper.saveObjectSPR(paris, "KEY_OBJECT_ADDRESS", context);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private Intent screenOn() {
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper delivers the broadcast to its receiver before the started-service
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(context).getNextStartedService();
    }

    @Test
    public void screenOnShowsTodaysWeatherOfTheFirstPlaceUntilDismissed() {
        Intent started = screenOn();
        assertEquals(GetDataService.class.getName(), started.getComponent().getClassName());
        // The service is created with the same intent the receiver sent.
        ServiceController<GetDataService> service = Robolectric.buildService(GetDataService.class, started).create();
        // The dialog is checked only once it exists and is showing, so the test waits for both.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Paris, France", ((TextView) dialog.findViewById(R.id.tv_news_address)).getText().toString());
        // With no unit preference saved, the temperature must be in Celsius.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_news_temperature)).getText().toString().endsWith("°C"));
        assertFalse(((TextView) dialog.findViewById(R.id.tv_news_summary)).getText().toString().isEmpty());

        dialog.findViewById(R.id.tv_news_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog must make the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A second screen-on the same day starts no service.
        assertNull("shown once a day", screenOn());
    }

    @Test
    public void freshCacheIsShownWithoutARequest() {
        // 212 °F converts to (212 − 32) × 5/9 = 100 °C, so "100°C" can only come from this cached
        // entry.
        WeatherEntity cached = new Gson().fromJson("{\"timezone\":\"UTC\",\"offset\":\"0\","
                + "\"currently\":{\"temperature\":212,\"summary\":\"Clear\",\"icon\":\"clear-day\"},"
                + "\"hourly\":{\"data\":[]},\"daily\":{\"data\":[]}}", WeatherEntity.class);
        // Marked as updated one minute ago (60000 ms) so that it counts as fresh.
        cached.setUpdatedTime(System.currentTimeMillis() - 60000);
        // Saved under the id of the current address, the same place the service shows.
        ApplicationModules.getInstance().saveWeatherData(context,
                ApplicationModules.getAddressId(ApplicationModules.getCurrentAddress(context)), cached);
        // With the server stopped any request would fail, so a shown temperature must come from
        // the cache.
        server.stop();
        try {
            Robolectric.buildService(GetDataService.class, screenOn()).create();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("100°C", ((TextView) dialog.findViewById(R.id.tv_news_temperature)).getText().toString());
        } finally {
            server = StandInServer.start();
        }
    }

    @Test
    public void newsOffOrNoOverlayPermissionShowsNothing() {
        // The popup needs both news on and overlay permission; turning off either one means no
        // service start.
        WeatherNewsPolicy.setNewsEnabled(context, false);
        assertNull(screenOn());
        WeatherNewsPolicy.setNewsEnabled(context, true);
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(screenOn());
    }
}
