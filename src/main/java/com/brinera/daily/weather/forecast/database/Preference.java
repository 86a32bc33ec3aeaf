package com.brinera.daily.weather.forecast.database;

import android.content.Context;

import com.brinera.daily.weather.forecast.models.Location.Address;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The places that the user saved by hand.
 */
public class Preference {
    static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    @SuppressWarnings("unchecked")
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = (List<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
        return addresses != null ? addresses : new ArrayList<Address>();
    }
}
