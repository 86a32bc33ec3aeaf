package com.brinera.daily.weather.forecast.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Precipitation;
import com.brinera.daily.weather.forecast.models.Pressure;
import com.brinera.daily.weather.forecast.models.WindSpeed;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.service.LockScreen;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stateless helpers, apart from loadingDialog, a static that holds at most one dialog.
 */
public class WeatherUtils {
    /**
     * encodeParam and decodeResponse must use the same flags, or proxy text will not round-trip.
     * These use '-' and '_' in place of '+' and '/', with no '=' padding or line breaks.
     */
    private static final int PROXY_CODING = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * Request code of the overlay permission screen; MainActivity.onActivityResult handles it.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 1102;

    /**
     * The app widget providers, by class name.
     */
    private static final String[] WIDGET_PROVIDERS = {
            "com.brinera.daily.weather.forecast.widgets.hourly.WidgetProvider_4x4",
            "com.brinera.daily.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x1",
            "com.brinera.daily.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x2",
            "com.brinera.daily.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x3",
            "com.brinera.daily.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x2",
            "com.brinera.daily.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x3",
            "com.brinera.daily.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x4"
    };

    private static MaterialDialog loadingDialog;

    /**
     * Encodes a proxy request's plain query as the proxy's "param" value: URL-safe Base64 of its UTF-8 bytes.
     */
    public static String encodeParam(String query) {
        // E.g. "a=1" becomes "YT0x".
        return Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8), PROXY_CODING);
    }

    /**
     * Decodes a proxy response body, URL-safe Base64 of UTF-8 text; null when the body is not in that form.
     */
    public static String decodeResponse(String response) {
        if (response == null) {
            return null;
        }
        try {
            // Bad Base64 throws IllegalArgumentException, which is turned into null below.
            return new String(Base64.decode(response.trim(), PROXY_CODING), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * Form encoding: a space becomes '+', not "%20". The raw-text fallback would run only without
     * UTF-8, which Java always provides.
     */
    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String formatTime(long millis, String pattern) {
        // Uses the device's time zone and locale, unlike formatDate and DateUtils, which take the
        // zone or offset.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getWindSpeedLabel(Context context, WindSpeed windSpeed) {
        switch (windSpeed) {
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                // Every unit not listed gets the miles label, matching formatWindSpeed, which
                // leaves such units in mph.
                return context.getString(R.string.distance_mi);
        }
    }

    public static String getPressureLabel(Context context, Pressure pressure) {
        switch (pressure) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                // Any other unit gets mbar, the unit the forecast arrives in.
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String getPrecipitationLabel(Context context, Precipitation precipitation) {
        // Only in counts as inches; every other value, null included, gets mm.
        return context.getString(precipitation == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }

    public static boolean isFahrenheit(Context context) {
        // Stored as text: "true" in any case means Fahrenheit, and anything else, including a
        // missing value, means Celsius.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static MaterialDialog createLoadingDialog(Context context) {
        // An indeterminate spinner that cannot be cancelled, so callers must dismiss it.
        return new MaterialDialog.Builder(context)
                .content(R.string.alert_loading_data)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * The wallpaper behind each widget preview.
     */
    public static int getPreviewBackground() {
        return R.drawable.bg_widget_preview;
    }

    public static boolean is12HourFormat(Context context) {
        // Stored as text: "true" in any case means 12 h, and anything else means 24 h.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    // Unit conversions. The forecast comes in US units: °F, mph, inches (per hour) and mbar.

    public static double fahrenheitToCelsius(double fahrenheit) {
        // E.g. 212 °F gives 100 °C; -40 is the same in both scales.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double mphToKmh(double mph) {
        // Exact: one mile is 1.609344 km.
        return mph * 1.609344;
    }

    public static double mphToMs(double mph) {
        // 1.609344 km/h divided by 3.6 gives 0.44704 m/s, exact.
        return mph * 0.44704;
    }

    public static double mphToKnot(double mph) {
        // One knot is one nautical mile (1852 m) per hour, so 10 mph ≈ 8.69 knots.
        return mph * 0.868976;
    }

    public static double mphToFts(double mph) {
        // 5280 ft per mile over 3600 s per hour: 10 mph ≈ 14.67 ft/s.
        return mph * 5280 / 3600;
    }

    public static double mbarToMmHg(double mbar) {
        // 1 mbar equals 1 hPa, so 1013.25 mbar ≈ 760 mmHg.
        return mbar * 0.750062;
    }

    public static double mbarToInHg(double mbar) {
        // E.g. 1013.25 mbar ≈ 29.92 inHg.
        return mbar * 0.0295300;
    }

    public static double inchToMm(double inch) {
        // Exact: one inch is 25.4 mm.
        return inch * 25.4;
    }

    /**
     * A wind speed given in mph, rounded, in the unit of the WIND_SPEED_UNIT setting, with its label.
     */
    public static String formatWindSpeed(Context context, double mph) {
        // Kmh is the default. valueOf throws IllegalArgumentException if the stored text names no
        // WindSpeed constant.
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        double speed;
        switch (unit) {
            case Kmh:
                speed = mphToKmh(mph);
                break;
            case Ms:
                speed = mphToMs(mph);
                break;
            case Knot:
                speed = mphToKnot(mph);
                break;
            case Fts:
                speed = mphToFts(mph);
                break;
            default:
                speed = mph;
                break;
        }
        // E.g. 10 mph in Kmh is 16.09, shown as "16" with the km label.
        return Math.round(speed) + " " + getWindSpeedLabel(context, unit);
    }

    /**
     * The weather icon for a forecast icon key (clear-day, rain, ...); the default icon for any other key.
     */
    public static int getWeatherIconResource(String icon) {
        // Null and unknown keys share the default icon.
        if (icon == null) {
            return R.drawable.ic_weather_default;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day;
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "rain":
                return R.drawable.ic_weather_rain;
            case "snow":
                return R.drawable.ic_weather_snow;
            case "sleet":
                return R.drawable.ic_weather_sleet;
            case "wind":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            case "cloudy":
                return R.drawable.ic_weather_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy_night;
            default:
                return R.drawable.ic_weather_default;
        }
    }

    /**
     * As getWeatherIconResource(icon), but a "Humid" summary shows the humidity icon.
     */
    public static int getWeatherIconResource(String summary, String icon) {
        // A case-sensitive substring match, so "Humid and Mostly Cloudy" matches but "humid" does
        // not.
        if (summary != null && summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        return getWeatherIconResource(icon);
    }

    /**
     * The full-screen background for a forecast icon key; the default background for any other key.
     */
    public static int getBackgroundResource(String icon) {
        if (icon == null) {
            return R.drawable.bg_weather_default;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.bg_weather_clear_day;
            case "clear-night":
                return R.drawable.bg_weather_clear_night;
            case "rain":
                return R.drawable.bg_weather_rain;
            case "snow":
                return R.drawable.bg_weather_snow;
            case "sleet":
                return R.drawable.bg_weather_sleet;
            case "wind":
                return R.drawable.bg_weather_wind;
            case "fog":
                return R.drawable.bg_weather_fog;
            case "cloudy":
                return R.drawable.bg_weather_cloudy;
            case "partly-cloudy-day":
                return R.drawable.bg_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_weather_partly_cloudy_night;
            default:
                return R.drawable.bg_weather_default;
        }
    }

    /**
     * Both arrays use the same eight-step order, new moon first, and are indexed by
     * moonPhaseIndex.
     */
    private static final int[] MOON_PHASE_ICONS = {
            R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent, R.drawable.ic_moon_first_quarter,
            R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full, R.drawable.ic_moon_waning_gibbous,
            R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent
    };

    private static final int[] MOON_PHASE_NAMES = {
            R.string.moon_new, R.string.moon_waxing_crescent, R.string.moon_first_quarter,
            R.string.moon_waxing_gibbous, R.string.moon_full, R.string.moon_waning_gibbous,
            R.string.moon_last_quarter, R.string.moon_waning_crescent
    };

    /**
     * The nearest of the 8 phases to a moon phase fraction (0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter).
     */
    private static int moonPhaseIndex(double phase) {
        // % 8 folds a phase near 1 back to new moon: 0.95 * 8 = 7.6 rounds to 8, which gives 0.
        // And 0.3 gives 2.4, which rounds to 2, first quarter.
        return (int) Math.round(phase * 8) % 8;
    }

    public static int getMoonPhaseIcon(double phase) {
        return MOON_PHASE_ICONS[moonPhaseIndex(phase)];
    }

    public static String getMoonPhaseName(double phase, Context context) {
        return context.getString(MOON_PHASE_NAMES[moonPhaseIndex(phase)]);
    }

    /**
     * The forecast's English summary in the app's language; a summary without a translation is shown as it is.
     */
    public static String getLocalizedSummary(String summary, Context context) {
        // Null gives an empty string, so callers can set the text without a check.
        if (summary == null) {
            return "";
        }
        int id;
        // Only exact, case-sensitive matches are translated; combined summaries fall to the
        // default.
        switch (summary) {
            case "Clear":
                id = R.string.summary_clear;
                break;
            case "Partly Cloudy":
                id = R.string.summary_partly_cloudy;
                break;
            case "Mostly Cloudy":
                id = R.string.summary_mostly_cloudy;
                break;
            case "Overcast":
                id = R.string.summary_overcast;
                break;
            case "Foggy":
                id = R.string.summary_foggy;
                break;
            case "Windy":
                id = R.string.summary_windy;
                break;
            case "Breezy":
                id = R.string.summary_breezy;
                break;
            case "Humid":
                id = R.string.summary_humid;
                break;
            case "Drizzle":
                id = R.string.summary_drizzle;
                break;
            case "Light Rain":
                id = R.string.summary_light_rain;
                break;
            case "Rain":
                id = R.string.summary_rain;
                break;
            case "Heavy Rain":
                id = R.string.summary_heavy_rain;
                break;
            case "Light Snow":
                id = R.string.summary_light_snow;
                break;
            case "Snow":
                id = R.string.summary_snow;
                break;
            case "Heavy Snow":
                id = R.string.summary_heavy_snow;
                break;
            case "Sleet":
                id = R.string.summary_sleet;
                break;
            default:
                return summary;
        }
        return context.getString(id);
    }

    /**
     * Clockwise from north in 45° steps, in the order the index math below expects.
     */
    private static final int[] WIND_DIRECTIONS = {
            R.string.wind_n, R.string.wind_ne, R.string.wind_e, R.string.wind_se,
            R.string.wind_s, R.string.wind_sw, R.string.wind_w, R.string.wind_nw
    };

    /**
     * The compass point (of 8) that a wind bearing in degrees comes from.
     */
    public static String getWindDirectionName(double bearing, Context context) {
        // Folds any bearing, negative ones included, into [0, 360): -90 becomes 270.
        double degrees = (bearing % 360 + 360) % 360;
        // Rounding gives each point ±22.5°. E.g. 350° / 45 rounds to 8, which % 8 wraps to N.
        return context.getString(WIND_DIRECTIONS[(int) Math.round(degrees / 45) % 8]);
    }

    /**
     * The level of a UV index: low, moderate, high, very high or extreme.
     */
    public static String getUvIndexLevel(Context context, double uvIndex) {
        int id;
        // Each bound starts the next band: below 3 low, 3 to below 6 moderate, 6 to below 8 high,
        // 8 to below 11 very high, 11 and up extreme.
        if (uvIndex < 3) {
            id = R.string.uv_low;
        } else if (uvIndex < 6) {
            id = R.string.uv_moderate;
        } else if (uvIndex < 8) {
            id = R.string.uv_high;
        } else if (uvIndex < 11) {
            id = R.string.uv_very_high;
        } else {
            id = R.string.uv_extreme;
        }
        return context.getString(id);
    }

    /**
     * A UV index with its level, as the detail views show it: "6 (High)".
     */
    public static String formatUvIndex(Context context, double uvIndex) {
        // The cast truncates, so 5.9 shows "5 (Moderate)", while the level uses the full value.
        return (int) uvIndex + " (" + getUvIndexLevel(context, uvIndex) + ")";
    }

    /**
     * Whether a precipitation type stands for no precipitation: none given, empty or "none".
     */
    public static boolean isPrecipTypeEmpty(Context context, String precipType) {
        // Null is checked first, so the later calls never see null.
        return precipType == null || precipType.trim().isEmpty() || precipType.equalsIgnoreCase("none");
    }

    public static String getPrecipTypeName(Context context, String precipType) {
        if (isPrecipTypeEmpty(context, precipType)) {
            return context.getString(R.string.precip_none);
        }
        // Locale.US lower-casing avoids locale-specific rules such as the Turkish dotless i.
        // Unknown types show their raw text.
        switch (precipType.toLowerCase(Locale.US)) {
            case "rain":
                return context.getString(R.string.precip_rain);
            case "snow":
                return context.getString(R.string.precip_snow);
            case "sleet":
                return context.getString(R.string.precip_sleet);
            default:
                return precipType;
        }
    }

    /**
     * Whether precipitation shows as rain: every type but snow does, no type included (as in the daily strip).
     */
    public static boolean isRain(Context context, String precipType) {
        // Null is not "snow", so a missing type counts as rain.
        return !"snow".equalsIgnoreCase(precipType);
    }

    /**
     * The small icon of a precipitation type: snow, sleet, or rain for any other type.
     */
    public static int getPrecipIcon(String precipType) {
        if ("snow".equalsIgnoreCase(precipType)) {
            return R.drawable.ic_precip_snow;
        }
        if ("sleet".equalsIgnoreCase(precipType)) {
            return R.drawable.ic_precip_sleet;
        }
        return R.drawable.ic_precip_rain;
    }

    /**
     * Formats a time in milliseconds in the time zone with the given id.
     */
    public static String formatDate(long millis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // TimeZone.getTimeZone returns GMT for an id it does not know, without raising an error.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(millis));
    }

    /**
     * Formats a time in milliseconds as a date in the user's date format, in the time zone with the given id.
     */
    public static String formatDate(long millis, String timeZoneId, Context context) {
        return formatDate(millis, timeZoneId, getDateFormat(context));
    }

    /**
     * The user's date pattern (setting DATE_FORMAT); the system's date pattern when none or "SYSTEM_DATE_FORMAT" is chosen.
     */
    public static String getDateFormat(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        // A stored pattern is returned as it is; it must be a valid SimpleDateFormat pattern.
        if (!pattern.isEmpty() && !pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            return pattern;
        }
        // The system setting may be unset, in which case the locale's medium date pattern is used.
        String system = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (system != null && !system.isEmpty()) {
            return system;
        }
        // The cast assumes the platform's medium format is a SimpleDateFormat, which is needed to
        // read its pattern.
        return ((SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(context)).toPattern();
    }

    /**
     * The clock pattern of the 12 h setting: "hh:mm a" or "HH:mm".
     */
    public static String getTimePattern(Context context) {
        // hh runs 01–12 and needs "a" for AM/PM; HH runs 00–23.
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    /**
     * A context whose resources and formats follow the default locale.
     */
    public static Context getLocalizedContext(Context context) {
        // Works on a copy, so the original context's configuration stays untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        return context.createConfigurationContext(configuration);
    }

    /**
     * Reads the forecast JSON; null when it is not a forecast.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // Only malformed JSON throws. Valid JSON of another shape yields an entity with empty
            // fields, and null input gives null.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Means connected to a network, not necessarily with internet access.
        return info != null && info.isConnected();
    }

    /**
     * Whether the app may draw over other apps (the lock screen and the news pop-up need it).
     */
    public static boolean canDrawOverlays(Context context) {
        // Before Android 6 the permission is granted at install, so it counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen that grants drawing over other apps; the answer comes back to the
     * activity's onActivityResult with REQUEST_OVERLAY_PERMISSION.
     */
    public static void requestOverlayPermission(Activity activity) {
        // Before Android 6 there is no such screen, so nothing starts and no result comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough; neither says whether a location fix exists.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void setKeyboardVisible(Activity activity, boolean visible) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token. With nothing focused, the decor view's
        // token is used.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        if (visible) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void loadImage(Context context, int drawableRes, ImageView imageView) {
        Glide.with(context).load(drawableRes).into(imageView);
    }

    /**
     * The text of an asset file (UTF-8); null when it cannot be read.
     */
    public static String readAssetText(Context context, String assetName) {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * Shows the loading dialog with the given message, in place of any loading dialog shown before.
     */
    public static void showLoadingDialog(Context context, String message) {
        // Only one loading dialog is tracked, so the old one is dismissed first and does not stay
        // on screen.
        dismissLoadingDialog();
        loadingDialog = createLoadingDialog(context);
        loadingDialog.setContent(message);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared even when the dialog is not showing, so the next call always builds a fresh
            // one.
            loadingDialog = null;
        }
    }

    /**
     * Whether a laid-out text view cuts its text short (its last line ends in an ellipsis).
     */
    public static boolean isTextTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        // A null layout means the view is not laid out yet; that reads as not truncated.
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    /**
     * Whether places are named by their full address rather than "region, country" (boolean
     * preference KEY_SHOW_FULL_ADDRESS, off by default).
     */
    public static boolean isShowFullAddress(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_SHOW_FULL_ADDRESS", context);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android 8 on, getRunningServices reports only the caller's own services, which
        // covers this app's own.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a task of the given package is open.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android 5 on, getRunningTasks returns only the caller's own tasks and possibly the
        // home screen.
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the lock-screen overlay: stopping its service takes its window away.
     */
    public static void dismissLockScreen(Context context) {
        // Stopping a service that is not running does no harm; stopService just returns false.
        context.stopService(new Intent(context, LockScreen.class));
    }

    /**
     * Sizes a dialog's content to a percentage of the screen width and gives it a background colour.
     */
    public static void setupDialogLayout(Context context, View view, int widthPercent, int color) {
        // The view must already have layout params, or params is null here.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Integer math, with the multiplication done first: 1080 px at 90 gives 972 px.
        params.width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        view.setLayoutParams(params);
        view.setBackgroundColor(color);
    }

    /**
     * Redraws every placed widget from the stored weather and settings: an update broadcast to each provider.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (String provider : WIDGET_PROVIDERS) {
            ComponentName component = new ComponentName(context, provider);
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(component);
            // The explicit component and ids make each provider update only its own widgets. An
            // empty id array is still sent.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(component));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Makes a widget's hourly and daily lists read their rows again.
     */
    public static void notifyWidgetChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        // Both list ids are notified for any widget id passed in.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    /**
     * Whether fetching weather for widgets is worth it: some widget of the app is placed.
     */
    public static boolean hasPlacedWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (String provider : WIDGET_PROVIDERS) {
            // Returns at the first provider that has a placed widget.
            if (manager.getAppWidgetIds(new ComponentName(context, provider)).length > 0) {
                return true;
            }
        }
        return false;
    }
}
