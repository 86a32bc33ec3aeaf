/*
 * Opens the home screen, follows its "more hours" link, and checks that the hourly page lists the
 * shown place's forecast hours. Row times must be in the forecast's offset, and temperatures must
 * be converted from the forecast's Fahrenheit values to Celsius. It then flips the drawer's °F
 * toggle and lays the list out again. The first row must then show the raw rounded value, with its
 * moon-phase line unchanged.
 */
package com.brinera.daily.weather.forecast.fragments;

import android.view.View;
import android.widget.ListView;

import com.brinera.daily.weather.forecast.HomeScreenTestBase;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.util.WeatherUtils;

import org.junit.Test;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;

public class HourlyListFragmentTest extends HomeScreenTestBase {

    @Test
    public void moreHoursListsTheHoursOfTheShownPlace() {
        startHome();
        click(home().getView().findViewById(R.id.llMoreHour));

        View page = activity.hourlyFragment.getView();
        assertEquals("Paris, France", text(page, R.id.tv_address_name));
        assertEquals(context.getString(R.string.title_hourly_weather), text(page, R.id.tv_hourly_time));
        ListView list = DailyWeatherFragmentTest.layOut(page.findViewById(R.id.lvHour));
        WeatherEntity forecast = forecast();
        assertEquals(24, list.getCount()); // the home page's next 24 hours
        // parseInt needs a whole-hour offset string such as "1"; a value like "5.5" would throw
        // NumberFormatException here.
        ZoneOffset offset = ZoneOffset.ofHours(Integer.parseInt(forecast.getOffset()));
        for (int i = 0; i < 3; i++) {
            DataHour hour = forecast.getHourly().getData().get(i);
            View row = list.getChildAt(i);
            // Each row's time is the hour's epoch seconds shown at that fixed offset, e.g. 3600 at
            // offset 1 gives "02:00".
            assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(hour.getTime()).atOffset(offset)),
                    text(row, R.id.tvTimeHour));
            // Celsius mode shows (°F − 32) × 5/9 rounded, e.g. 68 gives 20.
            assertEquals(String.valueOf(Math.round((hour.getTemperature() - 32) * 5 / 9)), text(row, R.id.tvTemperature));
        }

        // The drawer's °F toggle rebuilds the list; its rows keep the day's moon phase.
        String moon = context.getString(R.string.lbl_moon_phases).replace(":", " ") + WeatherUtils.getMoonPhaseName(
                Double.parseDouble(forecast.getDaily().getData().get(0).getMoonPhase()), context);
        assertEquals(moon, text(list.getChildAt(0), R.id.tv_moon_phases));
        click(activity.findViewById(R.id.tgTemperature));
        // The list is laid out again so that its child rows reflect the data after the toggle.
        list = DailyWeatherFragmentTest.layOut(page.findViewById(R.id.lvHour));
        assertEquals(String.valueOf(Math.round(forecast.getHourly().getData().get(0).getTemperature())), text(list.getChildAt(0), R.id.tvTemperature));
        assertEquals(moon, text(list.getChildAt(0), R.id.tv_moon_phases));
    }
}
