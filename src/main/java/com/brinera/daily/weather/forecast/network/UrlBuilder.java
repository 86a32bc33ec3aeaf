/*
 * Builds the request URLs used by the network classes. Apart from the IP lookup, which appends the
 * key straight to the service URL, each builder writes a query of version, a numeric type, the app
 * id and the full target URL. The query is encoded as a whole with WeatherUtils.encodeParam and
 * sent as the single param value of the proxy endpoint. The plain query, not the encoded one, goes
 * to the debug log.
 */
package com.brinera.daily.weather.forecast.network;

import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class UrlBuilder {

    public static String buildIpLookupUrl(String apiKey){
        return "https://ipfind.co/me?auth=" + apiKey;
    }

    public static String buildCurrentIpUrl(){
        String query = "version=1&";
        query +=  "type=1";
        query +=  "&app_id="  + "com.brinera.daily.weather.forecast";
        query +=  "&request=https://ipfind.co/me?auth=TOH_KEY";
        String param = WeatherUtils.encodeParam(query);
        DebugLog.logd("URL: " + query);
        return ("http://weather-api.example/api.php?param=" + param).trim();
    }

    public static String buildGeocodeUrl(double latitude, double longitude){
        // The #.#### pattern keeps at most four decimals, so 21.028511 becomes 21.0285.
        // DecimalFormat uses the default locale's decimal separator, so a comma, as in 21,0285, is
        // replaced by a dot; the comma between latitude and longitude is added afterwards and is
        // not affected.
        DecimalFormat df = new DecimalFormat("#.####");
        String formatLat = df.format(latitude).replaceAll("\\,", ".");
        String formatLng = df.format(longitude).replaceAll("\\,", ".");
        String query = "version=1&";
        query +=  "type=4";
        query +=  "&app_id="  + "com.brinera.daily.weather.forecast";
        query +=  "&request=https://maps.googleapis.com/maps/api/geocode/json?";
        query +=  "latlng="  + formatLat + "," + formatLng;
        query +=  "&key=TOH_KEY";
        String param = WeatherUtils.encodeParam(query);
        DebugLog.logd("URL: " + query);
        return ("http://weather-api.example/api.php?param=" + param).trim();
    }

    public static String buildAddressUrl(String address){
        String query = "version=1&";
        query +=  "type=4";
        query +=  "&app_id="  + "com.brinera.daily.weather.forecast";
        query +=  "&request=https://maps.googleapis.com/maps/api/geocode/json?";
        // Only the address is URL-encoded here; encodeParam then encodes the assembled query
        // again.
        query +=  "address="  + WeatherUtils.urlEncode(address);
        query +=  "&key=TOH_KEY";
        String param = WeatherUtils.encodeParam(query);
        DebugLog.logd("URL: " + query);
        return ("http://weather-api.example/api.php?param=" + param).trim();
    }

    public static String buildForecastUrl(double latitude, double longitude){
        // The #.00 pattern always prints two decimals, so 21.028511 becomes 21.03 and -105.8
        // becomes -105.80, with the same locale comma replacement.
        DecimalFormat df = new DecimalFormat("#.00");
        String formatLat = df.format(latitude).replaceAll("\\,", ".");
        String formatLng = df.format(longitude).replaceAll("\\,", ".");
        String query = "version=1&";
        query +=  "type=2";
        query +=  "&app_id="  + "com.brinera.daily.weather.forecast";
        query +=  "&request=https://api.forecast.io/forecast/TOH_KEY/";
        query +=  formatLat + "," + formatLng;
        String param = WeatherUtils.encodeParam(query);
        DebugLog.logd("URL: " + query);
        return ("http://weather-api.example/api.php?param=" + param).trim();
    }


    public static String buildHourlyUrl(double latitude, double longitude, long updatedAt) {
        String query = "version=1&";
        query +=  "type=5";
        query +=  "&app_id="  + "com.brinera.daily.weather.forecast";
        query +=  "&request=https://api.forecast.io/forecast/TOH_KEY/";
        // Coordinates use Double.toString here, not DecimalFormat, so they keep full precision and
        // a dot separator in every locale; updatedAt is appended as a third comma-separated value.
        query +=  latitude + "," + longitude + "," + updatedAt;
        String param = WeatherUtils.encodeParam(query);
        DebugLog.logd("URL: " + query);
        return ("http://weather-api.example/api.php?param=" + param).trim();
    }
}
