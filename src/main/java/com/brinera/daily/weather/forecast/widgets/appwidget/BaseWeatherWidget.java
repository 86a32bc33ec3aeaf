/*
 * Base provider for the home-screen weather widgets. When a widget is resized it stores the new
 * maximum height under a key for its row count, and later layout checks compare that stored height
 * against fixed thresholds. onUpdate refreshes the unit fields and the address count, then asks
 * the subclass to draw each widget id. Buttons use intents from buildPendingIntent, which
 * broadcast back to the concrete provider; onReceive reads the action extra and handles address
 * paging, manual refresh, and next-page requests for the hourly and daily lists. Subclasses supply
 * the row count, the widget class and the drawing methods.
 */
package com.brinera.daily.weather.forecast.widgets.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.util.DateUtils;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.WindSpeed;
import com.brinera.daily.weather.forecast.service.WidgetService;
import com.brinera.daily.weather.forecast.widgets.WidgetAddressHelper;
import com.brinera.daily.weather.forecast.widgets.WidgetStore;
import com.brinera.daily.weather.forecast.widgets.transparent.WidgetTransparentDailyService;
import com.brinera.daily.weather.forecast.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

public abstract class BaseWeatherWidget extends AppWidgetProvider {
    /**
     * Created on first use in onReceive and kept for later broadcasts to this provider instance.
     */
    protected WidgetAddressHelper addressHelper;

    /**
     * Set to "F" or "C" by loadUnits at the start of every onUpdate; the default holds only until
     * then.
     */
    protected String temperatureUnit = "C";
    protected String timeFormat = "12h";
    /**
     * Set from the size of the saved address list on each onUpdate, before any widget is drawn.
     */
    protected int addressCount = 0;

