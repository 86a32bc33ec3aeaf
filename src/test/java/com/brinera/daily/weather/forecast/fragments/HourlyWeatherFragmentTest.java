/*
 * Checks the page shown when a day in the home screen's day strip is tapped. The first test waits
 * for that day's own hourly request, then compares the header, spinner, 24 hourly rows and
 * background with the forecast for that day. The second test cuts the network, then the server,
 * and checks that the spinner is hidden either way. tapDay is the shared step: it lays out the
 * strip, clicks the chosen row's day cell and returns the day fragment's view.
 */
package com.brinera.daily.weather.forecast.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.brinera.daily.weather.forecast.HomeScreenTestBase;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.weather.DataDay;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HourlyWeatherFragmentTest extends HomeScreenTestBase {

    /**
     * findViewHolderForAdapterPosition returns only holders already laid out, so the strip is laid
     * out first; a position not laid out would yield null here.
     */
    private View tapDay(int position) {
        RecyclerView days = DailyWeatherFragmentTest.layOut(home().getView().findViewById(R.id.rvDay));
        click(days.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_day_of_week));
        return activity.dayFragment.getView();
    }

    @Test
    public void tappedDayShowsItsOwnHoursFromTheDayRequest() {
        startHome();
        DataDay day = forecast().getDaily().getData().get(3);
        View page = tapDay(3);
        ListView list = page.findViewById(R.id.lvHour);
        // The checks below read the list's rows, so they wait until the list has an adapter.
        run(() -> list.getAdapter() != null);

        // The header and each row show the day as a full US-style date in the forecast's time
        // zone, so the expected text is built the same way from the day's epoch seconds.
        String date = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.US)
                .format(Instant.ofEpochSecond(day.getTime()).atZone(ZoneId.of(forecast().getTimezone())));
        assertEquals("Paris, France", text(page, R.id.tv_address_name));
        assertEquals(context.getString(R.string.title_hourly_weather) + " " + date, text(page, R.id.tv_hourly_time));
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
        DailyWeatherFragmentTest.layOut(list);
        assertEquals(24, list.getCount());
        // Rows 0, 13 and 23 cover the first, a middle and the last hour; row i is expected as
        // "%02d:00", e.g. 13 gives "13:00".
        for (int i : new int[] {0, 13, 23}) {
            View row = list.getChildAt(i);
            assertEquals(String.format("%02d:00", i), text(row, R.id.tvTimeHour));
            assertEquals(date, text(row, R.id.tvDateHourly));
        }
        // An alpha of 255 means the page background is drawn fully opaque.
        assertEquals(255, ((ColorDrawable) page.getBackground()).getAlpha());

        // A second tap on the current place's day shows its hours with no second request.
        activity.onBackPressed();
        // With the server stopped, the 24 rows on the second tap can only come from hours kept
        // after the first one.
        server.stop();
        ListView again = tapDay(3).findViewById(R.id.lvHour);
        assertEquals(24, again.getAdapter().getCount());
    }

    @Test
    public void withoutNetworkOrServerTheSpinnerStops() {
        startHome();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network means no connection, so the tap must end with the "network not
        // found" toast and a hidden spinner.
        shadowOf(manager).setActiveNetworkInfo(null);
        View page = tapDay(2);
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());

        activity.onBackPressed();
        shadowOf(manager).setActiveNetworkInfo(online);
        // The network is back but the server is gone, so the request itself fails; the spinner
        // must still stop and the list gets no adapter.
        server.stop();
        View failed = tapDay(4);
        run(() -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(((ListView) failed.findViewById(R.id.lvHour)).getAdapter());
    }
}
