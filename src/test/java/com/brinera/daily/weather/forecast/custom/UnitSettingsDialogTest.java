/*
 * Opens the unit settings dialog from the home screen, changes every unit, and checks that only
 * Done applies the changes. After Done, the preferences and the home page switch; after back, both
 * stay as they were. openUnitSettings waits for the dialog fragment's view, pick chooses from the
 * list that each unit row opens, and changeEverything makes the same changes in both tests.
 */
package com.brinera.daily.weather.forecast.custom;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brinera.daily.weather.forecast.HomeScreenTestBase;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.weather.Currently;
import com.utility.SharedPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UnitSettingsDialogTest extends HomeScreenTestBase {

    private DialogFragment dialog;

    private View openUnitSettings() {
        startHome();
        click(activity.findViewById(R.id.ll_unit_settings));
        // The field is assigned inside the wait, so the test keeps the fragment found under the
        // tag "dialog".
        run(() -> (dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView() != null);
        return dialog.getView();
    }

    /** Taps a unit row, then the given entry of the list it opens. */
    private void pick(View settings, int row, int entry) {
        click(settings.findViewById(row));
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Tall enough that the list binds a holder for each entry picked here; otherwise
        // findViewHolderForAdapterPosition could return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        click(list.findViewHolderForAdapterPosition(entry).itemView);
    }

    private void changeEverything(View settings) {
        // Temperature and time format are toggles, and one tap flips each.
        click(settings.findViewById(R.id.tg_temperature));
        click(settings.findViewById(R.id.tg_time_format));
        pick(settings, R.id.rl_distance_format, 2); // m/s
        pick(settings, R.id.rl_pressure_format, 1); // inHg
        pick(settings, R.id.rl_precipitation_format, 1); // in
        pick(settings, R.id.rl_date_format, 5); // yyyy-MM-dd
    }

    @Test
    public void unitsSavedWithDoneChangeWhatTheHomePageShows() {
        View settings = openUnitSettings();
        changeEverything(settings);
        click(settings.findViewById(R.id.btn_done));

        // Done stores Fahrenheit as the string "true" and the wind unit as "Ms".
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertEquals("Ms", SharedPreference.getString(context, "WIND_SPEED_UNIT", ""));
        View page = home().getView();
        Currently now = forecast().getCurrently();
        // In Fahrenheit the page shows the raw forecast reading, rounded, with no conversion.
        assertEquals(String.valueOf(Math.round(now.getTemperature())), text(page, R.id.tvTemperature));
        assertEquals("F", text(page, R.id.tvTypeTemperature));
        assertTrue(text(page, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(page, R.id.tvHourType).matches("[AP]M"));
        // Wind in m/s is the reading times 0.44704, rounded; for example 10 gives 4.4704, shown as
        // "4 " followed by the unit label.
        assertTrue(text(page, R.id.tvWind).startsWith(Math.round(now.getWindSpeed() * 0.44704) + " " + context.getString(R.string.distance_ms)));
        // Pressure times 0.02953, to two decimals; for example 1013 gives 29.91389, shown as
        // "29.91".
        assertEquals(new DecimalFormat("#0.00").format(now.getPressure() * 0.02953) + " " + context.getString(R.string.unit_inHg), text(page, R.id.tvPressure));
        assertTrue(text(page, R.id.tvPrecipitation).endsWith(" " + context.getString(R.string.unit_in)));
        assertTrue(text(page, R.id.tvDate).matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void leavingWithoutDoneKeepsTheOldUnits() {
        View settings = openUnitSettings();
        String temperature = text(home().getView(), R.id.tvTemperature);
        String wind = text(home().getView(), R.id.tvWind);
        changeEverything(settings);
        // Back on the dialog closes it without Done.
        dialog.getDialog().onBackPressed();
        click(home().getView());

        // Nothing was stored: the Fahrenheit key still reads null and the other units read empty.
        assertNull(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertEquals("", SharedPreference.getString(context, "WIND_SPEED_UNIT", ""));
        assertEquals("", SharedPreference.getString(context, "DATE_FORMAT", ""));
        assertEquals("C", text(home().getView(), R.id.tvTypeTemperature));
        assertEquals(temperature, text(home().getView(), R.id.tvTemperature));
        assertEquals(wind, text(home().getView(), R.id.tvWind));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
