package com.brinera.daily.weather.forecast.radar;

import com.brinera.daily.weather.forecast.models.radar.RadarType;

/**
 * Callback for a radar overlay picked from the drop menu.
 */
public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType type);
}
