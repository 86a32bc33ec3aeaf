/*
 * Draws a three-row weather widget for one saved place: current conditions, today's range, a clock
 * in the place's zone, and list views wired through remote adapters and item click templates.
 * updateAppWidget resolves the place from WidgetStore's stored position and a lazily made
 * WidgetAddressHelper, then fills in real values when a cached WeatherEntity exists, dash
 * placeholders while a first fetch runs, or buildErrorViews when no address is found. The remote
 * adapters are attached only when weather is cached, while the list click templates are set
 * whenever an address exists. updateWidget later toggles only the refresh icons from
 * WidgetStore.isRefreshing, and data at least thirty minutes old triggers startWeatherRefresh when
 * online.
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
 * Three-row transparent variant. The unit and time-format settings, the addressHelper field and
 * the formatting, refresh and intent helpers used below are inherited rather than declared here.
 */
public class WidgetTransparentProvider_4x3 extends BaseWeatherWidget {

  @Override public Class getWidgetClass() {
    return WidgetTransparentProvider_4x3.class;
  }

  @Override public int getRowCount() {
    return 3;
  }

  /**
   * The first matching check decides: large height, then medium height, then tall, else the base
   * 4x3 layout. updateWidget relies on getting the same id so its partial update lands on the
   * layout already shown.
   */
  public int getLayoutId(Context context) {
    int currentLayoutId = R.layout.view_widget_transparent_4x3;

    if (isLargeHeight(context)) {
      currentLayoutId = R.layout.view_widget_transparent_4x3_note8;
    } else if (isMediumHeight(context)) {
      currentLayoutId = R.layout.view_widget_transparent_4x3_s8;
    } else if (isWidgetTall(context)) {
      currentLayoutId = R.layout.view_widget_transparent_4x3_hl;
    }
    return currentLayoutId;
  }

