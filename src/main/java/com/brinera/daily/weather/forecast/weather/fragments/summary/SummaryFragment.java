package com.brinera.daily.weather.forecast.weather.fragments.summary;

/**
 * The forecast pages that show what a setting changes, told when it changes.
 */
public class SummaryFragment {
}
