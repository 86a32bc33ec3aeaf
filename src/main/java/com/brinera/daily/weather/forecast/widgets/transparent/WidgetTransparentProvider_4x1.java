/*
 * Draws the transparent 4x1 weather widget. updateAppWidget picks a layout by the widget's height
 * and resolves the widget's address with a WidgetAddressHelper. From the cached WeatherEntity it
 * fills the place name, current summary and icon, current temperature, the first daily entry's
 * high and low, and the local time; with no cache it shows "--" placeholders. It starts a refresh
 * when the cache is at least 30 minutes old or missing and the device is online, and it shows a
 * spinner in place of the refresh icon while loading; updateWidget repaints only that icon pair.
 * The unit, the clock format and the refresh helpers are inherited from BaseWeatherWidget.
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

public class WidgetTransparentProvider_4x1 extends BaseWeatherWidget{
	
	@Override
	public Class getWidgetClass() {
		return WidgetTransparentProvider_4x1.class;
	}

	@Override
	public int getRowCount() {
		// One row: the base's size checks read the one-row height.
		return 1;
	}

	/**
	 * The checks run from the largest height down, so a widget that is both large and tall gets
	 * the large layout; the plain layout is used when none match.
	 */
	public int getLayoutId(Context context) {
		int layoutId = R.layout.view_widget_transparent_4x1;
		if (isLargeHeight(context)) {
			layoutId = R.layout.view_widget_transparent_4x1_note8;
		} else if (isMediumHeight(context)) {
			layoutId = R.layout.view_widget_transparent_4x1_s8;
		} else if (isWidgetTall(context)) {
			layoutId = R.layout.view_widget_transparent_4x1_hl;
		}
		return layoutId;
	}

	@Override
	public void updateWidget(Context context, int appWidgetId) {
		// A partial update swaps the refresh icon for the spinner while a load for this widget is
		// pending; the shown weather stays.
		RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
		if (WidgetStore.isRefreshing(appWidgetId)) {
			views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
			views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
			views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
		}
		// partiallyUpdateAppWidget merges these two visibility changes into the widget's current
		// views instead of replacing them.
		AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(
				appWidgetId, views);
	}



	@Override
	public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
        // Created on first use and kept in the inherited field for later updates.
        if (addressHelper == null) {
            addressHelper = new WidgetAddressHelper();
        }
        final int position = WidgetStore.getWidgetAddressPosition(context, appWidgetId);
        Address address = addressHelper.selectAddress(context, position, appWidgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // The date header is set in the device's time zone. With no address, the whole view is
        // replaced below and this value is dropped.
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDayHeader(context,TimeZone.getDefault().getID()));

        if (address == null) {
            // The no-location views use their own layout, so the height-based layout choice does
            // not apply on this path.
            remoteViews = buildNoLocationViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherData = addressHelper.getWeatherEntity(context, address);
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            int utcOffset = 0;
            boolean needRefresh = false;

            if(weatherData != null) {
                try {
                    // The cached offset is converted from hours to milliseconds. Both branches
                    // below then replace it with a time zone's live offset including daylight
                    // saving, e.g. a UTC+1 zone in summer with one hour of savings gives 7200000
                    // ms.
                    utcOffset = (int) (Float.parseFloat(weatherData.getOffset()) * 60 * 60 * 1000);
                    // For the device's own location the device time zone is used. Other places use
                    // the forecast's zone id, which Java maps to GMT when it does not recognize
                    // it.
                    if(address.isCurrentAddress) {
                        int rawOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        utcOffset = utcOffset == rawOffset ? utcOffset : rawOffset;
                    } else {
                        TimeZone timeZone = TimeZone.getTimeZone(weatherData.getTimezone());
                        int rawOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            rawOffset += timeZone.getDSTSavings();
                        }
                        utcOffset = (utcOffset == rawOffset) ? utcOffset : rawOffset;
                    }
                } catch (Exception e) {
                    // A failure is logged, and the offset keeps whatever was assigned before the
                    // throw; that is 0 when the parse itself fails.
                    DebugLog.loge(e);
                }

                // Unlike the header set earlier, this day label follows the forecast's own time
                // zone.
                remoteViews.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, weatherData.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherData.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherData.getCurrently().getSummary(), weatherData.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    // For Celsius the Fahrenheit value is rounded first, converted, then rounded
                    // again, e.g. 71.6 becomes 72, then 22.2, then 22. The daily list must hold at
                    // least one entry, and its first entry supplies the high and low.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    // Fahrenheit is shown rounded; the second round leaves the already whole
                    // number unchanged.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherData.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // The 12-hour clock splits into the time and an AM/PM marker, and 24-hour leaves
                // the marker empty. Both use utcOffset, so they show the place's local time.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(utcOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateUtils.formatCurrentTime(utcOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, DateUtils.formatCurrentTime(utcOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // 1800000 ms is 30 minutes. Older cached data triggers a refresh when the device
                // is online, while the cached values stay on screen meanwhile.
                if (System.currentTimeMillis() - (weatherData.getUpdatedTime()) >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    startWeatherRefresh(context, address);
                }
            } else {
                // Skips the fetch while the last one for this address failed.
                if (!WidgetStore.failedAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    // Forces the spinner on below, whatever WidgetStore.isRefreshing returns.
                    needRefresh = true;
                    startWeatherRefresh(context, address);
                }
                // With no data, the day and time come from the device clock and time zone.
                remoteViews.setTextViewText(R.id.tv_widget_day, formatDayHeader(context,TimeZone.getDefault().getID()));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Ties the refresh icon to a pending intent built from this widget's id and the
            // refresh action.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget,
                buildPendingIntent(context, appWidgetId, "com.brinera.daily.weather.forecastWIDGET_REFRESH"));
            // The spinner gets its own pending intent with a different action rather than the
            // refresh action.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, buildPendingIntent(context, 11, "fake"));


            // A full update repeats the partial update's icon choice, so a rebuild during a load
            // keeps showing the spinner.
            if (WidgetStore.isRefreshing(appWidgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            if (needRefresh) {
            	remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent homeIntent = new Intent(context, SettingActivity.class);
            // PendingIntents match on action but not on extras. A per-widget action therefore
            // keeps each widget's intent, and its place name, from being overwritten under request
            // code 0 with FLAG_UPDATE_CURRENT.
            homeIntent.setAction(String.valueOf(appWidgetId));
            homeIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // CLEAR_TASK together with NEW_TASK starts SettingActivity in a fresh task, removing
            // the activities already in it.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        }
        // Pushes the complete views and replaces whatever the widget showed; on the no-address
        // path these are the placeholder views.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);		
	}
	
	/**
	 * Placeholder views for a widget with no resolvable address; tapping opens the app through
	 * SettingActivity with no place.
	 */
	public RemoteViews buildNoLocationViews(Context context, int appWidgetId) {
        // Always uses the 4x2 transparent layout, whatever the widget's height.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        // The day and time follow the device clock, since no place is known.
        remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
        remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, "");
        }

        Intent homeIntent = new Intent(context, SettingActivity.class);
        homeIntent.setAction(String.valueOf(appWidgetId));
        // Passes the widget id instead of a place name, and the per-widget action again keeps one
        // widget's intent from replacing another's.
        homeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Without CLEAR_TASK the existing task is kept, and CLEAR_TOP only removes activities
        // above an existing SettingActivity.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return remoteViews;
    }
	

}
