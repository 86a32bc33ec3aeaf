package com.brinera.daily.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;

import java.util.List;

/**
 * Picks the place a widget shows from the place list (the current place first, then the saved
 * ones) and moves it on or back.
 */
public class WidgetAddressHelper {

    /**
     * The place at this position, remembered for the widget; the first place when the position is
     * past the end of the list, null when there is no place.
     */
    public Address selectAddress(Context context, int position, int appWidgetId) {
        // Order is the current place first, then the saved ones; position 0 is the current place.
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return null;
        }
        // Negative or past-the-end positions, e.g. after a place was deleted, fall back to 0, and
        // 0 is what gets saved.
        if (position < 0 || position >= addresses.size()) {
            position = 0;
        }
        Address address = addresses.get(position);
        // Saving position and id together lets the widget find its place by either.
        WidgetStore.saveWidgetAddress(context, appWidgetId, position, ApplicationModules.getAddressId(address));
        return address;
    }

    public WeatherEntity getWeatherEntity(Context context, Address address) {
        return ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    public void showNextAddress(Context context, int appWidgetId, Class providerClass) {
        moveAddress(context, appWidgetId, providerClass, 1);
    }

    public void showPreviousAddress(Context context, int appWidgetId, Class providerClass) {
        moveAddress(context, appWidgetId, providerClass, -1);
    }

    /**
     * Steps the widget's position round the place list and redraws that widget.
     */
    private void moveAddress(Context context, int appWidgetId, Class providerClass, int step) {
        // With no places nothing is saved and no redraw is sent.
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return;
        }
        int count = addresses.size();
        // Adding count keeps the result non-negative: 3 places, position 0, step -1 gives
        // (0-1+3)%3 = 2. A saved 5 with step 1 gives 0, still in range.
        int position = (WidgetStore.getWidgetAddressPosition(context, appWidgetId) + step + count) % count;
        WidgetStore.saveWidgetAddress(context, appWidgetId, position, ApplicationModules.getAddressId(addresses.get(position)));

        // Sent to the provider class directly, carrying only this widget's id, so only it redraws.
        Intent intent = new Intent(context, providerClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        context.sendBroadcast(intent);
    }
}
