/*
 * Checks that a tap on a 4×4 home widget opens the app at the place the widget shows. The tap
 * reaches SettingActivity, which starts MainActivity with the widget extras and finishes.
 * MainActivity then lands on that place's page.
 */
package com.brinera.daily.weather.forecast.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.brinera.daily.weather.forecast.*;
import com.brinera.daily.weather.forecast.adapters.WeatherPagerAdapter;
import com.brinera.daily.weather.forecast.database.*;
import com.brinera.daily.weather.forecast.widgets.WidgetTestBase;
import com.brinera.daily.weather.forecast.widgets.hourly.WidgetProvider_4x4;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends WidgetTestBase {

    @Test
    public void aTapOnTheWidgetOpensTheAppAtItsPlace() {
        placeWithWeather("London, UK", 51.5074, -0.1278);
        placeWithWeather("Hanoi, Vietnam", 21.0285, 105.8542);
        int id = addWidget(WidgetProvider_4x4.class);
        // The next button moves the widget from London to Hanoi, so the extras below must name
        // Hanoi and not the first place.
        click(id, R.id.iv_next_widget);
        click(id, R.id.ll_widget);

        Intent tap = shadowOf(context).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, tap).create().get();
        // SettingActivity has already started MainActivity during create, so the intent is waiting
        // in the queue.
        Intent open = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("KEY_HAS_WIDGET", false));
        assertEquals("Hanoi, Vietnam", open.getStringExtra("KEY_LOCATION_WIDGET"));
        assertTrue(setting.isFinishing());

        // The app redraws the widgets while it loads; laid out afresh, their lists would bind services
        // inside Robolectric's broadcast delivery, which it cannot nest.
        host.setAlwaysRecreateViewsDuringUpdate(false);
        // Current location off: the pages are the saved places.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewPager pager = home.findViewById(R.id.pager);
        // toAddressIndex turns the pager position, which counts the looping copy before the first
        // page, into an index in the saved address list.
        int place = ((WeatherPagerAdapter) pager.getAdapter()).toAddressIndex(pager.getCurrentItem());
        assertEquals("Hanoi, Vietnam", ApplicationModules.getAddressList(context).get(place).getFormatted_address());
    }
}
