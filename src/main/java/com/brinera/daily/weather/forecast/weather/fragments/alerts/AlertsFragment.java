package com.brinera.daily.weather.forecast.weather.fragments.alerts;

/**
 * The forecast pages that show what a setting changes, told when it changes.
 */
public class AlertsFragment {
}
