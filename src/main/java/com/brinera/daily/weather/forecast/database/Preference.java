/*
 * Keeps the hand-saved place list as one JSON array under KEY_ADDRESS_LIST in the default shared
 * preferences. Each change loads the whole list, edits it in memory and writes it all back, so the
 * stored order is insertion order minus removals.
 */
package com.brinera.daily.weather.forecast.database;

import android.content.Context;

import com.brinera.daily.weather.forecast.models.Location.Address;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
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
        // Never null. Each call deserializes a fresh list, so changes to it are not stored until
        // they are written back.
        return addresses != null ? addresses : new ArrayList<Address>();
    }

    /**
     * Appends the place unless one with the same formatted address is saved already.
     */
    public static void addAddress(Context context, Address address) {
        List<Address> addresses = getAddressList(context);
        for (Address saved : addresses) {
            // A saved place with a null address never matches, and a new place with a null address
            // is always appended.
            if (saved.getFormatted_address() != null
                    && saved.getFormatted_address().equals(address.getFormatted_address())) {
                return;
            }
        }
        addresses.add(address);
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    /**
     * Removes every saved place with this formatted address.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        List<Address> addresses = getAddressList(context);
        Iterator<Address> iterator = addresses.iterator();
        while (iterator.hasNext()) {
            Address address = iterator.next();
            if (address.getFormatted_address() != null && address.getFormatted_address().equals(formattedAddress)) {
                iterator.remove();
            }
        }
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    /**
     * Removes the saved place at this index of getAddressList.
     */
    public static void removeAddressAt(Context context, int index) {
        List<Address> addresses = getAddressList(context);
        // The index counts only saved places, not the current place that
        // ApplicationModules.getAddressList puts first. An index outside the list throws
        // IndexOutOfBoundsException and nothing is saved.
        addresses.remove(index);
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }
}
