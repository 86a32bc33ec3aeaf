package com.brinera.daily.weather.forecast.database;

import android.content.Context;

import com.brinera.daily.weather.forecast.models.Location.Address;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ApplicationModules {

    /**
     * The current place, when one has been found, then the saved places.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        Address current = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                new TypeToken<Address>() {
                }.getType(), context);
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
        for (Address address : getAddressList(context)) {
            if (address.getFormatted_address() != null && address.getFormatted_address().equals(name)) {
                return address;
            }
        }
        return null;
    }
}
