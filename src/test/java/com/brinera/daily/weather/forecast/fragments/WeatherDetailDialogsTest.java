/*
 * Sets the °F, 12-hour, m/s, inHg and inch unit preferences, opens the home screen and checks the
 * current, detail, hourly and daily dialogs against the forecast. clock, wind and pressure rebuild
 * each expected string from raw forecast values. tap clicks a view and returns the root of the
 * dialog it opened, so texts can be read anywhere in it. The dialogs are opened in one fixed walk:
 * home, then the hourly page, back, then the daily page.
 */
package com.brinera.daily.weather.forecast.fragments;

import android.view.View;
import android.widget.ListView;

import com.brinera.daily.weather.forecast.HomeScreenTestBase;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.weather.Currently;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.utility.SharedPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WeatherDetailDialogsTest extends HomeScreenTestBase {

    /**
     * Adds the offset in hours to the epoch seconds and formats in UTC, so the result is local
     * clock time; e.g. 21600 at offset 1 gives 25200 s, "07:00 AM".
     */
    private String clock(long seconds, int offsetHours) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date((seconds + offsetHours * 3600L) * 1000));
    }

    private String wind(double mph) {
        // Converts miles per hour to metres per second and rounds; e.g. 10 mph × 0.44704 = 4.47 is
        // shown as "4" plus the unit label.
        return Math.round(mph * 0.44704) + " " + context.getString(R.string.distance_ms);
    }

    private String pressure(double mbar) {
        // Converts millibars to inches of mercury with two decimals; e.g. 1013 × 0.02953 = 29.913
        // is shown as "29.91".
        return new DecimalFormat("#0.00").format(mbar * 0.02953) + " " + context.getString(R.string.unit_inHg);
    }

    private static View tap(View view) {
        click(view);
        // Walking up from the close button gives the dialog's root view; a dialog without that
        // button would throw here.
        return ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_dialog).getRootView();
    }

    private static View tapDetails(ListView list, int row) {
        // The list is laid out first so the row child exists; the row's details label is what
        // opens its dialog.
        return tap(DailyWeatherFragmentTest.layOut(list).getChildAt(row).findViewById(R.id.tv_detail_weather_item));
    }

    @Test
    public void nowHourAndDayDialogsShowTheTappedItemInTheChosenUnits() {
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        SharedPreference.setString(context, "PRECIPITATION_UNIT", "in");
        startHome();
        WeatherEntity forecast = forecast();
        int offset = Integer.parseInt(forecast.getOffset());
        Currently now = forecast.getCurrently();
        DataDay today = forecast.getDaily().getData().get(0);
        // A probability string such as "0.35" becomes "35%".
        String chance = Math.round(Float.parseFloat(now.getPrecipProbability()) * 100) + "%";
        // The wind speed goes to the wind view, and the rain chance stays in its own.
        assertEquals(chance, text(home().getView(), R.id.tv_rain_probability).replaceAll("^\\(.*\\) ", ""));
        assertTrue(text(home().getView(), R.id.tvWind).startsWith(wind(now.getWindSpeed()) + " "));

        View dialog = tap(home().getView().findViewById(R.id.tv_detail_currently));
        // In °F mode the temperature is the rounded raw value, with no conversion.
        assertEquals(String.valueOf(Math.round(now.getTemperature())), text(dialog, R.id.tvTemperature));
        assertEquals("F", text(dialog, R.id.tvTypeTemperature));
        assertEquals(chance, text(dialog, R.id.tv_rain_probability).replaceAll("^\\(.*\\) ", ""));
        assertTrue(text(dialog, R.id.tvWind).startsWith(wind(now.getWindSpeed()) + " "));

        dialog = tap(home().getView().findViewById(R.id.tv_detail_weather_detail));
        assertEquals(pressure(now.getPressure()), text(dialog, R.id.tvPressure));
        // "#0.#####" keeps up to five decimals and drops trailing zeros, e.g. 0.0120 gives
        // "0.012".
        assertEquals(new DecimalFormat("#0.#####").format(now.getPrecipIntensity()) + " " + context.getString(R.string.unit_in),
                text(dialog, R.id.tvPrecipitation));
        assertEquals(clock(today.getSunriseTime(), offset), text(dialog, R.id.tvSunrise));

        click(home().getView().findViewById(R.id.llMoreHour));
        DataHour hour = forecast.getHourly().getData().get(2);
        ListView hours = activity.hourlyFragment.getView().findViewById(R.id.lvHour);
        dialog = tapDetails(hours, 2);
        assertEquals(String.valueOf(Math.round(hour.getTemperature())), text(dialog, R.id.tvTemperature));
        assertEquals(clock(hour.getTime(), offset), text(dialog, R.id.tvTimeHour));
        assertEquals(pressure(hour.getPressure()), text(dialog, R.id.tvPressure));
        // The hourly row shows pressure in the same unit, at the end of its text.
        assertTrue(text(hours.getChildAt(2), R.id.tvPressure).endsWith(pressure(hour.getPressure())));

        // Back leaves the hourly page so the home screen's daily link can be clicked.
        activity.onBackPressed();
        click(home().getView().findViewById(R.id.llMoreDay));
        DataDay day = forecast.getDaily().getData().get(1);
        dialog = tapDetails(activity.dailyFragment.getView().findViewById(R.id.lvDay), 1);
        assertEquals(String.valueOf(Math.round(day.getTemperatureMax())), text(dialog, R.id.tvMaxTemperature));
        assertEquals(wind(day.getWindSpeed()), text(dialog, R.id.tvWidSpeed));
        assertEquals(clock(day.getSunriseTime(), offset), text(dialog, R.id.tv_sunrise));
    }
}
