/*
 * Storage front for places and cached forecasts, all kept as JSON in the default shared
 * preferences through PreferenceHelper. The place list joins the current place with the hand-saved
 * list from Preference. A place's id is its formatted address, and its full forecast is keyed by
 * KEY_WEATHER_DATA_ plus that id. Hourly forecasts live in one map under a single key, with keys
 * of the form time_place, so each save or prune reads, changes and rewrites the whole map.
 */
package com.brinera.daily.weather.forecast.database;

import android.content.Context;

import com.brinera.daily.weather.forecast.models.FamousCity;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ApplicationModules {
    private static final String KEY_WEATHER_DATA = "KEY_WEATHER_DATA_";
    private static final String KEY_HOURLY_WEATHER = "KEY_HOURLY_WEATHER";
    private static final String KEY_FAMOUS_CITIES = "KEY_FAMOUS_CITIES";

    private static ApplicationModules instance;

    /**
     * Synchronized so two threads can't each build an instance; the class has no instance fields,
     * so every caller gets the same stateless object.
     */
    public static synchronized ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * The id a place's weather is kept under: its formatted address.
     */
    public static String getAddressId(Address address) {
        return address.getFormatted_address();
    }

    /**
     * The current place (KEY_OBJECT_ADDRESS), or null.
     */
    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                new TypeToken<Address>() {
                }.getType(), context);
    }

    /**
     * The current place, when one has been found, then the saved places.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        Address current = getCurrentAddress(context);
        // A current place without geometry is left out, so index 0 is then the first saved place.
        if (current != null && current.getGeometry() != null) {
            addresses.add(current);
        }
        addresses.addAll(Preference.getAddressList(context));
        return addresses;
    }

    /**
     * The place with this formatted address, or null.
     */
    public static Address getAddressByName(Context context, String name) {
        // Linear search over the joined list; the current place wins over a saved place with the
        // same address because it comes first.
        for (Address address : getAddressList(context)) {
            if (address.getFormatted_address() != null && address.getFormatted_address().equals(name)) {
                return address;
            }
        }
        return null;
    }

    /**
     * The weather last saved for this place, or null.
     */
    public WeatherEntity getWeatherData(Context context, String addressId) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR(KEY_WEATHER_DATA + addressId,
                WeatherEntity.class, context);
    }

    public void saveWeatherData(Context context, String addressId, WeatherEntity weather) {
        PreferenceHelper.saveObjectSPR(weather, KEY_WEATHER_DATA + addressId, context);
    }

    /**
     * The hours of the day of this time (seconds) at this place, or null.
     */
    public WeatherEntity getHourlyWeatherData(Context context, long time, String place) {
        // The key is built as in saveHourlyWeatherData, e.g. time 86400 and place X read entry
        // 86400_X, so the time must be written the same way when saving.
        return getHourlyWeather(context).get(time + "_" + place);
    }

    public void saveHourlyWeatherData(Context context, String time, String place, WeatherEntity weather) {
        // The whole map is read, one entry is set and the whole map is written back; an entry with
        // the same time and place is replaced.
        HashMap<String, WeatherEntity> hourly = getHourlyWeather(context);
        hourly.put(time + "_" + place, weather);
        PreferenceHelper.saveObjectSPR(hourly, KEY_HOURLY_WEATHER, context);
    }

    /**
     * Drops the hourly data of times more than a day past.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        HashMap<String, WeatherEntity> hourly = getHourlyWeather(context);
        // Cutoff in Unix seconds: at a current time of 200000 it is 200000 - 86400 = 113600, and
        // keys with an earlier time prefix are dropped.
        long dayAgo = System.currentTimeMillis() / 1000 - 24 * 60 * 60;
        Iterator<String> keys = hourly.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // The time is the text before the first underscore, so place names may themselves
            // contain underscores; a prefix that isn't a number throws NumberFormatException here.
            if (Long.parseLong(key.substring(0, key.indexOf('_'))) < dayAgo) {
                // Removing through the iterator avoids ConcurrentModificationException while
                // walking the key set.
                keys.remove();
            }
        }
        PreferenceHelper.saveObjectSPR(hourly, KEY_HOURLY_WEATHER, context);
    }

    public void saveFamousCities(Context context, List<FamousCity> cities) {
        PreferenceHelper.saveObjectSPR(cities, KEY_FAMOUS_CITIES, context);
    }

    /**
     * The famous cities that saveFamousCities kept, or null.
     */
    @SuppressWarnings("unchecked")
    public List<FamousCity> getFamousCities(Context context) {
        return (List<FamousCity>) PreferenceHelper.getObjectSPR(KEY_FAMOUS_CITIES,
                new TypeToken<ArrayList<FamousCity>>() {
                }.getType(), context);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, WeatherEntity> getHourlyWeather(Context context) {
        HashMap<String, WeatherEntity> hourly = (HashMap<String, WeatherEntity>) PreferenceHelper.getObjectSPR(
                KEY_HOURLY_WEATHER, new TypeToken<HashMap<String, WeatherEntity>>() {
                }.getType(), context);
        // An empty map when nothing is stored, so callers can get and put without null checks.
        return hourly != null ? hourly : new HashMap<String, WeatherEntity>();
    }
}
