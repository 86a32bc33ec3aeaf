package com.brinera.daily.weather.forecast.widgets;

import android.content.Context;

import com.utility.SharedPreference;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State the widgets share: the place each widget shows (kept in preferences) and, in memory, the
 * refreshes in progress and the list pages asked for.
 */
public class WidgetStore {
    /**
     * Keys get the widget id appended, so each widget has its own entries.
     */
    private static final String KEY_ADDRESS_POSITION = "KEY_WIDGET_ADDRESS_POSITION_";
    private static final String KEY_ADDRESS_ID = "KEY_WIDGET_ADDRESS_ID_";
    /**
     * One key for all widgets, not per widget id.
     */
    private static final String KEY_LARGE_RESOLUTION = "KEY_WIDGET_LARGE_RESOLUTION";

    /**
     * Address ids whose last fetch failed with nothing stored; widgets do not fetch them again on
     * their own until a manual refresh.
     */
    public static final Set<String> failedAddressIds = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Widget ids whose hourly list is to show its next page.
     */
    public static final Set<String> hourlyNextPageWidgetIds = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Widget ids whose daily list is to show its next page.
     */
    public static final Set<String> dailyNextPageWidgetIds = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Widget id to the address id being refreshed for it: the widget shows its spinner meanwhile.
     */
    private static final Map<Integer, String> refreshingAddresses = new ConcurrentHashMap<>();

    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        // 0 when this widget has saved nothing, which is the current place.
        return SharedPreference.getInt(context, KEY_ADDRESS_POSITION + appWidgetId, 0);
    }

    public static String getWidgetAddressId(Context context, int appWidgetId) {
        return SharedPreference.getString(context, KEY_ADDRESS_ID + appWidgetId, "");
    }

    /**
     * Two separate writes; a reader between them can see the new position with the old id.
     */
    public static void saveWidgetAddress(Context context, int appWidgetId, int position, String addressId) {
        SharedPreference.setInt(context, KEY_ADDRESS_POSITION + appWidgetId, position);
        SharedPreference.setString(context, KEY_ADDRESS_ID + appWidgetId, addressId);
    }

    public static void setRefreshing(int appWidgetId, String addressId) {
        refreshingAddresses.put(appWidgetId, addressId);
    }

    /**
     * True from setRefreshing until a clearRefreshing for the same address id.
     */
    public static boolean isRefreshing(int appWidgetId) {
        return refreshingAddresses.containsKey(appWidgetId);
    }

    public static void clearRefreshing(String addressId) {
        // Clears every widget waiting on this address, since several widgets can show one place.
        refreshingAddresses.values().removeAll(Collections.singleton(addressId));
    }

    public static void setLargeResolution(Context context, boolean large) {
        SharedPreference.setBoolean(context, KEY_LARGE_RESOLUTION, large);
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context, KEY_LARGE_RESOLUTION, false);
    }
}
