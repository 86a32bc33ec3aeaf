package com.brinera.daily.weather.forecast.util;

import android.content.Context;
import android.util.Base64;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Precipitation;
import com.brinera.daily.weather.forecast.models.Pressure;
import com.brinera.daily.weather.forecast.models.WindSpeed;
import com.utility.DebugLog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherUtils {
    private static final int PROXY_CODING = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * Encodes a proxy request's plain query as the proxy's "param" value: URL-safe Base64 of its UTF-8 bytes.
     */
    public static String encodeParam(String query) {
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
            return new String(Base64.decode(response.trim(), PROXY_CODING), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            DebugLog.loge(e);
            return null;
        }
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String formatTime(long millis, String pattern) {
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
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String getPrecipitationLabel(Context context, Precipitation precipitation) {
        return context.getString(precipitation == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }

    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static MaterialDialog createLoadingDialog(Context context) {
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
}
