/*
 * Checks that DetailsAdapter sets the precipitation icon on every bind, so a recycled row never
 * keeps the icon of the hour it showed before.
 */
package com.brinera.daily.weather.forecast.adapters;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsAdapterTest {

    /**
     * Every hour built here is the same except precipType, which is left out of the JSON entirely
     * when it is null.
     */
    private static DataHour hour(String precipType) {
        return new Gson().fromJson("{\"time\":1767225600,\"summary\":\"Light Snow\",\"icon\":\"snow\",\"precipProbability\":\"0.4\""
                + (precipType == null ? "" : ",\"precipType\":\"" + precipType + "\"") + "}", DataHour.class);
    }

    /**
     * Reads back the drawable resource the icon was created from.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.ivIconRainChanceDetail)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recycledRowsShowTheirOwnPrecipitationIcon() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Object> hours = new ArrayList<>();
        hours.add(hour("snow"));
        hours.add(hour("rain"));
        hours.add(hour(null));
        DetailsAdapter adapter = new DetailsAdapter(context, hours, null, "UTC", 0, AppConstants.hourFragmentTag, false, false);
        FrameLayout parent = new FrameLayout(context);
        View row = adapter.getView(0, null, parent);
        assertEquals(R.drawable.ic_snow_probability, icon(row));
        // Passing the row back as convertView must reuse it; otherwise the recycling case below
        // would not be exercised.
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals(R.drawable.ic_rain_probability, icon(row));
        adapter.getView(0, row, parent);
        // The row holds snow from position 0, and the hour with no type must switch it to the rain
        // icon instead of keeping snow.
        adapter.getView(2, row, parent);
        assertEquals(R.drawable.ic_rain_probability, icon(row));
    }
}
