/*
 * Serializable group of boolean switches for clock format, temperature unit, lock screen, and
 * daily and ongoing notifications; every flag starts false.
 */
package com.brinera.daily.weather.forecast.models;

import java.io.Serializable;

public class Settings implements Serializable
{


    public boolean isTimeFormat12 = false;

    public boolean isTemperatureF = false;

    public boolean isLockScreen = false;

    public boolean isDailyNotification = false;

    public boolean isOngoingNotification = false;
}
