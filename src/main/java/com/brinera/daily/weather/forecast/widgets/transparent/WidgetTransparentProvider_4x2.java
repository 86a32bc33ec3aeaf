/*
 * Renders a home-screen weather widget for one saved place, filling a RemoteViews layout with
 * current conditions, today's high and low, a clock in the place's time zone and refresh controls.
 * updateAppWidget looks up the widget's stored address position in WidgetStore, resolves an
 * Address and its cached WeatherEntity through a lazily created WidgetAddressHelper, and then
 * fills in real values, dash placeholders while a first fetch runs, or the fallback views from
 * buildErrorViews. The refresh icons follow WidgetStore.isRefreshing, which updateWidget reads
 * again by itself to swap just those icons. Cached data thirty minutes old or older triggers
 * startWeatherRefresh when the device is online.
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

/**
 * Two-row transparent variant. temperatureUnit, timeFormat, addressHelper and the helpers such as
 * formatDayHeader, getWeatherIcon, formatWindSpeed, startWeatherRefresh and buildPendingIntent are
 * not declared here and come from the inherited class.
 */
public class WidgetTransparentProvider_4x2 extends BaseWeatherWidget {

  @Override public Class getWidgetClass() {
    return WidgetTransparentProvider_4x2.class;
  }

  @Override public int getRowCount() {
    return 2;
  }

  /**
   * Screen checks run in a fixed order: the large-height layout wins over the medium one, which
   * wins over the tall one, and the base layout is used when none match. Both updateWidget and
   * updateAppWidget call this, so the partial update targets the same layout as the full one.
   */
  public int getLayoutId(Context context) {
    int currentLayoutId = R.layout.view_widget_transparent_4x2;

    if (isLargeHeight(context)) {
      currentLayoutId = R.layout.view_widget_transparent_4x2_note8;
    } else if (isMediumHeight(context)) {
      currentLayoutId = R.layout.view_widget_transparent_4x2_s8;
    } else if (isWidgetTall(context)) {
      currentLayoutId = R.layout.view_widget_transparent_4x2_hl;
    }
    return currentLayoutId;
  }

  /**
   * Pushes only the refresh icons so the spinner can show while data loads. It is a partial
   * update, so the shown text and tap handlers stay.
   */
  @Override public void updateWidget(Context context, int widgetId) {
    // Uses the same layout id as the full update, because a partial update applies these
    // visibility changes onto the layout the host already shows.
    RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

    // Exactly one of the two icons ends up visible: the animated one while WidgetStore reports
    // this widget as refreshing, the static one otherwise.
    if (WidgetStore.isRefreshing(widgetId)) {
      updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
      updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
    } else {
      updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
      updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
    }
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    appWidgetManager.partiallyUpdateAppWidget(widgetId, updateViews);
  }

  @Override public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    // Created on first use and kept in the inherited field, so later updates reuse the same
    // helper.
    if (addressHelper == null) {
      addressHelper = new WidgetAddressHelper();
    }

    int position = WidgetStore.getWidgetAddressPosition(context, appWidgetId);

    // A null result sends this update to buildErrorViews and skips everything else in this method.
    Address address = addressHelper.selectAddress(context, position, appWidgetId);

    RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

