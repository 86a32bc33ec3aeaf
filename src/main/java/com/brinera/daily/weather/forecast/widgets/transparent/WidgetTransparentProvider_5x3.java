/*
 * Renders a five-column, three-row weather widget: current conditions and local time above a daily
 * list whose rows come from a remote adapter. updateAppWidget resolves the widget's address
 * through WidgetAddressHelper and fills the views from the cached WeatherEntity, or with dashes
 * when there is none. When allowed, it starts a refresh for data that is missing or at least 30
 * minutes old. Only when data exists does it attach the list adapter and call notifyWidgetChanged.
 * updateWidget later toggles just the refresh icons from WidgetStore's refreshing state. When no
 * address is found, buildNotFoundViews supplies a 4x2-layout placeholder without the list.
 */
package com.brinera.daily.weather.forecast.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.activities.SettingActivity;
import com.brinera.daily.weather.forecast.util.DateUtils;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.widgets.WidgetAddressHelper;
import com.brinera.daily.weather.forecast.widgets.WidgetStore;
import com.brinera.daily.weather.forecast.widgets.appwidget.BaseWeatherWidget;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_5x3 extends BaseWeatherWidget {

  @Override
  public Class getWidgetClass() {
    return WidgetTransparentProvider_5x3.class;
  }

  @Override
  public int getRowCount() {
    // Three rows, one more than the 5x2 provider, reported to BaseWeatherWidget.
    return 3;
  }

  /**
   * The first matching height check, in the order large, medium, tall, picks a variant; otherwise
   * the base 5x3 layout is used. Both update methods call this, so partial and full updates target
   * the same layout id.
   */
  public int getLayoutId(Context context) {
    int layoutId = R.layout.view_widget_transparent_5x3;
    if (isLargeHeight(context)) {
      layoutId = R.layout.view_widget_transparent_5x3_note8;
    } else if (isMediumHeight(context)) {
      layoutId = R.layout.view_widget_transparent_5x3_s8;
    } else if (isWidgetTall(context)) {
      layoutId = R.layout.view_widget_transparent_5x3_hl;
    }
    return layoutId;
  }

  @Override
  public void updateWidget(Context context, int appWidgetId) {
    // Sends a partial update that holds only the refresh icon state, which the next updateWidget
    // call replaces.
    RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
    if (WidgetStore.isRefreshing(appWidgetId)) {
      views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
      views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
    } else {
      views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
      views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
    }
    AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
  }

  @Override
  public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

    // Created once and then kept in the inherited field for later updates.
    if (addressHelper == null) {
      addressHelper = new WidgetAddressHelper();
    }

    // The saved position picks this widget's address. A null from selectAddress sends the widget
    // to the placeholder, which discards the views built below.
    int addressIndex = WidgetStore.getWidgetAddressPosition(context, appWidgetId);
    Address address = addressHelper.selectAddress(context, addressIndex, appWidgetId);

    RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
    if (address == null) {
      views = buildNotFoundViews(context, appWidgetId);
    } else {

      String addressId = ApplicationModules.getAddressId(address);

      // A null entity means nothing is cached for this address and leads to the dash branch.
      WeatherEntity weatherEntity = addressHelper.getWeatherEntity(context, address);

      int utcOffset = 0;

      boolean isLoading = false;

      views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
      views.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, TimeZone.getDefault().getID()));


      if (weatherEntity != null) {

        // The zone's current offset (with DST) wins over the stored one; the stored one is the fallback
        try {
          // The offset is stored in hours, possibly fractional; for example -3.5 becomes
          // -12,600,000 ms. If parsing fails, utcOffset stays 0 and the error is only logged.
          utcOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
          // For the current location the device zone decides, with DST savings added in daylight
          // time; for example a raw offset of -18,000,000 ms with 3,600,000 ms savings gives
          // -14,400,000 ms.
          if (address.isCurrentAddress) {
            int rawOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())){
              rawOffset += TimeZone.getDefault().getDSTSavings();
            }
            if (utcOffset != rawOffset){
              utcOffset = rawOffset;
            }
          } else {
            // Other places use the stored zone id, and an id TimeZone does not recognize resolves
            // to GMT, giving 0. Both branches end with utcOffset equal to the zone offset, so the
            // parsed value remains only if a later call here throws.
            TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int rawOffset = tz.getRawOffset();
            if (tz.inDaylightTime(Calendar.getInstance().getTime())){
              rawOffset += tz.getDSTSavings();
            }
            if (utcOffset != rawOffset){
              utcOffset = rawOffset;
            }
          }
        } catch (Exception e) {
          DebugLog.loge(e);
        }

        // The header is redone with the forecast's zone id, replacing the device-zone header set
        // above.
        views.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, weatherEntity.getTimezone()));
        views.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));

        // Humidity arrives as a fraction: 0.8 becomes 80 and is shown as "80%".
        views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
        views.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
        views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
        // Index 0 of the daily list stands for today; its moon phase is parsed from a string, and
        // its max and min fill the range below.
        views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

        // Values are Fahrenheit. The Celsius path rounds to a whole degree before converting and
        // rounds the result again, while the Fahrenheit path shows the rounded reading, so 68.5
        // shows as 69 because Math.round rounds halves up.
        if (temperatureUnit.equals("C")) {
          views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
          views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
          views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
        } else {
          views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
          views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
          views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
        }

        // The clock uses utcOffset so it shows the place's time. In 12-hour mode the "a" marker
        // goes to its own view, and in 24-hour mode that view is emptied.
        if (timeFormat.equals("12h")) {
          views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(utcOffset, "hh:mm"));
          views.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(utcOffset, "a"));
        } else {
          views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(utcOffset, "HH:mm"));
          views.setTextViewText(R.id.tv_time_type, "");
        }

        // Produces an optional "(type name)" prefix, a space, then the probability truncated to a
        // whole percent. "0.25" gives 25, a null probability counts as "0", and a value that fails
        // to parse gives " 0".
        StringBuilder builder = new StringBuilder();
        if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
          builder = builder.append("(").append(WeatherUtils.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
        }
        try {
          builder = builder.append(" ").append((int) (100 * Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability())));
        } catch (NumberFormatException e) {
          builder.append(" 0");
        }
        builder.append("%");
        views.setTextViewText(R.id.tv_rain_probability, builder.toString());

        views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

        // The test is inclusive, so data exactly 1,800,000 ms (30 minutes) old already starts a
        // refresh when the network is up.
        long updateDiff = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
        if (updateDiff >= 1800000L && UtilsLib.isNetworkConnect(context)) {
          startWeatherRefresh(context, address);
        }

        // The daily list gets its adapter only in this branch, right before notifyWidgetChanged
        // for this widget id; the dash branch sets neither.
        setupRemoteAdapters(context, views, appWidgetId);
        WeatherUtils.notifyWidgetChanged(context, appWidgetId);

      } else {
        // An address whose last fetch failed is skipped until a manual refresh, which avoids
        // repeating failing requests.
        if (!WidgetStore.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
          startWeatherRefresh(context, address);
          isLoading = true;
        }

        // With no data, the date and clock come from the device's own time and zone.
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        if (timeFormat.equals("12h")) {
          views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
          views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
          views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
          views.setTextViewText(R.id.tv_time_type, "");
        }
      }

      // Both intents are built for this widget id. Set as the list's template, the
      // WIDGET_DAILY_NEXT intent receives each row's fill-in intent when a row in
      // widget_daily_list is tapped.
      PendingIntent pendingRefresh = buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecastWIDGET_REFRESH");
      PendingIntent pendingDailyNext = buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecast.WIDGET_DAILY_NEXT");

      views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefresh);
      views.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyNext);
      // The spinning icon gets its own intent, built with request code 11 and the action "fake",
      // so it never carries the refresh action.
      views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildPendingIntent(context, 11, "fake"));


      if (WidgetStore.isRefreshing(appWidgetId)) {
        views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      } else {
        views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
      }
      // When this call itself started a fetch, the spinner is shown regardless of what WidgetStore
      // reported just above.
      if (isLoading) {
        views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      }


      // Opens SettingActivity for this address. Using the widget id as action keeps widgets'
      // intents distinct under Intent.filterEquals, so the shared request code 0 with
      // FLAG_UPDATE_CURRENT does not overwrite another widget's extras. CLEAR_TASK with NEW_TASK
      // replaces any existing task.
      Intent intent = new Intent(context, SettingActivity.class);
      intent.setAction(String.valueOf(appWidgetId));
      intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

    }

    // A full update replaces every view, including any refresh icon state from an earlier partial
    // update.
    appWidgetManager.updateAppWidget(appWidgetId, views);

  }


  /**
   * Placeholder shown when no address can be selected. It inflates the 4x2 layout, sets no list
   * adapter or refresh intent, fills dashes and the device clock, and a tap opens SettingActivity
   * with the widget id.
   */
  public RemoteViews buildNotFoundViews(Context context, int appWidgetId){
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
    views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));

    views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
    views.setTextViewText(R.id.tv_summary, "--");
    views.setTextViewText(R.id.tv_temp, "--");
    views.setTextViewText(R.id.tv_temp_max, "--");
    views.setTextViewText(R.id.tv_temp_min, "--");
    views.setTextViewText(R.id.tv_wind, "--");
    views.setTextViewText(R.id.tv_rain_probability, "--");
    views.setTextViewText(R.id.tv_humidity, "--");
    views.setTextViewText(R.id.tv_uv_index, "--");
    views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

    // Same 12/24-hour split as the full update, but always from the device clock.
    if (timeFormat.equals("12h")) {
      views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
      views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
    } else {
      views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
      views.setTextViewText(R.id.tv_time_type, "");
    }

    // The widget id serves as both action and EXTRA_APPWIDGET_ID, so separate widgets keep
    // separate pending intents. Without CLEAR_TASK, an existing task stays in place.
    Intent intent = new Intent(context, SettingActivity.class);
    intent.setAction(String.valueOf(appWidgetId));
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
    return views;

  }

}
