/*
 * Feeds the hourly widget's list. loadItems finds the widget's address through
 * WidgetAddressHelper, reads its cached weather from ApplicationModules and copies one page of
 * hourly entries into items. getViewAt turns each entry into a row with an icon, a temperature and
 * a local time. onCreate loads once, and each onDataSetChanged rereads the unit and clock
 * preferences, moves to the next page when WidgetStore holds a request for this widget id, then
 * reloads. pageOffset, addressId and utcOffset carry over between loads, so paging continues until
 * the address changes or the page runs past the data.
 */
package com.brinera.daily.weather.forecast.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.util.DateUtils;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.widgets.WidgetAddressHelper;
import com.brinera.daily.weather.forecast.widgets.WidgetStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the rows of the hourly widget's collection view, a page of HOURS_PER_PAGE hours at a time
 * from the cached hourly forecast of the widget's address.
 */
public class HourlyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * getCount always reports this many rows, so the sixth entry a page can load is never shown.
     */
    private static final int HOURS_PER_PAGE = 5;

    private RemoteViews views;
    /**
     * Read from the launching intent; it is INVALID_APPWIDGET_ID when the extra is absent.
     */
    private volatile int widgetId;

    /**
     * Entries for the current page; a null entry renders as a "--" placeholder row.
     */
    private volatile List<HourlyForecastItem> items = new ArrayList<>();
    /**
     * Compared on each load with the resolved address's id; a mismatch resets paging to the first
     * page.
     */
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * UTC offset of the forecast location in milliseconds, used to format row times; it keeps the
     * previous value when the cached offset does not parse.
     */
    private volatile int utcOffset = 0;
    private volatile String tempUnit = "C";
    private volatile String timeFormat = "12h";

    /**
     * Zero-based page index; page p starts at hour p * HOURS_PER_PAGE before the end-of-data
     * adjustment in loadItems.
     */
    private int pageOffset = 0;

    private Context context;
    private WidgetAddressHelper addressLocator;

    public HourlyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.addressId = WidgetStore.getWidgetAddressId(this.context, this.widgetId);

        // The preferences are stored as strings. Only a case-insensitive "true" selects 12h or F;
        // anything else, including a missing key, gives 24h and C.
        this.timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context)) ? "12h" : "24h";
        this.tempUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";

        addressLocator = new WidgetAddressHelper();
    }

    @Override
    public void onCreate() {
        loadItems();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // The layout is chosen on every call; on large-resolution screens the alternate layout
        // replaces the default one.
        views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);
        if (WidgetStore.isLargeResolution(context)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item_s8);
        }
        // getCount can exceed items.size(), and positions past the loaded entries keep the
        // layout's own text.
        if (position <= items.size() - 1) {
            HourlyForecastItem item = items.get(position);
            if (item != null) {
                views.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getWeatherIconResource(item.icon));
                // Cached temperatures are treated as Fahrenheit and converted only for Celsius,
                // then rounded, e.g. 68.0 shows as 20.
                if (tempUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temp))));
                } else {
                    views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.temp)));
                }
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_day_item_widget_hourly, DateUtils.formatWithPattern(item.time, utcOffset, "hh:mm a"));
                } else {
                    views.setTextViewText(R.id.tv_day_item_widget_hourly, DateUtils.formatWithPattern(item.time, utcOffset, "HH:mm"));
                }
            } else {
                views.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                views.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }

        // Each row's fill-in intent carries the address name and id, which the host merges into
        // the collection's click template when the row is tapped.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        views.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);
        return views;
    }

    @Override
    public int getCount() {
        return HOURS_PER_PAGE;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returns the row last built by getViewAt, which is null before the first one; a null
        // result lets the host show its default loading view.
        return views;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which stay stable because the row count is fixed.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // Rereading here lets a changed unit or clock setting show on the next refresh without
        // recreating the factory.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        tempUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
        // a pending request for this widget moves it to the next page of hours
        if (WidgetStore.hourlyNextPageWidgetIds.contains(String.valueOf(widgetId))) {
            // Removing the id consumes the request, so each request advances exactly one page.
            WidgetStore.hourlyNextPageWidgetIds.remove(String.valueOf(widgetId));
            this.pageOffset++;
        }
        loadItems();
    }

    @Override
    public void onDestroy() {

    }

    private HourlyForecastItem toHourlyItem(DataHour hourData) {
        HourlyForecastItem item = new HourlyForecastItem();
        item.icon = hourData.getIcon();
        // Hourly times arrive in seconds, but rows format milliseconds.
        item.time = hourData.getTime() * 1000L;
        item.temperature = hourData.getTemperature();
        item.temp = hourData.getTemperature();
        return item;
    }

    private void loadItems() {

        // The address is resolved from the widget's stored position on every load, so a changed
        // selection is picked up on the next data change.
        final int position = WidgetStore.getWidgetAddressPosition(context, widgetId);
        Address address = addressLocator.selectAddress(context, position, widgetId);
        // Clearing first means that a load with no data leaves only the placeholders.
        items.clear();
        List<HourlyForecastItem> itemList = new ArrayList<>();

        if (address != null) {
            String curAddressId = ApplicationModules.getAddressId(address);
            if (!this.addressId.equals(curAddressId)) {
                pageOffset = 0;
            }
            this.addressId = curAddressId;

            WeatherEntity weatherData = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
            if (weatherData != null) {
                try {
                    // The offset is in hours, e.g. "5.5" gives 5.5 * 3600000 = 19800000 ms; an
                    // unparsable value leaves the previous offset in place.
                    utcOffset = (int) (Float.parseFloat(weatherData.getOffset()) * 60 * 60 * 1000);
                } catch (NumberFormatException ignore) {
                }
                addressName = address.getFormatted_address();

                // start over when the page lies past the end of the hourly data
                if ((pageOffset - 1) * HOURS_PER_PAGE >= weatherData.getHourly().getData().size()
                        || pageOffset * HOURS_PER_PAGE >= weatherData.getHourly().getData().size()) {
                    // With 48 hours, page 10 would start at 50, past the end, so paging wraps to
                    // page 0.
                    pageOffset = 0;
                }
                // With 48 hours, page 0 spans indices 0 to 5 and page 9 spans 45 to 50 before the
                // adjustment below.
                int fromIndex = pageOffset * HOURS_PER_PAGE;
                int toIndex = (pageOffset + 1) * HOURS_PER_PAGE;

                if (toIndex >= weatherData.getHourly().getData().size()) {
                    // Shifts the start back so the last page still fills: page 9 of 48 starts at
                    // 45 - (50 - 47) = 42.
                    fromIndex = Math.max(0, fromIndex - (toIndex - (weatherData.getHourly().getData().size() - 1)));
                }

                // Both bounds are inclusive and only indices below size - 1 are added. Page 9 of
                // 48 yields hours 42 to 46 and page 0 yields 0 to 5; with only 3 hours, just
                // indices 0 and 1 load.
                for (int i = fromIndex; i <= toIndex; i++) {
                    if (i < weatherData.getHourly().getData().size() - 1) {
                        itemList.add(toHourlyItem(weatherData.getHourly().getData().get(i)));
                    }
                }

            } else {
                fillPlaceholders();
            }
        } else {
            fillPlaceholders();
        }
        // itemList stays empty on the placeholder paths, so this adds nothing there.
        items.addAll(itemList);
    }


    /**
     * Adds HOURS_PER_PAGE+1 null entries so each row renders "--", and restarts paging.
     */
    public void fillPlaceholders() {
        pageOffset = 0;
        for (int i = 0; i <= HOURS_PER_PAGE; i++) {
            items.add(null);
        }
    }
}