    if (address == null) {
      updateViews = buildErrorViews(context, appWidgetId);
    } else {
      // Only needed in the no-weather branch, to check WidgetStore.failedAddressIds before
      // starting a fetch.
      String addressId = ApplicationModules.getAddressId(address);

      // A null entity selects the placeholder branch below instead of the real values.
      WeatherEntity weatherEntity = addressHelper.getWeatherEntity(context, address);

      updateViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
      // Provisional date header in the device zone; the weather branch overwrites it with the
      // place's zone and the placeholder branch with a plain date.
      updateViews.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, TimeZone.getDefault().getID()));

      boolean isFetching = false;

      // Offset of the location's time zone in milliseconds, including daylight saving time
      int timeZoneOffset = 0;

      if (weatherEntity != null) {
        try {
          // Starts from the entity's offset in hours, e.g. "5.5" gives 5.5 * 3,600,000 =
          // 19,800,000 ms, and then replaces it with the zone's raw offset plus DST savings
          // whenever the two differ. If parsing throws, the catch leaves the offset at 0 and the
          // zone lookup is skipped.
          timeZoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
          // For the device's own location the default zone is used, so the widget clock follows
          // the phone's zone setting.
          if (address.isCurrentAddress) {
            int rawOffset = TimeZone.getDefault().getRawOffset();

            // DST is checked at the current instant, so a zone now on summer time adds its
            // savings, e.g. 3,600,000 ms, to the raw offset.
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
              rawOffset += TimeZone.getDefault().getDSTSavings();
            }

            if (timeZoneOffset != rawOffset) {
              timeZoneOffset = rawOffset;
            }
          } else {
            // For other places the zone comes from the entity's id; java.util.TimeZone returns GMT
            // for an id it does not know, which gives a raw offset of 0.
            TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int rawOffset = timeZone.getRawOffset();
            if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
              rawOffset += timeZone.getDSTSavings();
            }

            if (timeZoneOffset != rawOffset) {
              timeZoneOffset = rawOffset;
            }
          }
        } catch (Exception e) {
          DebugLog.loge(e);
        }

        updateViews.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, weatherEntity.getTimezone()));

        updateViews.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
        // Humidity is a fraction here: 0.63 * 100.0 rounds to 63 and shows as "63%".
        updateViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
        updateViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
        updateViews.setImageViewResource(R.id.iv_summary,
            getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
        // The moon phase and the high and low below all read the first daily entry, outside any
        // try block, so this branch needs a daily list with at least one entry and a parseable
        // moon phase.
        updateViews.setImageViewResource(R.id.iv_moon_phases,
            WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

        // With "C" the stored temperature is rounded first, then converted, then rounded again;
        // for any other unit value the stored number is only rounded.
        if (temperatureUnit.equals("C")) {
          updateViews.setTextViewText(R.id.tv_temp, String.valueOf(
              Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
          updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(
              WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
          updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(
              WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
        } else {
          updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
          updateViews.setTextViewText(R.id.tv_temp_max,
              String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
          updateViews.setTextViewText(R.id.tv_temp_min,
              String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
        }

        // The clock is formatted from the computed offset; in 12-hour mode the "a" pattern gives
        // the AM/PM marker in its own view, and the 24-hour mode leaves that view empty.
        if (timeFormat.equals("12h")) {
          updateViews.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(timeZoneOffset, "hh:mm"));
          updateViews.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(timeZoneOffset, "a"));
        } else {
          updateViews.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(timeZoneOffset, "HH:mm"));
          updateViews.setTextViewText(R.id.tv_time_type, "");
        }

        // Text reads like "(Rain) 40%" when there is a precip type, or " 40%" without one. A
        // precipProbability of "0.4" gives Math.round(0.4 * 100) = 40.
        StringBuilder percentBuilder = new StringBuilder();

        if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
          percentBuilder.append("(")
              .append(WeatherUtils.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType()))
              .append(")");
        }

        try {
          // The space goes in before parsing, so an unparseable probability still ends as " 0%"
          // through the catch, and a null one is parsed as "0" with the same result.
          percentBuilder.append(" ");
          float precipProbability = Float.parseFloat(
              weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability());
          percentBuilder.append(Math.round(precipProbability * 100));
        } catch (NumberFormatException e) {
          percentBuilder.append("0");
        }

        percentBuilder.append("%");
        updateViews.setTextViewText(R.id.tv_rain_probability, percentBuilder.toString());
        updateViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

        // 30 * 60 * 1000 = 1,800,000 ms, so data thirty minutes old or older starts a refresh when
        // online; the cached values stay on screen in this pass.
        if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000) {
          if (UtilsLib.isNetworkConnect(context)) startWeatherRefresh(context, address);
        }
      } else {
        // Skips the fetch when the last fetch for this address failed, so repeated updates do not
        // repeat a failing request.
        if (!WidgetStore.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
          // Marks this pass as fetching so the spinner is forced on further down.
          isFetching = true;
          startWeatherRefresh(context, address);
        }

        // With no entity there is no place zone, so the date and the clock below come from the
        // current system time with no place offset.
        updateViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

        updateViews.setTextViewText(R.id.tv_summary, "--");
        updateViews.setTextViewText(R.id.tv_temp, "--");
        updateViews.setTextViewText(R.id.tv_temp_max, "--");
        updateViews.setTextViewText(R.id.tv_temp_min, "--");
        updateViews.setTextViewText(R.id.tv_wind, "--");
        updateViews.setTextViewText(R.id.tv_rain_probability, "--");
        updateViews.setTextViewText(R.id.tv_humidity, "--");
        updateViews.setTextViewText(R.id.tv_uv_index, "--");
        // Placeholder icon shown while no weather is cached.
        updateViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        if (timeFormat.equals("12h")) {
          updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
          updateViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
          updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
          updateViews.setTextViewText(R.id.tv_time_type, "");
        }
      }

      updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget,
          buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecastWIDGET_REFRESH"));

      // Only the static icon gets the refresh action; the spinner gets an intent with a separate
      // action, so a tap while loading does not send the refresh action again.
      updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildPendingIntent(context, 11, "fake"));

      // A full update replaces the whole view tree, so the icon visibility has to be set again
      // here with the same rule as updateWidget.
      if (WidgetStore.isRefreshing(appWidgetId)) {
        updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      } else {
        updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
      }

      // Applied after the isRefreshing check so that a fetch started in this pass always shows the
      // spinner.
      if (isFetching) {
        updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      }

      Intent configIntent = new Intent(context, SettingActivity.class);
      // The widget id as action keeps each widget's intent distinct: PendingIntent matching
      // ignores extras, so with request code 0 and FLAG_UPDATE_CURRENT, widgets sharing one action
      // would share one PendingIntent and the last address extra would win.
      configIntent.setAction(String.valueOf(appWidgetId));
      configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
      // CLEAR_TASK together with NEW_TASK clears the activity's existing task before
      // SettingActivity starts, so a tap opens it in a fresh task.
      configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      PendingIntent pendingIntent =
          PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      updateViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
    }

    // Pushes the full views, either the filled layout or the replacement from buildErrorViews.
    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
  }

  /**
   * Fallback views for when no address could be chosen. It always uses the base 4x2 layout,
   * whatever the device. Tapping opens the app through SettingActivity with no place.
   */
  public RemoteViews buildErrorViews(Context context, int appWidgetId) {
    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);

    updateViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
    // No place is known here, so the date and clock use the current system time with no place
    // offset.
    updateViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
    updateViews.setTextViewText(R.id.tv_summary, "--");
    updateViews.setTextViewText(R.id.tv_temp, "--");
    updateViews.setTextViewText(R.id.tv_temp_max, "--");
    updateViews.setTextViewText(R.id.tv_temp_min, "--");
    updateViews.setTextViewText(R.id.tv_wind, "--");
    updateViews.setTextViewText(R.id.tv_rain_probability, "--");
    updateViews.setTextViewText(R.id.tv_humidity, "--");
    updateViews.setTextViewText(R.id.tv_uv_index, "--");
    updateViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

    if (timeFormat.equals("12h")) {
      updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
      updateViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
    } else {
      updateViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
      updateViews.setTextViewText(R.id.tv_time_type, "");
    }

    Intent configIntent = new Intent(context, SettingActivity.class);
    configIntent.setAction(String.valueOf(appWidgetId));
    // The widget id goes as EXTRA_APPWIDGET_ID in place of the location extra, because there is no
    // address to send.
    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    // Unlike the address case, CLEAR_TASK is left out, so an existing task is kept and CLEAR_TOP
    // with SINGLE_TOP brings a running SettingActivity forward rather than starting a new one.
    configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PendingIntent pendingIntent =
        PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    updateViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

    return updateViews;
  }
}