    public abstract Class getWidgetClass();
    public abstract void updateWidget(Context context,int appWidgetId);
    public abstract void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                final int appWidgetId) ;

    /**
     * Chooses which preference key and thresholds the height methods use; a value outside 1 to 4
     * stores nothing and makes every height check return false.
     */
    public abstract int getRowCount();
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Both options are in dp; the width is only logged.
        int width = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int height = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // The height is stored per row count, not per widget id, and the large-resolution flag is
        // one shared value, so the last widget resized sets it for all. For example, a two-row
        // widget resized to 230 dp stores 230 and sets the flag true because 230 >= 224.
        if(getRowCount()==1){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", height);
            if(height>=100){
                WidgetStore.setLargeResolution(context, true);
            }else {
                WidgetStore.setLargeResolution(context, false);
            }
        } else if(getRowCount()==2){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", height);
            if(height>=224){
                WidgetStore.setLargeResolution(context, true);
            }else {
                WidgetStore.setLargeResolution(context, false);
            }
        } else  if(getRowCount()==3){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", height);
            if(height>=345){
                WidgetStore.setLargeResolution(context, true);
            }else {
                WidgetStore.setLargeResolution(context, false);
            }
        } else  if(getRowCount()==4){
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", height);
            if(height>=468){
                WidgetStore.setLargeResolution(context, true);
            }else {
                WidgetStore.setLargeResolution(context, false);
            }
        }

        // All widgets are redrawn because the stored height and the flag are shared across them.
        WeatherUtils.updateAllWidgets(context);
        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + width);
        DebugLog.loge("maxHeight: " + height);
        DebugLog.loge("---------------");
    }

    // One- and two-row widgets on this device model always count as tall
    protected boolean isWidgetTall(Context widgetContext) {
        String model = android.os.Build.MODEL;
        if(getRowCount()==1){
            // Until a resize event stores a height, the default of 1 fails every threshold, so
            // only the model check can make this true.
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_ONE_ROW",1)>=89 || model.startsWith("SM-G950F"));
        }else if(getRowCount()==2){
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_TWO_ROW",1)>=198 || model.startsWith("SM-G950F"));
        }
        else if(getRowCount()==3){
            // The tall thresholds (89, 198, 308, 417) sit below the medium ones, so a widget can
            // be tall without being medium height.
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_THREE_ROW",1)>=308);
        }else if(getRowCount()==4){
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_FOUR_ROW",1)>=417);
        }
        return false;
    }
    /**
     * Uses the same thresholds as the large-resolution flag in onAppWidgetOptionsChanged, so for a
     * given stored height the two agree.
     */
    protected boolean isMediumHeight(Context widgetContext) {
        if(getRowCount()==1){
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_ONE_ROW",1)>=100);
        }else if(getRowCount()==2){
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_TWO_ROW",1)>=224);
        }
        else if(getRowCount()==3){
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_THREE_ROW",1)>=345);
        }else if(getRowCount()==4){
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_FOUR_ROW",1)>=468);
        }
        return false;
    }

    /**
     * Highest of the three tiers. A one-row widget stored at 110 dp is tall (>= 89) and medium (>=
     * 100) but not large, because 110 < 125.
     */
    protected boolean isLargeHeight(Context widgetContext) {
        if(getRowCount()==1){
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_ONE_ROW",1)>=125);
        }else if(getRowCount()==2){
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_TWO_ROW",1)>=270);
        }
        else if(getRowCount()==3){
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_THREE_ROW",1)>=415);
        }else if(getRowCount()==4){
            return (SharedPreference.getInt(widgetContext, "APPWIDGET_MAX_HEIGHT_FOUR_ROW",1)>=560);
        }
        return false;
    }
    protected String formatDayHeader(Context context, String timeZoneId) {
        StringBuilder sb = new StringBuilder();

        // The weekday comes from formatTime without the time zone argument, while the date uses
        // timeZoneId.
        String day = WeatherUtils.formatTime(System.currentTimeMillis(), "EEE");
        String date = WeatherUtils.formatDate(System.currentTimeMillis(), timeZoneId, context);

        // Avoids repeating the weekday: a date that already begins with "Mon" is used as it is,
        // and any other date gets "Mon, " in front.
        if (!date.startsWith(day)) {
            sb.append(day).append(", ");
        }

        sb.append(date);

        return sb.toString().trim();
    }

    /**
     * The speed is taken to be in mph, because each branch converts from mph. The unit preference
     * defaults to Kmh, and a stored value that matches no known unit falls to the last branch,
     * which shows the raw mph figure.
     */
    protected String formatWindSpeed(Context context, double speed) {
        StringBuilder sb = new StringBuilder();
        if(SharedPreference.getString(context, "WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())){
            // Math.round gives a whole number, so a converted 16.09 is shown as 16 followed by the
            // unit string.
            sb.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(speed))));
            sb.append(" ").append(context.getString(R.string.distance_km));
        }else if(SharedPreference.getString(context, "WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())){
            sb.append(String.valueOf(Math.round(WeatherUtils.mphToMs(speed))));
            sb.append(" ").append(context.getString(R.string.distance_ms));
        }else if(SharedPreference.getString(context, "WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())){
            sb.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(speed))));
            sb.append(" ").append(context.getString(R.string.distance_knot));
        }else if(SharedPreference.getString(context, "WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())){
            sb.append(String.valueOf(Math.round(WeatherUtils.mphToFts(speed))));
            sb.append(" ").append(context.getString(R.string.distance_fts));
        }else {
            sb.append(String.valueOf(Math.round(speed)));
            sb.append(" ").append(context.getString(R.string.distance_mi));
        }

        return sb.toString().trim();
    }

    /**
     * The summary check is case-sensitive, so a lowercase "humid" keeps the icon resolved from the
     * icon code.
     */
    protected int getWeatherIcon(String summary, String icon) {
        int resource = WeatherUtils.getWeatherIconResource(icon);
        // When the summary text contains "Humid", the humidity drawable always replaces the
        // resolved icon.
        if (summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        return resource;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Refreshed before the loop so that every updateAppWidget call in this batch sees the
        // current count and units.
        addressCount = ApplicationModules.getAddressList(context).size();
        loadUnits(context);

        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);

            // Each widget is caught on its own, so one failing update does not stop the rest.
            try {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the standard widget broadcasts still reach onUpdate and
        // onAppWidgetOptionsChanged.
        super.onReceive(context, intent);


        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        String action = "";
        // Stays -1 when the broadcast carries no widget id; the handlers below are still called
        // with that value.
        int appWidgetId = -1;

        if (extras.containsKey("com.brinera.daily.weather.forecastWIDGET_ACTION")) {
            action = String.valueOf(extras.getString("com.brinera.daily.weather.forecastWIDGET_ACTION", ""));
        }

        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        // Broadcasts without this provider's action extra, such as the system's update broadcasts,
        // stop here after super has handled them.
        if (action.isEmpty()) {
            return;
        }

        DebugLog.loge("[" + appWidgetId + "]: "  + action);

        if (addressHelper == null) {
            addressHelper = new WidgetAddressHelper();
        }

        // The action checks are separate ifs, but the action strings differ, so at most one branch
        // runs. The hourly and daily action strings contain a dot before WIDGET and the others do
        // not, so the strings passed to buildPendingIntent must match these exactly.
        if (action.equals("com.brinera.daily.weather.forecastWIDGET_NEXT")) {
            addressHelper.showNextAddress(context, appWidgetId, getWidgetClass());
        }

        if (action.equals("com.brinera.daily.weather.forecastWIDGET_PREVIOUS")) {
            addressHelper.showPreviousAddress(context, appWidgetId, getWidgetClass());
        }

        if (action.equals("com.brinera.daily.weather.forecastWIDGET_REFRESH")) {
            if(!UtilsLib.isNetworkConnect(context)){
                UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                return;
            }
            // The id is either "CURRENT_ADDRESS" or a formatted address string, the two forms
            // findAddress resolves.
            String addressId = WidgetStore.getWidgetAddressId(context, appWidgetId);

            // A manual refresh takes the address off the failed set, so widgets fetch it on their
            // own again.
            if (WidgetStore.failedAddressIds.contains(addressId)) {
                WidgetStore.failedAddressIds.remove(addressId);
            }
            DebugLog.loge("address_id: " + addressId);

            Address address = findAddress(context, addressId);

            if (address == null) {
                return;
            }
            if (!UtilsLib.isNetworkConnect(context)) {
                return;
            }

            // The widget is marked as refreshing before the service starts and before it is
            // redrawn, so the redraw can show the refreshing state.
            WidgetStore.setRefreshing(appWidgetId, addressId);
            startWeatherRefresh(context, address);
            updateWidget(context,appWidgetId);

        }

        if (action.equals("com.brinera.daily.weather.forecast.WIDGET_HOURLY_NEXT")) {
            // The id is stored as a string. The notify call then makes the list reload its data
            // and pick up the next-page request.
            WidgetStore.hourlyNextPageWidgetIds.add(String.valueOf(appWidgetId));
            WeatherUtils.notifyWidgetChanged(context, appWidgetId);
        }

        if (action.equals("com.brinera.daily.weather.forecast.WIDGET_DAILY_NEXT")) {
            // This follows the same pattern as the hourly action but uses the daily list's set.
            WidgetStore.dailyNextPageWidgetIds.add(String.valueOf(appWidgetId));
            WeatherUtils.notifyWidgetChanged(context, appWidgetId);
        }
    }



    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void setupRemoteAdapters(Context context, RemoteViews views, int appWidgetId) {
          Intent daily = new Intent(context, getDailyServiceClass());
        daily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Turning the intent into its own data URI makes the intents for different widget ids
        // unequal. Intent equality ignores extras, so without this the list service could reuse
        // one widget's factory for another.
        daily.setData(Uri.parse(daily.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, daily);
        // The empty view is shown whenever the adapter reports no rows.
        views.setEmptyView(R.id.widget_daily_list, R.id.tv_widget_daily_empty);

        Intent hourlyService = new Intent(context, WidgetHourlyService.class);
        hourlyService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyService.setData(Uri.parse(hourlyService.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hourlyService);
        views.setEmptyView(R.id.widget_hourly_list, R.id.tv_widget_hourly_empty);
    }

    /**
     * The service whose factory fills the daily list: the transparent widgets' one by default.
     */
    protected Class getDailyServiceClass() {
        return WidgetTransparentDailyService.class;
    }

    protected void loadUnits(Context context) {
        // Both units are read again on each call, so a settings change shows up on the next
        // onUpdate.
        if (WeatherUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    protected PendingIntent buildPendingIntent(Context context, int appWidgetId, String action){
        // Targets the concrete subclass, so its own onReceive handles the click.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.brinera.daily.weather.forecastWIDGET_ACTION", action);
        // Every PendingIntent uses request code 0, so the action is made unique per widget and
        // button. Otherwise FLAG_UPDATE_CURRENT would match one shared intent and overwrite its
        // extras. For example, NEXT on widget 42 gets the action "...WIDGET_NEXT42", and onReceive
        // reads the plain action from the extra.
        intent.setAction(action + appWidgetId);

        return PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void startWeatherRefresh(Context context, Address address) {
        try {
            Intent updaterIntent = new Intent(context, WidgetService.class);
            updaterIntent.putExtra("com.brinera.daily.weather.forecastWIDGET_REFRESH", "com.brinera.daily.weather.forecastWIDGET_REFRESH");
            // The service finds the address by this id rather than by the Address object.
            updaterIntent.putExtra("ADDRESS_ID", ApplicationModules.getAddressId(address));

            WidgetService.startRefresh(context, updaterIntent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * "CURRENT_ADDRESS" in any letter case returns the current address. Otherwise the first saved
     * address whose formatted address matches, ignoring case, is returned. Entries that throw are
     * skipped, and a null id or any other failure returns null.
     */
    protected Address findAddress(Context context, String addressId) {
        try{
            List<Address> addressList = ApplicationModules.getAddressList(context);
            if(addressId.equalsIgnoreCase("CURRENT_ADDRESS")){
                return ApplicationModules.getCurrentAddress(context);
            }
            for (int i = 0; i < addressList.size(); i++) {
                try{
                    if (addressList.get(i).getFormatted_address().equalsIgnoreCase(addressId)) {
                        return addressList.get(i);
                    }
                }catch (Exception e){
                }
            }
        }catch (Exception e){
            DebugLog.loge(e);
        }
        return null;
    }
}
