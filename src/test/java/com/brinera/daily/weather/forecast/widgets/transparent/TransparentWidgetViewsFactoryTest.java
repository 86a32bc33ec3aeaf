/*
 * Tests the list factories behind the widgets' hourly and daily lists. Each page shows five rows,
 * and a tap on a row broadcasts a per-widget NEXT action that moves the page. Short forecasts pad
 * the page with empty rows. The helpers do what a launcher would: list() takes the service intent
 * from the adapter the widget set, starts that service and creates its factory. rows() inflates
 * each row and reads its maximum temperature. tapRow() sends the broadcast and then reloads the
 * factory.
 */
package com.brinera.daily.weather.forecast.widgets.transparent;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.widgets.WidgetTestBase;
import com.brinera.daily.weather.forecast.widgets.hourly.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import static org.junit.Assert.assertEquals;

public class TransparentWidgetViewsFactoryTest extends WidgetTestBase {

    /** The service the widget's list is bound to and its factory, as the host makes them. */
    private RemoteViewsFactory list(int widgetId, int listId) throws Exception {
        // Called by reflection on the adapter that the list's RemoteViews set up, to get the
        // intent naming the list's RemoteViewsService.
        Intent intent = ReflectionHelpers.callInstanceMethod(
                ((AdapterView<?>) view(widgetId, listId)).getAdapter(), "getRemoteViewsServiceIntent");
        // The service class is loaded from the intent's component, started, and asked for its
        // factory with the same intent.
        RemoteViewsFactory factory = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                .asSubclass(RemoteViewsService.class), intent).create().get().onGetViewFactory(intent);
        // onCreate runs before any read, as the host calls it first.
        factory.onCreate();
        return factory;
    }

    /** The temperatures the rows show. */
    private List<String> rows(RemoteViewsFactory list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's RemoteViews is applied into a throwaway FrameLayout so its text can be
            // read.
            View row = list.getViewAt(i).apply(context, new FrameLayout(context));
            texts.add(((TextView) row.findViewById(R.id.tv_temp_max_item_widget_hourly)).getText().toString());
        }
        return texts;
    }

    /** A tap on a row: the list's template broadcast; the host then reloads the list. */
    private void tapRow(Class<?> provider, int widgetId, String list, RemoteViewsFactory factory) throws Exception {
        // The action is per list and per widget, e.g. WIDGET_HOURLY_NEXT followed by the id.
        // FLAG_NO_CREATE gives null when the provider never made that PendingIntent, so send()
        // then throws and the test fails.
        PendingIntent.getBroadcast(context, 0, new Intent(context, provider).setAction(
                "com.brinera.daily.weather.forecast.WIDGET_" + list + "_NEXT" + widgetId), PendingIntent.FLAG_NO_CREATE).send();
        idle();
        // The host would reload the list after the provider's notice; the test does it by hand.
        factory.onDataSetChanged();
    }

    @Test
    public void listsGiveFiveRowsAndPageOnWhenARowIsTapped() throws Exception {
        WeatherEntity weather = placeWithWeather("London, UK", 51.5074, -0.1278);
        List<String> hours = new ArrayList<>();
        // Row texts convert each raw reading, with no rounding first.
        weather.getHourly().getData().forEach(hour -> hours.add(celsius(hour.getTemperature())));
        List<String> days = new ArrayList<>();
        weather.getDaily().getData().forEach(day -> days.add(celsius(day.getTemperatureMax())));

        int big = addWidget(WidgetProvider_4x4.class);
        RemoteViewsFactory hourly = list(big, R.id.widget_hourly_list);
        // The first page shows entries 0 to 4; a tap moves it to entries 5 to 9.
        assertEquals(hours.subList(0, 5), rows(hourly));
        tapRow(WidgetProvider_4x4.class, big, "HOURLY", hourly);
        assertEquals(hours.subList(5, 10), rows(hourly));

        int id = addWidget(WidgetTransparentProvider_4x3.class);
        RemoteViewsFactory daily = list(id, R.id.widget_daily_list);
        // A transparent widget's daily list comes from TransparentWidgetViewsFactory, and the
        // 4x4's from DailyWidgetFactory; both must page the same way.
        assertEquals(TransparentWidgetViewsFactory.class, daily.getClass());
        assertEquals(days.subList(0, 5), rows(daily));
        // Eight days: the next page is shifted back to stay full; the last day is not shown.
        tapRow(WidgetTransparentProvider_4x3.class, id, "DAILY", daily);
        // With the eighth day left out, 7 days (0 to 6) can show. A page starting at 5 would end
        // at 9, so it starts at 7 − 5 = 2.
        assertEquals(days.subList(2, 7), rows(daily));

        RemoteViewsFactory bigDaily = list(big, R.id.widget_daily_list);
        assertEquals(DailyWidgetFactory.class, bigDaily.getClass());
        tapRow(WidgetProvider_4x4.class, big, "DAILY", bigDaily);
        assertEquals(days.subList(2, 7), rows(bigDaily));
    }

    @Test
    public void shortForecastsFillTheListsFromTheStart() throws Exception {
        WeatherEntity weather = placeWithWeather("London, UK", 51.5074, -0.1278);
        // Keeps the first 3 hours and days, then stores the shortened forecast so the widget reads
        // it.
        weather.getHourly().getData().subList(3, weather.getHourly().getData().size()).clear();
        weather.getDaily().getData().subList(3, weather.getDaily().getData().size()).clear();
        ApplicationModules.getInstance().saveWeatherData(context, "London, UK", weather);

        int big = addWidget(WidgetProvider_4x4.class);
        // The last entry is not shown, as on a full forecast; the list keeps its five rows.
        assertEquals(Arrays.asList(celsius(weather.getHourly().getData().get(0).getTemperature()),
                celsius(weather.getHourly().getData().get(1).getTemperature()), "", "", ""), rows(list(big, R.id.widget_hourly_list)));
        // Days 0 and 1 show, and three blank rows keep the count at five.
        assertEquals(Arrays.asList(celsius(weather.getDaily().getData().get(0).getTemperatureMax()),
                celsius(weather.getDaily().getData().get(1).getTemperatureMax()), "", "", ""), rows(list(big, R.id.widget_daily_list)));
    }
}
