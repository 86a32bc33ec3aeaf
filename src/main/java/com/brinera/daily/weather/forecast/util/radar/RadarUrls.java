package com.brinera.daily.weather.forecast.util.radar;

import android.content.Context;

import com.brinera.daily.weather.forecast.models.radar.RadarType;

import java.util.Locale;

/**
 * The map and overlay addresses of each radar type, and the size of the map on screen.
 */
public class RadarUrls {
    /**
     * The map's size in dp, set by the radar screen before each page is built.
     */
    public static int widthDp = 360;
    /**
     * These feed both the tile grid and the base map's size, so the overlay covers the map image
     * only when both read the same values.
     */
    public static int heightDp = 480;

    /**
     * The overlay's tile address, with {z}, {x} and {y} for the tile; the temperature layer is "temp".
     */
    public static String getLayer(String type) {
        return "https://tile.openweathermap.org/map/" + ("temperature".equals(type) ? "temp" : type)
                + "_new/{z}/{x}/{y}.png";
    }

    /**
     * The base map's address for the map size; the page adds the centre.
     */
    public static String getStaticMap(Context context, String type) {
        // Only temperature gets the terrain map. The language follows the device locale at the
        // moment the page is built.
        return "https://maps.googleapis.com/maps/api/staticmap?zoom=" + RadarHtmlBuilder.ZOOM
                + "&size=" + widthDp + "x" + heightDp
                + "&maptype=" + ("temperature".equals(type) ? "terrain" : "roadmap")
                + "&language=" + Locale.getDefault().getLanguage();
    }

    /**
     * The script that switches the page to another overlay and base map.
     */
    public static String buildScript(String layer, String staticMap) {
        // Both addresses go into single-quoted script strings, so neither may hold a single quote.
        return "setRadar('" + layer + "','" + staticMap + "');";
    }

    /**
     * The title of a radar type; an empty type is the default, the first one.
     */
    public static String getRadarTitle(Context context, String type) {
        for (RadarType radarType : RadarHtmlBuilder.getRadarTypes(context)) {
            // Matching ignores case; a null or unknown type matches nothing and also gets the
            // first title.
            if (radarType.type.equalsIgnoreCase(type)) {
                return radarType.title;
            }
        }
        return RadarHtmlBuilder.getRadarTypes(context).get(0).title;
    }
}
