/*
 * Opens the More days screen from the home page and checks its rows against the cached forecast
 * for the shown place, using the date format set before the start.
 */
package com.brinera.daily.weather.forecast.fragments;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.brinera.daily.weather.forecast.HomeScreenTestBase;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.utility.SharedPreference;

import org.junit.Test;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;

public class DailyWeatherFragmentTest extends HomeScreenTestBase {

    @Test
    public void moreDaysListsTheDaysOfTheShownPlaceWithTheirDates() {
        SharedPreference.setString(context, "DATE_FORMAT", "dd/MM/yyyy");
        startHome();
        click(home().getView().findViewById(R.id.llMoreDay));

        View page = activity.dailyFragment.getView();
        assertEquals("Paris, France", text(page, R.id.tv_address_name));
        // 255 is full opacity, so the home page does not show through.
        assertEquals(255, ((ColorDrawable) page.getBackground()).getAlpha());
        // Laid out 20000 px tall, so each of the 8 rows is created and can be read.
        ListView list = layOut(page.findViewById(R.id.lvDay));
        WeatherEntity forecast = forecast();
        assertEquals(8, list.getCount());
        for (int i = 0; i < 3; i++) {
            DataDay day = forecast.getDaily().getData().get(i);
            View row = list.getChildAt(i);
            // Seconds and milliseconds not mixed up: each row shows its own day, not 1970.
            assertEquals(DateTimeFormatter.ofPattern("dd/MM/yyyy").format(
                    Instant.ofEpochSecond(day.getTime()).atZone(ZoneId.of(forecast.getTimezone()))),
                    text(row, R.id.tvDateHourly));
            // The default unit is Celsius, so each maximum and minimum is converted and rounded.
            assertEquals(String.valueOf(Math.round((day.getTemperatureMax() - 32) * 5 / 9)), text(row, R.id.tvMaxTemperature));
            assertEquals(String.valueOf(Math.round((day.getTemperatureMin() - 32) * 5 / 9)), text(row, R.id.tvMinTemperature));
        }
    }

    /**
     * Measures and lays out at exactly 480 by 20000, so the list creates its rows; returns the
     * same view so that a call can wrap findViewById.
     */
    static <T extends View> T layOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
        return view;
    }
}