  /**
   * Updates only the refresh and spinner icons, as a partial update, so the widget can show
   * loading.
   */
  @Override public void updateWidget(Context context, int widgetId) {
    // Same layout id as the full update, since the partial update only layers these visibility
    // changes onto the current views.
    RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

    // Only one refresh icon shows at a time: the animated one while this widget is marked
    // refreshing, the static one otherwise.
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
    // Lazily created and kept in the inherited field for later updates.
    if (addressHelper == null) {
      addressHelper = new WidgetAddressHelper();
    }

    int position = WidgetStore.getWidgetAddressPosition(context, appWidgetId);

    // A null address replaces the views with buildErrorViews and skips the rest.
    Address address = addressHelper.selectAddress(context, position, appWidgetId);

    RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

    // Set before the null check; if no address is found, the whole RemoteViews is replaced and
    // this text is dropped.
    updateViews.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, TimeZone.getDefault().getID()));

    if (address == null) {
      updateViews = buildErrorViews(context, appWidgetId);
    } else {
      // Used only when no weather is cached, to skip a fetch for an address listed in
      // WidgetStore.failedAddressIds.
      String addressId = ApplicationModules.getAddressId(address);

      // A null entity leads to the placeholder branch.
      WeatherEntity weatherEntity = addressHelper.getWeatherEntity(context, address);
      updateViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

      boolean isFetching = false;

      // Offset of the location's time zone in milliseconds, including daylight saving time
      int timeZoneOffset = 0;

      if (weatherEntity != null) {
        try {
          // Begins with the entity's offset in hours, e.g. "-3" gives -3 * 3,600,000 = -10,800,000
          // ms, then takes the zone's raw offset plus current DST savings whenever they differ. A
          // parse failure leaves the offset at 0 and skips the zone lookup.
          timeZoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
          // The device's own location uses the default zone, keeping the clock in line with the
          // phone's zone setting.
          if (address.isCurrentAddress) {
            int rawOffset = TimeZone.getDefault().getRawOffset();

            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
              rawOffset += TimeZone.getDefault().getDSTSavings();
            }

            if (timeZoneOffset != rawOffset) {
              timeZoneOffset = rawOffset;
            }
          } else {
            // Other places use the entity's zone id; java.util.TimeZone falls back to GMT for an
            // unknown id, giving a raw offset of 0.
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
        // Humidity is stored as a fraction, so 0.8 shows as Math.round(80.0) = "80%".
        updateViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
        updateViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
        updateViews.setImageViewResource(R.id.iv_summary,
            getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
        // This line and the high and low below read the first daily entry without a guard, so the
        // daily list must hold at least one entry.
        updateViews.setImageViewResource(R.id.iv_moon_phases,
            WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

        // For "C" the value is rounded, converted and rounded again; other unit values show the
        // stored value rounded.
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

        // The computed offset drives the clock; 12-hour mode puts the "a" AM/PM marker in its own
        // view, 24-hour mode clears that view.
        if (timeFormat.equals("12h")) {
          updateViews.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(timeZoneOffset, "hh:mm"));
          updateViews.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(timeZoneOffset, "a"));
        } else {
          updateViews.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(timeZoneOffset, "HH:mm"));
          updateViews.setTextViewText(R.id.tv_time_type, "");
        }

        StringBuilder percentBuilder = new StringBuilder();

        if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
          percentBuilder.append("(")
              .append(WeatherUtils.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType()))
              .append(")");
        }

        try {
          // Appended before parsing, so both a null probability, read as "0", and an unparseable
          // one, caught, end as " 0%".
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

        // 1,800,000 ms is thirty minutes; older data starts a refresh when online while the cached
        // values stay shown for now.
        if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000) {
          if (UtilsLib.isNetworkConnect(context)) startWeatherRefresh(context, address);
        }

        // Attaches the remote list adapters for this widget to these views; this runs only when
        // weather is cached, so the placeholder state sets up none.
        setupRemoteAdapters(context, updateViews, appWidgetId);
        // Runs on every update that has cached weather, not only after a fetch.
        WeatherUtils.notifyWidgetChanged(context, appWidgetId);
      } else {
        // Avoids another request for an address whose last fetch failed.
        if (!WidgetStore.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
          // Flags this pass as fetching so the spinner is forced on below.
          isFetching = true;
          startWeatherRefresh(context, address);
        }

        // With no entity there is no place zone, so the date and clock use the current system time
        // with no place offset.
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
      }

      // The static icon carries the refresh action; the spinner below gets an intent with a
      // separate action, so tapping it while loading does not resend the refresh action.
      updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget,
          buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecastWIDGET_REFRESH"));

      final PendingIntent hourlyIntent =
          buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecast.WIDGET_HOURLY_NEXT");
      final PendingIntent dailyIntent =
          buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecast.WIDGET_DAILY_NEXT");
      // A tapped list row is sent through its list's template combined with the row's fill-in
      // intent; the two actions keep hourly and daily taps apart.
      updateViews.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyIntent);
      updateViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyIntent);

      updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildPendingIntent(context, 11, "fake"));

      // A full update rebuilds every view, so icon visibility must be set again with the same rule
      // as updateWidget.
      if (WidgetStore.isRefreshing(appWidgetId)) {
        updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      } else {
        updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
      }

      // Overrides the isRefreshing result so that a fetch started here always shows the spinner.
      if (isFetching) {
        updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      }

      Intent configIntent = new Intent(context, SettingActivity.class);
      // Using the widget id as action keeps intents distinct per widget: PendingIntent matching
      // ignores extras, so with request code 0 and FLAG_UPDATE_CURRENT, widgets sharing an action
      // would share one PendingIntent and the last address extra would overwrite the others.
      configIntent.setAction(String.valueOf(appWidgetId));
      configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
      // NEW_TASK with CLEAR_TASK clears the activity's existing task before SettingActivity
      // starts.
      configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      PendingIntent pendingIntent =
          PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      updateViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
    }

    // Pushes either the filled views or the error views as a full update.
    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
  }

  /**
   * Fallback for when no address is chosen: it inflates the base 4x2 layout for every device,
   * attaches no remote adapters or list templates, and opens SettingActivity with only the widget
   * id.
   */
  public RemoteViews buildErrorViews(Context context, int appWidgetId) {
    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);

    updateViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
    // No place is known, so the date and the clock below use the current system time with no place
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
    // The widget id travels as EXTRA_APPWIDGET_ID because there is no address to pass.
    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    // Without CLEAR_TASK the existing task is kept, and CLEAR_TOP with SINGLE_TOP reuses a running
    // SettingActivity instead of starting another.
    configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PendingIntent pendingIntent =
        PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    updateViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

    return updateViews;
  }
}
