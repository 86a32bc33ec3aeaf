package com.brinera.daily.weather.forecast.util;

import android.content.Context;

import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.FamousCity;
import com.brinera.daily.weather.forecast.models.GeoPlace;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GeoPlaceHelper {
    private static final String KEY_COUNTRY = "KEY_COUNTRY";
    private static final String KEY_GEO_PLACE = "KEY_GEO_PLACE_";

    /**
     * Keeps the country of the place found for the device.
     */
    public static void saveCountry(Context context, String country) {
        PreferenceHelper.saveStringSPR(KEY_COUNTRY, country, context);
    }

    /**
     * Keeps a found address under its coordinates, as the caller formatted them.
     */
    public static void saveGeoPlace(Context context, GeoPlace place) {
        // The key is built from the fields' text, so getGeoPlace finds it only when the
        // coordinates are written the same way. "10.5" and "10.50" are different keys.
        PreferenceHelper.saveObjectSPR(place, KEY_GEO_PLACE + place.latitude + "," + place.longitude, context);
    }

    /**
     * The address kept under these coordinates, or null.
     */
    public static GeoPlace getGeoPlace(Context context, String latitude, String longitude) {
        return (GeoPlace) PreferenceHelper.getObjectSPR(KEY_GEO_PLACE + latitude + "," + longitude,
                GeoPlace.class, context);
    }

    /**
     * Stores the famous cities of a JSON array of FamousCity objects (the Famous_Cities asset).
     */
    public static void saveFamousCities(Context context, String json) {
        // Gson parse errors reach the caller, since nothing is caught here.
        List<FamousCity> cities = new Gson().fromJson(json, new TypeToken<List<FamousCity>>() {
        }.getType());
        ApplicationModules.getInstance().saveFamousCities(context, cities);
    }
}
