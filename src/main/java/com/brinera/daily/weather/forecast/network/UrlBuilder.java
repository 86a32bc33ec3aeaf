package com.brinera.daily.weather.forecast.network;

import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class UrlBuilder {

    public static String buildIpLookupUrl(String apiKey){
        String url = "https://ipfind.co/me?auth=" + apiKey;
        return url;
    }

    public static String buildCurrentIpUrl(){
        String header1 = "version=1&";
        header1 +=  "type=1";
        header1 +=  "&app_id="  + "com.brinera.daily.weather.forecast";
        header1 +=  "&request=https://ipfind.co/me?auth=TOH_KEY";
        String param = WeatherUtils.encodeParam(header1);
        DebugLog.logd("URL: " + header1);
        return ("http://weather-api.example/api.php?param=" + param).trim();
    }

    public static String buildGeocodeUrl(double latitude, double longitude){
        DecimalFormat df = new DecimalFormat("#.####");
        String formatLat = df.format(latitude).replaceAll("\\,", ".");
        String formatLng = df.format(longitude).replaceAll("\\,", ".");
        String header1 = "version=1&";
        header1 +=  "type=4";
        header1 +=  "&app_id="  + "com.brinera.daily.weather.forecast";
        header1 +=  "&request=https://maps.googleapis.com/maps/api/geocode/json?";
        header1 +=  "latlng="  + formatLat + "," + formatLng;
        header1 +=  "&key=TOH_KEY";
        String param = WeatherUtils.encodeParam(header1);
        DebugLog.logd("URL: " + header1);
        return ("http://weather-api.example/api.php?param=" + param).trim();
    }

    public static String buildAddressUrl(String address){
        String header1 = "version=1&";
        header1 +=  "type=4";
        header1 +=  "&app_id="  + "com.brinera.daily.weather.forecast";
        header1 +=  "&request=https://maps.googleapis.com/maps/api/geocode/json?";
        header1 +=  "address="  + WeatherUtils.urlEncode(address);
        header1 +=  "&key=TOH_KEY";
        String param = WeatherUtils.encodeParam(header1);
        DebugLog.logd("URL: " + header1);
        return ("http://weather-api.example/api.php?param=" + param).trim();
    }

    public static String buildForecastUrl(double latitude, double longitude){
        DecimalFormat df = new DecimalFormat("#.00");
        String formatLat = df.format(latitude).replaceAll("\\,", ".");
        String formatLng = df.format(longitude).replaceAll("\\,", ".");
        String header1 = "version=1&";
        header1 +=  "type=2";
        header1 +=  "&app_id="  + "com.brinera.daily.weather.forecast";
        header1 +=  "&request=https://api.forecast.io/forecast/TOH_KEY/";
        header1 +=  formatLat + "," + formatLng;
        String param = WeatherUtils.encodeParam(header1);
        DebugLog.logd("URL: " + header1);
        return ("http://weather-api.example/api.php?param=" + param).trim();
    }


    public static String buildHourlyUrl(double latitude, double longitude, long updatedAt) {
        String header1 = "version=1&";
        header1 +=  "type=5";
        header1 +=  "&app_id="  + "com.brinera.daily.weather.forecast";
        header1 +=  "&request=https://api.forecast.io/forecast/TOH_KEY/";
        header1 +=  latitude + "," + longitude + "," + updatedAt;
        String param = WeatherUtils.encodeParam(header1);
        DebugLog.logd("URL: " + header1);
        return ("http://weather-api.example/api.php?param=" + param).trim();
    }
}
