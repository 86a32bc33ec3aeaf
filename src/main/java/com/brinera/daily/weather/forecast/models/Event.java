/*
 * Enumerates a single event constant, WEATHER_NEWS_STATUS_CHANGED.
 */
package com.brinera.daily.weather.forecast.models;

public enum Event
{
    WEATHER_NEWS_STATUS_CHANGED
}
