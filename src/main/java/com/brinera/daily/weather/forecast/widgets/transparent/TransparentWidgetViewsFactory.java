/*
 * Supplies the rows of a widget's daily forecast list. Each row shows a weekday, an icon and the
 * high and low for one day, taken from the weather stored for the widget's chosen address. The
 * constructor fixes the widget id and the unit. onCreate and onDataSetChanged both rebuild the
 * cached item list through loadItems, and getViewAt reads that list, so the rows reflect the last
 * load. Paging state lives in pageIndex, which advances when WidgetStore holds a next-page request
 * for this widget and falls back to zero when the data runs out or is missing.
 */
package com.brinera.daily.weather.forecast.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.widgets.WidgetAddressHelper;
import com.brinera.daily.weather.forecast.widgets.WidgetStore;
import com.brinera.daily.weather.forecast.widgets.hourly.HourlyForecastItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TransparentWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private WidgetAddressHelper locationLoader;
    private volatile List<HourlyForecastItem> dailyItems = new ArrayList<>();
    private volatile String addressId = "";
    private volatile String addressName = "";
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private volatile String tempUnit = "C";
    private volatile int appWidgetId;
    private RemoteViews itemViews;
    /**
     * Zero-based page of five days; onDataSetChanged moves it forward and loadItems resets it to
     * 0.
     */
    private int pageIndex = 0;

    public TransparentWidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        this.addressId = WidgetStore.getWidgetAddressId(context, appWidgetId);
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        locationLoader = new WidgetAddressHelper();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadItems();
    }

    @Override
    public void onDataSetChanged() {
        // Re-read on every refresh so a unit change in settings shows without recreating the
        // factory.
        tempUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        // A pending "next" request for this widget moves to the following page
        if (WidgetStore.dailyNextPageWidgetIds.contains(String.valueOf(appWidgetId))) {
            // Removing the id consumes the request, so a later refresh without a new tap keeps the
            // same page.
            WidgetStore.dailyNextPageWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex++;
        }
        loadItems();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Always reports five rows; getViewAt leaves a position past the loaded list as a blank
        // row that carries only the click fill-in.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        itemViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        if (position <= dailyItems.size() - 1) {
            HourlyForecastItem item = dailyItems.get(position);
            if (item != null) {
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherUtils.formatDate(item.time, timeZoneId, "EEE"));
                itemViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getWeatherIconResource(item.icon));
                // Stored temperatures are treated as Fahrenheit: they are converted only for C and
                // are shown rounded as they are for F.
                if (tempUnit.equals("C")) {
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.tempMax))));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.tempMin))));
                } else {
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.tempMax)));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(item.tempMin)));
                }
            } else {
                // A null item comes from the no-data case in loadItems and is drawn as dashes with
                // no icon.
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                itemViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }

        }

        // Next, we set a fill-intent which will be used to fill-in the pending intent template
        // which is set on the collection view by the widget provider.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        itemViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);

        return itemViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Reuses the last row built by getViewAt, which is null until the first call.
        return itemViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which stay stable because the row count is fixed at five.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private HourlyForecastItem toDailyItem(DataDay data) {
        HourlyForecastItem item = new HourlyForecastItem();
        item.icon = data.getIcon();
        // DataDay time is in seconds; multiplying by 1000 gives the milliseconds that formatDate
        // receives.
        item.time = data.getTime() * 1000L;
        item.tempMin = data.getTemperatureMin();
        item.tempMax = data.getTemperatureMax();
        return item;
    }


    private void loadItems() {
        final int position = WidgetStore.getWidgetAddressPosition(context, appWidgetId);
        final Address address = locationLoader.selectAddress(context, position, appWidgetId);
        WeatherEntity weatherData = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));

        dailyItems.clear();

        //Convert data to load in the list
        //Get size of data day, we only display 5 days
        // next or pre page is (page -1*5) -> page*5
        List<HourlyForecastItem> listItems = new ArrayList<>();
        // Without an address or stored weather the page resets and the list becomes six nulls, so
        // every visible row shows placeholders.
        if (weatherData == null || address == null) {
            pageIndex = 0;
            for (int i = 0; i <= 5; i++) {
                listItems.add(null);
            }
        } else {
            timeZoneId = weatherData.getTimezone();
            addressName = address.getFormatted_address();
            //In case data day < page
            if ((pageIndex - 1) * 5 >= weatherData.getDaily().getData().size() || pageIndex * 5 >= weatherData.getDaily().getData().size()) {
                pageIndex = 0;
            }
            int startIndex = pageIndex * 5;
            int endIndex = (pageIndex + 1) * 5;
            // When the page runs past the data, the window slides back to end at the last day
            // kept: with 8 days on page 1, start 5 and end 10 become start max(0, 5 - (10 - 7)) =
            // 2.
            if (endIndex >= weatherData.getDaily().getData().size()) {
                startIndex = Math.max(0, startIndex - (endIndex - (weatherData.getDaily().getData().size() - 1)));
            }
            for (int i = startIndex; i <= endIndex; i++) {
                // Only indices below size - 1 are kept, so the last day in the data is never
                // listed; in the 8-day page-1 case the loop adds days 2 to 6, which is five items.
                // Page 0 adds days 0 to 5, and the sixth lies past getCount.
                if (i < weatherData.getDaily().getData().size() - 1) {
                    HourlyForecastItem item = toDailyItem(weatherData.getDaily().getData().get(i));
                    listItems.add(item);
                }
            }
        }

        dailyItems.addAll(listItems);
    }


}
