/*
 * Callback through which a chosen radar type reaches the screen; RadarActivity implements it.
 */
package com.brinera.daily.weather.forecast.radar;

import com.brinera.daily.weather.forecast.models.radar.RadarType;

public interface RadarPage {
    void onRadarTypeSelected(RadarType type);
}
