/*
 * Renders a five-column, two-row weather widget from the cached weather of the address assigned to
 * each widget id. updateAppWidget is the full path. It resolves the address through
 * WidgetAddressHelper and fills current conditions, today's range, local time and precipitation
 * from a WeatherEntity, or shows dashes when there is none. When allowed, it starts a refresh for
 * data that is missing or at least 30 minutes old, then pushes the whole RemoteViews. updateWidget
 * only flips the two refresh icons by WidgetStore's refreshing state and relies on an earlier full
 * update for every other view. temperatureUnit, timeFormat and addressHelper are inherited from
 * BaseWeatherWidget.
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

public class WidgetTransparentProvider_5x2 extends BaseWeatherWidget {

  @Override
  public Class getWidgetClass() {
    return WidgetTransparentProvider_5x2.class;
  }

  /**
   * Reports two rows to BaseWeatherWidget; the 5x3 provider returns three.
   */
  @Override
  public int getRowCount() {
    return 2;
  }

  /**
   * The first height check that passes picks the variant, in the order large, medium, tall; when
   * none passes, the plain 5x2 layout is used. Both update methods call this, so the partial
   * update targets the same layout as the full one.
   */
  public int getLayoutId(Context context) {
    int layoutId = R.layout.view_widget_transparent_5x2;
    if (isLargeHeight(context)) {
      layoutId = R.layout.view_widget_transparent_5x2_note8;
    } else if (isMediumHeight(context)) {
      layoutId = R.layout.view_widget_transparent_5x2_s8;
    } else if (isWidgetTall(context)) {
      layoutId = R.layout.view_widget_transparent_5x2_hl;
    }
    return layoutId;
  }

  @Override
  public void updateWidget(Context context, int appWidgetId) {
    // This RemoteViews is pushed as a partial update, so only the two refresh icon visibilities
    // change; every other view keeps what the last full update showed.
    RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
    // A widget id that WidgetStore reports as refreshing shows the spinning icon instead of the
    // static refresh button.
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

    // The helper is created on the first full update and reused by later calls on this instance,
    // since the field stays set.
    if (addressHelper == null) {
      addressHelper = new WidgetAddressHelper();
    }

    // The stored position for this widget id chooses which saved address the helper returns; a
    // null result means no address could be chosen.
    int addressIndex = WidgetStore.getWidgetAddressPosition(context, appWidgetId);

    Address address = addressHelper.selectAddress(context, addressIndex, appWidgetId);


    // Built before the address check; on a null address it is discarded and replaced by
    // buildNotFoundViews, which inflates a different layout.
    RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(context));

    if (address == null) {
      rv = buildNotFoundViews(context, appWidgetId);
    } else {

      // The id is only consulted in the no-data branch, to skip addresses whose last fetch failed.
      String addressId = ApplicationModules.getAddressId(address);

      WeatherEntity weatherEntity = addressHelper.getWeatherEntity(context, address);

      int utcOffset = 0;

      boolean isLoading = false;


      rv.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
      rv.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, TimeZone.getDefault().getID()));


      if (weatherEntity != null) {
        // The zone's current offset (with DST) wins over the stored one; the stored one is the fallback
        try {
          // The stored offset is in hours and may be fractional; for example 5.5 becomes 5.5 *
          // 3,600,000 = 19,800,000 ms. A parse failure is caught below and leaves utcOffset at 0.
          utcOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
          // For the device's own location the device zone is used, with DST savings added while
          // daylight time is active; for example a raw offset of 3,600,000 ms plus 3,600,000 ms
          // savings gives 7,200,000 ms.
          if (address.isCurrentAddress) {
            int rawOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())){
              rawOffset += TimeZone.getDefault().getDSTSavings();
            }
            // Once this is reached, utcOffset always ends equal to the zone's offset; the parsed
            // stored value remains only if a call after the parse throws.
            if (utcOffset != rawOffset){
              utcOffset = rawOffset;
            }
          } else {
            // An unknown zone id makes getTimeZone return GMT, so utcOffset becomes 0 rather than
            // the stored value.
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

        // Replaces the header with one formatted for the forecast's own zone id, so a remote place
        // shows its local weekday rather than the device's.
        rv.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, weatherEntity.getTimezone()));
        rv.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));

        // Humidity is a fraction; 0.63 becomes Math.round(63.0) = 63 and is shown as "63%".
        rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
        rv.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
        rv.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
        // Entry 0 of the daily list is treated as today; it supplies the moon phase, parsed from a
        // string, and the max and min below, so this branch needs at least one daily entry.
        rv.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

        // Stored temperatures are in Fahrenheit. For Celsius, the reading is rounded to a whole
        // Fahrenheit degree, converted, and rounded again, so 71.6 enters the conversion as 72.
        // The Fahrenheit branch shows the rounded reading.
        if (temperatureUnit.equals("C")) {
          rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
          rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
          rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
        } else {
          rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
          rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
          rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
        }

        // Both clock views use utcOffset, so they show the place's time. The 12-hour format puts
        // "hh:mm" and the AM/PM marker in separate views, and the 24-hour format empties the
        // marker view.
        if (timeFormat.equals("12h")) {
          rv.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(utcOffset, "hh:mm"));
          rv.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(utcOffset, "a"));
        } else {
          rv.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(utcOffset, "HH:mm"));
          rv.setTextViewText(R.id.tv_time_type, "");
        }


        // The text is an optional "(type name)" prefix, then a space and the probability as a
        // whole percent. A probability of "0.5" with no type gives " 50%", a null probability
        // counts as "0", and an unparsable one falls back to " 0%". The cast truncates, so 0.555
        // gives 55.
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
        rv.setTextViewText(R.id.tv_rain_probability, builder.toString());

        rv.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

        // At least 1,800,000 ms (30 minutes) since the last update starts a refresh while online;
        // data updated 45 minutes ago gives 2,700,000 and refreshes, yet the old values are still
        // shown by this update.
        long updateDiff = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
        if (updateDiff >= 1800000L && UtilsLib.isNetworkConnect(context)) {
          startWeatherRefresh(context, address);
        }


      } else {
        // No fetch is started while this address is in the failed set, so repeated updates do
        // not repeat a failing request until a manual refresh.
        if (!WidgetStore.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
          startWeatherRefresh(context, address);
          isLoading = true;
        }

        // Without weather data, the date and clock come from the device clock, not the place's
        // zone.
        rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        rv.setTextViewText(R.id.tv_summary, "--");
        rv.setTextViewText(R.id.tv_temp, "--");
        rv.setTextViewText(R.id.tv_temp_max, "--");
        rv.setTextViewText(R.id.tv_temp_min, "--");
        rv.setTextViewText(R.id.tv_wind, "--");
        rv.setTextViewText(R.id.tv_rain_probability, "--");
        rv.setTextViewText(R.id.tv_humidity, "--");
        rv.setTextViewText(R.id.tv_uv_index, "--");
        rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        if (timeFormat.equals("12h")) {
          rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
          rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
          rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
          rv.setTextViewText(R.id.tv_time_type, "");
        }

      }

      // The static icon sends the refresh action for this widget id. The spinning icon gets a
      // separate intent, built with request code 11 and the action "fake", so tapping it during a
      // refresh does not send the refresh action.
      rv.setOnClickPendingIntent(R.id.iv_refresh_widget, buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecastWIDGET_REFRESH"));
      rv.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildPendingIntent(context, 11, "fake"));

      // After the WidgetStore rule, isLoading forces the spinner on whenever this call started a
      // fetch in the no-data branch, whatever WidgetStore reports.
      if (WidgetStore.isRefreshing(appWidgetId)) {
        rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      } else {
        rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
      }
      if (isLoading) {
        rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      }


      // A tap opens SettingActivity with the formatted address. The widget id as action makes each
      // widget's intent differ under Intent.filterEquals, so with the shared request code 0 and
      // FLAG_UPDATE_CURRENT, one widget's pending intent does not overwrite another's extras.
      // NEW_TASK with CLEAR_TASK clears the existing task first.
      Intent intent = new Intent(context, SettingActivity.class);
      intent.setAction(String.valueOf(appWidgetId));
      intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      rv.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

    }

    // A full update replaces every view, including the icon state left by any earlier partial
    // update.
    appWidgetManager.updateAppWidget(appWidgetId, rv);

  }


  /**
   * Builds the placeholder shown when no address can be selected. It uses the 4x2 layout, and a
   * tap opens the app through SettingActivity with no place.
   */
  public RemoteViews buildNotFoundViews(Context context, int appWidgetId) {
    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
    rv.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));

    // Every value is a dash, and the date and time come from the device clock, with the same
    // 12/24-hour split as the full update.
    rv.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
    rv.setTextViewText(R.id.tv_summary, "--");
    rv.setTextViewText(R.id.tv_temp, "--");
    rv.setTextViewText(R.id.tv_temp_max, "--");
    rv.setTextViewText(R.id.tv_temp_min, "--");
    rv.setTextViewText(R.id.tv_wind, "--");
    rv.setTextViewText(R.id.tv_rain_probability, "--");
    rv.setTextViewText(R.id.tv_humidity, "--");
    rv.setTextViewText(R.id.tv_uv_index, "--");
    rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

    if (timeFormat.equals("12h")) {
      rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
      rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
    } else {
      rv.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
      rv.setTextViewText(R.id.tv_time_type, "");
    }

    // Unlike the full update, this intent carries the widget id in EXTRA_APPWIDGET_ID instead of
    // an address, and it keeps the existing task because FLAG_ACTIVITY_CLEAR_TASK is not set.
    Intent intent = new Intent(context, SettingActivity.class);
    intent.setAction(String.valueOf(appWidgetId));
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    rv.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
    return rv;
  }


}
