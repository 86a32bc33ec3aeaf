/*
 * Checks that each weather widget provider, added after a place and its weather are stored, draws
 * that place's name and rounded reading. It also checks what each provider shows once no place is
 * left. A second test checks that the 4x4's next and previous buttons cycle through two places.
 */
package com.brinera.daily.weather.forecast.widgets.appwidget;

import android.view.View;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.Preference;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.widgets.WidgetTestBase;
import com.brinera.daily.weather.forecast.widgets.hourly.WidgetProvider_4x4;
import com.brinera.daily.weather.forecast.widgets.transparent.*;

import org.junit.Test;

import java.util.*;

import static org.junit.Assert.assertEquals;

public class BaseWeatherWidgetTest extends WidgetTestBase {

    /**
     * The six transparent sizes share view ids, so one loop checks them all; the 4x4 uses other
     * ids and is checked on its own.
     */
    private static final List<Class<? extends BaseWeatherWidget>> TRANSPARENT = Arrays.asList(
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_4x3.class,
            WidgetTransparentProvider_5x2.class, WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class);

    @Test
    public void eachProviderShowsTheCachedWeatherOfItsPlaceOrLocationNotFound() {
        WeatherEntity london = placeWithWeather("London, UK", 51.5074, -0.1278);
        // The widgets round the reading before they convert it.
        String temperature = celsius(Math.round(london.getCurrently().getTemperature()));
        int big = addWidget(WidgetProvider_4x4.class);
        assertEquals("London, UK", text(big, R.id.tv_widget_address_name));
        assertEquals(temperature, text(big, R.id.tv_widget_temperature));
        for (Class<? extends BaseWeatherWidget> provider : TRANSPARENT) {
            int id = addWidget(provider);
            // The provider's name, given as the message, tells which size failed.
            assertEquals(provider.getSimpleName(), "London, UK", text(id, R.id.tv_address_name));
            assertEquals(provider.getSimpleName(), temperature, text(id, R.id.tv_temp));
        }

        // With its only place removed, a newly added 4x4 shows its empty view, and each
        // transparent size shows the not-found label.
        Preference.removeAddressInDB(context, "London, UK");
        assertEquals(View.VISIBLE, view(addWidget(WidgetProvider_4x4.class), R.id.ll_widget_empty).getVisibility());
        for (Class<? extends BaseWeatherWidget> provider : TRANSPARENT) {
            assertEquals(context.getString(R.string.lbl_location_not_found), text(addWidget(provider), R.id.tv_address_name));
        }
    }

    @Test
    public void nextAndPreviousSwitchThePlaceOfThe4x4() {
        placeWithWeather("London, UK", 51.5074, -0.1278);
        placeWithWeather("Hanoi, Vietnam", 21.0285, 105.8542);
        int id = addWidget(WidgetProvider_4x4.class);
        assertEquals("London, UK", text(id, R.id.tv_widget_address_name));
        click(id, R.id.iv_next_widget);
        assertEquals("Hanoi, Vietnam", text(id, R.id.tv_widget_address_name));
        // From the last place, next wraps to the first; previous wraps from the first back to the
        // last.
        click(id, R.id.iv_next_widget);
        assertEquals("London, UK", text(id, R.id.tv_widget_address_name));
        click(id, R.id.iv_previous_widget);
        assertEquals("Hanoi, Vietnam", text(id, R.id.tv_widget_address_name));

        Preference.removeAddressInDB(context, "London, UK");
        // With one place left, next is hidden.
        assertEquals(View.GONE, view(addWidget(WidgetProvider_4x4.class), R.id.iv_next_widget).getVisibility());
    }
}
