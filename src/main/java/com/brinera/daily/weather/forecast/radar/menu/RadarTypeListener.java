package com.brinera.daily.weather.forecast.radar.menu;

import com.brinera.daily.weather.forecast.models.radar.RadarType;

/**
 * Callback when user select a drop menu
 */
public interface RadarTypeListener {
    // handler when select a map type
    void onRadarTypeSelected(RadarType radarType);
}
