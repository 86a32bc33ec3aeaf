/*
 * A chart value formatter that rounds each value to the nearest whole number. On API 21 and later
 * it appends a fixed suffix character, and below that it adds nothing.
 */
package com.brinera.daily.weather.forecast.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RoundedValueFormatter implements IValueFormatter {

    private Context context;

    public RoundedValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int originalIndex, ViewPortHandler viewPortHandler) {
        // Math.round on a float gives an int, for example 23.5 becomes 24 and -0.4 becomes 0. trim
        // only strips whitespace around the joined text.
        return new StringBuilder(Math.round(value) + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP? "\u1D52" : ""))
                .toString().trim();
    }
}
