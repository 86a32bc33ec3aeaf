/*
 * Produces an HTML page whose script centres a static base map on a coordinate and tiles the
 * chosen radar overlay over it. build takes the type's addresses from RadarUrls and ends the
 * script with a setRadar call, so the page draws itself once it loads.
 */
package com.brinera.daily.weather.forecast.util.radar;

import android.content.Context;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the radar page: a base map centred on the place with the overlay tiles of the chosen
 * radar type over it.
 */
public class RadarHtmlBuilder {
    /**
     * True: build() gives a whole page; false: it gives an address to load.
     */
    public static boolean useHtml = true;
    /**
     * The page's tile maths and the static map address both use this value, so the overlay tiles
     * and the base map share one zoom and stay aligned.
     */
    static final int ZOOM = 6;

    /**
     * Returns a fresh list on each call. Order matters: index 0 is the default type in build and
     * in RadarUrls.getRadarTitle.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        types.add(new RadarType(context.getString(R.string.radar_precipitation), "precipitation",
                R.drawable.ic_radar_precipitation, R.drawable.ic_radar_precipitation_active));
        types.add(new RadarType(context.getString(R.string.radar_clouds), "clouds",
                R.drawable.ic_radar_clouds, R.drawable.ic_radar_clouds_active));
        types.add(new RadarType(context.getString(R.string.radar_temperature), "temperature",
                R.drawable.ic_radar_temperature, R.drawable.ic_radar_temperature_active));
        types.add(new RadarType(context.getString(R.string.radar_wind), "wind",
                R.drawable.ic_radar_wind, R.drawable.ic_radar_wind_active));
        return types;
    }

    public static String build(Context context, String type, double latitude, double longitude) {
        // A null or empty type falls back to the first entry, precipitation.
        if (type == null || type.isEmpty()) {
            type = getRadarTypes(context).get(0).type;
        }
        // The script converts the centre to Web Mercator pixels and covers the w by h view with
        // 256-pixel tiles. Example: zoom 6 gives n=16384, so lng 0 with w 360 gives left 8012; x
        // then runs over 31 and 32, placed at -76px and 180px.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;overflow:hidden}img{position:absolute}</style></head><body>"
                + "<img id=\"map\" style=\"left:0;top:0\"><div id=\"layer\"></div><script>"
                + "var lat=" + latitude + ",lng=" + longitude + ",zoom=" + ZOOM
                + ",w=" + RadarUrls.widthDp + ",h=" + RadarUrls.heightDp + ";"
                + "function setRadar(layer,staticMap){"
                + "document.getElementById('map').src=staticMap+'&center='+lat+','+lng;"
                + "var n=256*Math.pow(2,zoom),r=lat*Math.PI/180;"
                + "var left=(lng+180)/360*n-w/2,top=(1-Math.log(Math.tan(r)+1/Math.cos(r))/Math.PI)/2*n-h/2;"
                + "var html='';"
                + "for(var x=Math.floor(left/256);x*256<left+w;x++)"
                + "for(var y=Math.floor(top/256);y*256<top+h;y++)"
                + "html+='<img style=\"left:'+(x*256-left)+'px;top:'+(y*256-top)+'px\" src=\"'"
                + "+layer.replace('{z}',zoom).replace('{x}',x).replace('{y}',y)+'\">';"
                + "document.getElementById('layer').innerHTML=html;}"
                + RadarUrls.buildScript(RadarUrls.getLayer(type), RadarUrls.getStaticMap(context, type))
                + "</script></body></html>";
    }
}
