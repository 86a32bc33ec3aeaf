/*
 * Builds and refreshes a large home-screen weather widget for one address. updateAppWidget
 * resolves the widget's address through WidgetStore and the address helper and then takes one of
 * three paths: a location-not-found layout, current conditions with today's range, local time and
 * rain chance from stored weather, or dashes plus a fetch when nothing is stored. It also wires
 * the refresh, list-paging and settings taps and hooks up the forecast lists, ending with a full
 * updateAppWidget. updateWidget is the lighter path that only swaps the refresh icon for its
 * animation according to WidgetStore.isRefreshing.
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

public class WidgetTransparentProvider_5x4 extends BaseWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    /**
     * Checks run from largest to smallest, so a screen matching several size tests gets the first
     * match; matching none gives the default 5x4 layout.
     */
    public int getLayoutId(Context mContext) {

        int layoutId = R.layout.view_widget_transparent_5x4;
        if (isLargeHeight(mContext)) {
            layoutId = R.layout.view_widget_transparent_5x4_note8;
        } else if (isMediumHeight(mContext)) {
            layoutId = R.layout.view_widget_transparent_5x4_s8;
        } else if (isWidgetTall(mContext)) {
            layoutId = R.layout.view_widget_transparent_5x4_hl;
        }
        return layoutId;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void updateWidget(Context mContext, int appWidgetId) {
        RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), getLayoutId(mContext));
        // Show the spinning refresh icon while this widget is loading
        if (WidgetStore.isRefreshing(appWidgetId)) {
            remoteView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        // A partial update merges only the two visibility changes into the widget's current views,
        // so the text and adapters set by updateAppWidget stay in place.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);
    }

    @Override
    public void updateAppWidget(Context mContext, AppWidgetManager appWidgetManager,
                                 int appWidgetId) {
        // addressHelper is an inherited field that may still be null here, so it is created on
        // first use.
        if (addressHelper == null) {
            addressHelper = new WidgetAddressHelper();
        }
        // The stored position picks which saved address this widget shows; selectAddress may
        // return null, which is handled below.
        int pos = WidgetStore.getWidgetAddressPosition(mContext, appWidgetId);
        Address mAddress = addressHelper.selectAddress(mContext, pos, appWidgetId);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(mContext.getPackageName(), getLayoutId(mContext));
        if (mAddress == null) {
            // With no address the whole layout is replaced by the 4x2 not-found views, and none of
            // the click wiring below is applied.
            views = buildNotFoundViews(mContext, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(mAddress);
            WeatherEntity mWeather = addressHelper.getWeatherEntity(mContext, mAddress);
            views.setTextViewText(R.id.tv_address_name, mAddress.getFormatted_address());
            views.setTextViewText(R.id.tv_widget_day, formatDayHeader(mContext, TimeZone.getDefault().getID()));
            boolean isNeedRefresh = false;
            if (mWeather != null) {
                int utcOffset = 0;
                try {
                    // The offset is read in hours and turned into milliseconds: "5.5" gives 5.5 *
                    // 3600000 = 19800000. If parsing throws, the zone checks below are skipped and
                    // utcOffset stays 0.
                    utcOffset = (int) (Float.parseFloat(mWeather.getOffset()) * 60 * 60 * 1000);

                    // For the device's own location the device zone wins; otherwise the zone named
                    // in the weather data does. Either way the current DST saving is added, and
                    // the result replaces the parsed offset whenever the two differ.
                    if (mAddress.isCurrentAddress) {
                        int offset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            offset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (utcOffset != offset)
                            utcOffset = offset;
                    } else {
                        TimeZone timeZone = TimeZone.getTimeZone(mWeather.getTimezone());
                        int offset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            offset += timeZone.getDSTSavings();
                        }
                        if (utcOffset != offset)
                            utcOffset = offset;
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // Replaces the device-zone header set above with one in the weather's own zone.
                views.setTextViewText(R.id.tv_widget_day, formatDayHeader(mContext, mWeather.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(mWeather.getCurrently().getSummary(), mContext));
                // Humidity arrives as a fraction: 0.63 becomes 63%.
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(mWeather.getCurrently().getHumidity() * 100)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(mContext, mWeather.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(mWeather.getCurrently().getSummary(), mWeather.getCurrently().getIcon()));
                // The moon phase and the high and low come from the first daily entry, so stored
                // weather needs at least one day of data.
                views.setImageViewResource(R.id.iv_moon_phases,
                        WeatherUtils.getMoonPhaseIcon(Double.parseDouble(mWeather.getDaily().getData().get(0).getMoonPhase())));
                if (temperatureUnit.equals("C")) {
                    // The Fahrenheit value is rounded before conversion and again after, so 71.6
                    // becomes 72 before it is converted.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(mWeather.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(mWeather.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(mWeather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(mWeather.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(mWeather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(mWeather.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // timeFormat is an inherited setting; "12h" splits the clock and the AM/PM marker
                // into two views, otherwise the marker view is cleared.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(utcOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(utcOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(utcOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                StringBuilder builder = new StringBuilder();
                // Brackets the precipitation label when isPrecipTypeEmpty returns false, then appends
                // the percentage: type label plus 0.4 gives "(label) 40%".
                if (!WeatherUtils.isPrecipTypeEmpty(mContext, mWeather.getCurrently().getPrecipType()))
                    builder.append("(").append(WeatherUtils.getPrecipTypeName(mContext, mWeather.getCurrently().getPrecipType())).append(")");
                try {

                    // A null probability counts as "0"; with no precipitation label the text
                    // starts with a space, as in " 40%".
                    builder.append(" ").append(Math.round(Float.parseFloat(mWeather.getCurrently().getPrecipProbability() == null ? "0" : mWeather.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException nfe) {
                    // An unparsable probability shows as 0%.
                    builder.append(" ").append(0);
                }
                builder.append("%");
                views.setTextViewText(R.id.tv_rain_probability, builder.toString());

                views.setTextViewText(R.id.tv_wind, formatWindSpeed(mContext, mWeather.getCurrently().getWindSpeed()));

                // Refetch when the stored weather is 30 minutes old or more
                if (System.currentTimeMillis() - mWeather.getUpdatedTime() >= 1800000L) {
                    // Without a connection the stale data stays on screen until a later update.
                    if (UtilsLib.isNetworkConnect(mContext))
                        startWeatherRefresh(mContext, mAddress);
                }

                // The lists are attached only when weather exists; the placeholder branch leaves
                // them unset.
                setupRemoteAdapters(mContext, views, appWidgetId);
                // Tells the host to reload this widget's hourly and daily lists from the data just
                // stored.
                WeatherUtils.notifyWidgetChanged(mContext, appWidgetId);
            } else {
                // Skips the fetch when this address is in the failed set, so repeated updates do
                // not repeat a failing request; isNeedRefresh stays false then.
                if (!WidgetStore.failedAddressIds.contains(addressId)) {
                    if (UtilsLib.isNetworkConnect(mContext)) {
                        // isNeedRefresh makes the animation show below as soon as this fetch
                        // starts.
                        isNeedRefresh = true;
                        startWeatherRefresh(mContext, mAddress);
                    }

                }
                // The header here uses the device clock because there is no weather zone to format
                // with.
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
            PendingIntent mRefreshPending = buildPendingIntent(mContext, appWidgetId, "com.brinera.daily.weather.forecastWIDGET_REFRESH");
            PendingIntent nextHourlyPending = buildPendingIntent(mContext, appWidgetId, "com.brinera.daily.weather.forecast.WIDGET_HOURLY_NEXT");
            PendingIntent nextDailyPending = buildPendingIntent(mContext, appWidgetId, "com.brinera.daily.weather.forecast.WIDGET_DAILY_NEXT");
            PendingIntent fakePending = buildPendingIntent(mContext, 11, "fake");

            views.setOnClickPendingIntent(R.id.iv_refresh_widget, mRefreshPending);
            // List rows have no click of their own; the fill-in intent each row sets is merged
            // into these templates, one for the hourly list and one for the daily list.
            views.setPendingIntentTemplate(R.id.widget_hourly_list, nextHourlyPending);
            views.setPendingIntentTemplate(R.id.widget_daily_list, nextDailyPending);

            // The spinning icon gets its own pending intent from request code 11 and action
            // "fake", so it is not wired to the refresh action.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakePending);
            if (WidgetStore.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            //Hide icon refresh when loading weather
            if (isNeedRefresh) {
                // Placed after the isRefreshing check so that a fetch started above overrides that
                // check's result.
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Create an Intent to launch SettingActivity
            Intent intent = new Intent(mContext, SettingActivity.class);
            // Using the widget id as the action keeps each widget's intent distinct. Otherwise
            // PendingIntent.getActivity with the same request code 0 would match another widget's
            // intent and, with FLAG_UPDATE_CURRENT, overwrite its extras.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", mAddress.getFormatted_address());
            // CLEAR_TASK together with NEW_TASK starts the settings screen in a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Uses the 4x2 transparent layout, not this widget's layout, and sends appWidgetId instead of
     * a location name, so the app opens with no place.
     */
    public RemoteViews buildNotFoundViews(Context mContext, int appWidgetId) {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, mContext.getString(R.string.lbl_location_not_found));
        // With no address there is no zone, so the date and time come from the device clock.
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

        Intent intent = new Intent(mContext, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Unlike the settings intent in updateAppWidget, this one does not set CLEAR_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return views;
    }
}
