package com.brinera.daily.weather.forecast.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and clock times at a place: a time in milliseconds plus the place's UTC offset in
 * milliseconds, formatted in UTC.
 */
public class DateUtils {

    /**
     * Shifting the instant by the offset and formatting in UTC shows the place's wall clock,
     * whatever the device's zone. E.g. 12:00 UTC with -18000000 prints 07:00.
     */
    public static String formatWithPattern(long millis, int offsetMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis + offsetMillis));
    }

    /**
     * The time now at the place.
     */
    public static String formatCurrentTime(int offsetMillis, String pattern) {
        return formatWithPattern(System.currentTimeMillis(), offsetMillis, pattern);
    }

    /**
     * The date in the user's date format.
     */
    public static String formatUserDateWithOffset(Context context, long millis, int offsetMillis) {
        return formatWithPattern(millis, offsetMillis, WeatherUtils.getDateFormat(context));
    }

    /**
     * Today's date at the place, in the user's date format.
     */
    public static String formatCurrentDate(Context context, int offsetMillis) {
        return formatUserDateWithOffset(context, System.currentTimeMillis(), offsetMillis);
    }

    /**
     * The date in the full style of the context's locale, e.g. "Monday, January 5, 2026".
     */
    public static String formatFullDate(long millis, int offsetMillis, Context context) {
        // The locale follows the context's configuration, not Locale.getDefault() as in
        // formatWithPattern.
        DateFormat format = DateFormat.getDateInstance(DateFormat.FULL,
                context.getResources().getConfiguration().locale);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis + offsetMillis));
    }
}
