/*
 * Process-wide mutable flags for ads and paid status; ads start enabled.
 */
package com.brinera.daily.weather.forecast;

public class AppConfig {
    public static boolean adsEnabled = true;
    public static boolean isProVersion = false;
    public static boolean isPurchased = false;
}
