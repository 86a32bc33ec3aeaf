package com.brinera.daily.weather.forecast.weather.fragments.daily;

/**
 * The forecast pages that show what a setting changes, told when it changes.
 */
public class DayListFragment {
}
