/*
 * Draws a 4x4 home-screen weather widget for the address chosen for each widget id. It shows a
 * header clock and date, current conditions, today's high and low, chance of rain and humidity,
 * and wires up the hourly and daily list views. updateAppWidget reads the cached WeatherEntity
 * through addressHelper and starts a refresh when that data is missing or at least 30 minutes old.
 * When no address resolves, it shows an empty layout instead. updateWidget only switches the
 * static and spinning refresh icons from WidgetStore's refreshing flag. The inherited fields
 * timeFormat, temperatureUnit and addressCount decide clock style, unit and whether the arrows
 * show.
 */
package com.brinera.daily.weather.forecast.widgets.hourly;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.activities.SettingActivity;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.util.DateUtils;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.widgets.WidgetAddressHelper;
import com.brinera.daily.weather.forecast.widgets.WidgetStore;
import com.brinera.daily.weather.forecast.widgets.appwidget.BaseWeatherWidget;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_4x4 extends BaseWeatherWidget {


    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * Hands WidgetDailyService, whose factory is DailyWidgetFactory, to the base widget as its
     * daily service class.
     */
    @Override
    protected Class getDailyServiceClass() {
        return WidgetDailyService.class;
    }

    /**
     * The height checks run from large to medium to tall, and the first that matches wins; a
     * widget matching none keeps view_widget_4x4.
     */
    public int getLayoutId(Context context) {
        int layout = R.layout.view_widget_4x4;
        if(isLargeHeight(context)){
            layout = R.layout.view_widget_4x4_note8;
        } else if(isMediumHeight(context)){
            layout = R.layout.view_widget_4x4_s8;
        } else if(isWidgetTall(context)) {
            layout = R.layout.view_widget_4x4_hl;
        }
        return layout;
    }

    /**
     * Shows the spinning refresh icon in place of the static one while a refresh for the widget is
     * pending, so only that pair of views changes.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetStore.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // A partial update merges only these two visibility changes into the widget's current
        // views, so text, images and click intents set by updateAppWidget stay as they were.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void updateAppWidget(Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        // The helper is created on the first update and reused by later calls on this provider.
        if (addressHelper == null) {
            addressHelper = new WidgetAddressHelper();
        }
        // The position stored for this widget id is passed with the id to the helper, so each
        // widget can show its own address.
        int widgetAddressPosition = WidgetStore.getWidgetAddressPosition(context, appWidgetId);
        final Address address = addressHelper.selectAddress(context, widgetAddressPosition, appWidgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // With no address the whole layout is replaced by the empty one, and none of the wiring
        // below runs; the replacement is still pushed by the final updateAppWidget call.
        if (address == null) { // the address data is null
            remoteViews = getEmptyViews(context, appWidgetId);
        } else {

            // Stays false unless the no-data branch below starts a first fetch.
            boolean loadingData = false;
            final String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weather = addressHelper.getWeatherEntity(context, address);

            // The device clock fills the header first, so a time shows even with no cached
            // weather; the weather branch overwrites it with the location's local time, and in 24h
            // mode the AM/PM view is blanked.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");

            // 12-hour mode splits the time across two views, for example "03:45" in the hour view
            // and the "a" marker such as "PM" in the type view.
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            remoteViews.setTextViewText(R.id.tv_widget_date, formatDayHeader(context, TimeZone.getDefault().getID()));

            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // This placeholder background stays only until the weather branch picks one from the
            // current icon code.
            remoteViews.setImageViewResource(R.id.iv_default_background_widget,
                    R.drawable.partly_cloudy_day_widget_bg);
            if (weather != null) {
                int offset = 0;
                // The offset string is read as hours and turned into milliseconds: "5.5" gives
                // 5.5*60*60*1000 = 19,800,000 and "-3" gives -10,800,000. A parse failure is
                // logged and leaves 0.
                try {
                    offset = (int) (Float.parseFloat(weather.getOffset()) * 60.0F * 60.0F * 1000.0F);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // The date header is redone with the weather's own time zone id in place of the
                // device default set above.
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDayHeader(context, weather.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_widget_hour, DateUtils.formatCurrentTime(offset, "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");

                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour,
                            DateUtils.formatCurrentTime(offset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type,
                            DateUtils.formatCurrentTime(offset, "a"));
                }
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_widget_summary,
                        WeatherUtils.getLocalizedSummary(weather.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget,
                        WeatherUtils.getBackgroundResource(weather.getCurrently().getIcon()));
                // Stored temperatures are Fahrenheit, since the else branch shows them raw with
                // unit "F". Celsius mode rounds each value to whole degrees before converting and
                // rounds the result again. Today's max and min come from daily entry 0, so at
                // least one daily entry is required.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(
                            WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData()
                                    .get(0).getTemperatureMax())))));

                    remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(
                            WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData()
                                    .get(0).getTemperatureMin())))));

                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(
                            WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature())))));

                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weather.getDaily().getData()
                        .get(0).getTemperatureMax())));

                remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weather.getDaily().getData()
                        .get(0).getTemperatureMin())));

                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));

                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                // Clears any bitmap left on iv_background_widget by an earlier update.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                // The rain text is built as an optional "(type name)" prefix, then a space and a
                // whole percent, for example "(name) 50%", or " 0%" when the type is empty and the
                // probability is missing.
                StringBuilder chanceOfRain = new StringBuilder();
                if (!WeatherUtils.isPrecipTypeEmpty(context, weather.getCurrently().getPrecipType())) {
                    chanceOfRain.append("(").append(WeatherUtils.getPrecipTypeName(context, weather.getCurrently().getPrecipType())).append(")");
                }
                // The probability is a fraction string scaled by 100 and cut to an int, so "0.5"
                // gives 50. Null counts as "0", and unparseable text appends " 0", so the text
                // always ends in a number and "%".
                try {
                    chanceOfRain.append(" ").append((int) (100 * Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ?
                        "0" : weather.getCurrently().getPrecipProbability())));
                } catch (NumberFormatException e) {
                    chanceOfRain.append(" 0");
                }
                chanceOfRain.append("%");
                remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, chanceOfRain.toString());
                // Humidity is a fraction rounded to a whole percent: 0.64 gives Math.round(64.0) =
                // 64, shown as "64%".
                remoteViews.setTextViewText(R.id.tv_widget_humidity,
                        String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");
                // A refresh starts only when the cached data is at least 30*60*1000 = 1,800,000 ms
                // old and the network is up; otherwise the cached values shown above stand.
                if (System.currentTimeMillis() - weather.getUpdatedTime() >= 30 * 60 * 1000 && UtilsLib.isNetworkConnect(context)) {
                    startWeatherRefresh(context, address);
                }
                // List adapters are bound only on this branch, where cached weather exists.
                setupRemoteAdapters(context, remoteViews, appWidgetId);
              WeatherUtils.notifyWidgetChanged(context, appWidgetId);

            } else {

                // Skips the request while the last fetch for this address failed; otherwise
                // loadingData forces the spinner on below.
                if (!WidgetStore.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                     startWeatherRefresh(context, address);
                    loadingData = true;
                }
                // These placeholders overwrite the address name set above and blank the
                // temperature and unit, so the widget shows "--" until weather arrives.
                remoteViews.setTextViewText(R.id.tv_widget_address_name, "--");
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIconResource(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
                WeatherUtils.notifyWidgetChanged(context, appWidgetId);
            }

            // The next, previous and refresh intents are built per widget id so each widget's
            // buttons act on that widget.
            PendingIntent nextPendingIntent = buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecastWIDGET_NEXT");
            PendingIntent prevPendingIntent = buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecastWIDGET_PREVIOUS");
            PendingIntent refreshPendingIntent = buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecastWIDGET_REFRESH");

            // A pending intent template only gives list rows a base intent; on a click, Android
            // merges the row's own fill-in intent into it.
            PendingIntent widgetHourlyTemplate = buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecast.WIDGET_HOURLY_NEXT");
            PendingIntent widgetDailyTemplate = buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecast.WIDGET_DAILY_NEXT");

            remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, prevPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, widgetHourlyTemplate);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, widgetDailyTemplate);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildPendingIntent(context, 11, "fake"));

            // The next and previous arrows appear only when addressCount is above 1.
            if (addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // The refresh icons follow WidgetStore's flag, as in updateWidget. The loadingData
            // check after this can then force the spinner on.
            if (WidgetStore.isRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A first fetch just started here shows the spinner even when WidgetStore has no
            // refresh recorded for this widget.
            if (loadingData) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Every widget uses request code 0. Setting the action to the widget id keeps each
            // widget's PendingIntent distinct; intents that differ only in extras would share one
            // PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its address extra. CLEAR_TASK
            // with NEW_TASK clears the existing task before SettingActivity opens.
            Intent launchAppIntent = new Intent(context, SettingActivity.class);
            launchAppIntent.setAction(String.valueOf(appWidgetId));
            launchAppIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            remoteViews.setOnClickPendingIntent(R.id.ll_widget,
                    PendingIntent.getActivity(context, 0, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Either the full or the empty views are pushed as one full update, replacing whatever the
        // widget showed before.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Builds the empty-state layout: the weekday plus the date pattern from WeatherUtils, a 12h or
     * 24h clock, and a tap that opens SettingActivity carrying the widget id as an extra. Unlike
     * the full view, this intent has no CLEAR_TASK flag.
     */
    public RemoteViews getEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        remoteViews.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(),
                "EEE, " + WeatherUtils.getDateFormat(context)));

        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent launchAppIntent = new Intent(context, SettingActivity.class);
        // As in the full view, the widget id used as the action keeps each widget's PendingIntent
        // separate under the shared request code 0.
        launchAppIntent.setAction(String.valueOf(appWidgetId));
        launchAppIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, launchAppIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);
        return remoteViews;
    }

}
