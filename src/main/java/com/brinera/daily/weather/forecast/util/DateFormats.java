package com.brinera.daily.weather.forecast.util;

/**
 * SimpleDateFormat patterns. WeatherUtils.getDateFormat returns the chosen one from the
 * DATE_FORMAT setting.
 */
public class DateFormats {

    /**
     * The date patterns the unit settings offer besides the system's one.
     */
    public static final String[] PATTERNS = {
            "MM/dd/yyyy",
            "dd/MM/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "MMM dd, yyyy",
            "dd MMM yyyy"
    };
}
