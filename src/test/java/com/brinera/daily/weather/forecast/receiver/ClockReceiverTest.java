/*
 * Checks that the minute-tick broadcast redraws the 4x1 transparent widget's clock and that a
 * preference change does not: after the 12-hour setting is saved, the time-type field stays empty
 * until ACTION_TIME_TICK is delivered, and then it holds text.
 */
package com.brinera.daily.weather.forecast.receiver;

import android.content.Intent;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.widgets.WidgetTestBase;
import com.brinera.daily.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x1;

import org.junit.Test;

import static org.junit.Assert.*;

public class ClockReceiverTest extends WidgetTestBase {

    @Test
    public void theMinuteTickRedrawsTheWidgetClocks() {
        placeWithWeather("London, UK", 51.5074, -0.1278);
        int id = addWidget(WidgetTransparentProvider_4x1.class);
        // With the default format the time-type field is empty.
        assertEquals("", text(id, R.id.tv_time_type));
        // The clock's format changes unseen (the wall clock's minute cannot be waited for here).
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        idle();
        assertEquals("", text(id, R.id.tv_time_type));

        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertNotEquals("", text(id, R.id.tv_time_type));
    }
}
