package com.brinera.daily.weather.forecast.widgets;

import android.app.Application;
import android.appwidget.*;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.StandInTestBase;
import com.brinera.daily.weather.forecast.database.*;
import com.brinera.daily.weather.forecast.models.Location.*;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.network.*;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** A home screen: the app's widgets placed through the host's AppWidgetManager, with saved places. */
@Config(shadows = WidgetTestBase.PartialUpdates.class)
public abstract class WidgetTestBase extends StandInTestBase {

    /** The host applies a partial update to the views the widget shows, as a launcher does. */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdates extends ShadowAppWidgetManager {
        /**
         * Reapplying onto the view already shown changes only what the partial update sets and
         * keeps the rest.
         */
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    protected final Application context = RuntimeEnvironment.getApplication();
    protected final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

    @Before
    public void setUpHost() {
        // Robolectric hands an explicit broadcast also to each receiver whose filter takes its
        // action; the system hands it to the named provider only.
        for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(context).getRegisteredReceivers())) {
            // An empty filter matches no action, so the provider is still registered but gets only
            // broadcasts aimed at it by name.
            if (w.broadcastReceiver instanceof AppWidgetProvider) {
                context.unregisterReceiver(w.broadcastReceiver);
                context.registerReceiver(w.broadcastReceiver, new IntentFilter());
            }
        }
        // Each update is laid out afresh, as a launcher does, so that the lists bind their services.
        host.setAlwaysRecreateViewsDuringUpdate(true);
    }

    protected void place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.addAddress(context, address);
    }

    /** Caches the stand-in's forecast for (lat, lng) as the place's weather, as old as ageMillis. */
    protected WeatherEntity cache(String name, double lat, double lng, long ageMillis) {
        // A one-element array lets the callback lambda hand back the answer.
        String[] answer = new String[1];
        new HttpRequester().request(UrlBuilder.buildForecastUrl(lat, lng), "test", false, (ok, data) -> answer[0] = (String) data);
        waitFor(() -> answer[0] != null);
        WeatherEntity weather = new Gson().fromJson(answer[0], WeatherEntity.class);
        // The age is set after parsing, so it replaces the time the answer carried.
        weather.setUpdatedTime(System.currentTimeMillis() - ageMillis);
        ApplicationModules.getInstance().saveWeatherData(context, name, weather);
        return weather;
    }

    protected WeatherEntity placeWithWeather(String name, double lat, double lng) {
        place(name, lat, lng);
        return cache(name, lat, lng, 0);
    }

    protected int addWidget(Class<? extends AppWidgetProvider> provider) {
        // The widget starts from the empty layout. Idling lets the provider's first update replace
        // it before the id is returned.
        int id = host.createWidget(provider, R.layout.view_widget_empty);
        idle();
        return id;
    }

    protected View view(int widgetId, int viewId) {
        return host.getViewFor(widgetId).findViewById(viewId);
    }

    protected String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    protected void click(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A °F reading in whole °C. */
    protected static String celsius(double fahrenheit) {
        // Math.round gives a whole number: 68 gives "20", 14 gives "-10", -40 gives "-40".
        return String.valueOf(Math.round((fahrenheit - 32) * 5 / 9));
    }
}
