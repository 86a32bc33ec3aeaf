package com.brinera.daily.weather.forecast.weather.fragments.graph;

/**
 * The forecast pages that show what a setting changes, told when it changes.
 */
public class GraphFragment {
}
