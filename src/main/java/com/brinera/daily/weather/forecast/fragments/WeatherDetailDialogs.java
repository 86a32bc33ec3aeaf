/*
 * Builds and shows three pop-up weather detail dialogs: current conditions with today's range,
 * extra current readings with today's sun and moon data, and a single forecast day or hour. Each
 * method inflates its own layout on its first call and keeps the root and child widgets in fields.
 * On every call it fills those widgets from the model objects, wraps the view in a new Dialog
 * sized full-width and centered, and points the close icon at that dialog. Fahrenheit, mph, inch
 * and mbar values are converted for display according to stored unit preferences. isFahrenheit and
 * is12HourFormat read the temperature and clock settings.
 */
package com.brinera.daily.weather.forecast.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.Precipitation;
import com.brinera.daily.weather.forecast.models.Pressure;
import com.brinera.daily.weather.forecast.models.WindSpeed;
import com.brinera.daily.weather.forecast.models.weather.Currently;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.util.DateUtils;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * Each instance holds one cached view tree per dialog kind, kept for the instance's lifetime; a
 * new instance inflates fresh layouts. All methods touch views, so they must run on the Android UI
 * thread.
 */
public class WeatherDetailDialogs {

    /**
     * Root of the current-conditions layout. It is null until the first showCurrentlyDialog call
     * inflates it, and later calls reuse it and the widget fields below.
     */
    private View currentlyView;
    private TextView currentlyDate;
    private TextView currentlyHour;
    private TextView currentlyTemperature;
    private TextView currentlyTempUnit;
    private TextView currentlyMaxTemp;
    private TextView currentlyMinTemp;
    private TextView currentlyWind;
    private TextView currentlyRainChance;
    private TextView currentlySummary;
    private ImageView currentlySummaryIcon;
    private ImageView currentlyCloseButton;
    private View currentlyContainer;

    /**
     * Fills the current-conditions dialog: temperature, summary, icon, rain chance, wind, date and
     * hour come from currently, and the day's min and max from currentlyDay. Times are formatted
     * at timeZoneOffset. Any exception is caught and printed, for example a null model or summary.
     * If it is thrown before dialog.show(), no dialog appears.
     */
    public void showCurrentlyDialog(final Context context, Currently currently, int timeZoneOffset, DataDay currentlyDay) {
        // The lookups run once, and later calls reuse the same widgets. So every widget filled
        // here must be set on each call, or it keeps the previous call's value.
        if (currentlyView == null) {
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            currentlyDate = (TextView) currentlyView.findViewById(R.id.tvDate);
            currentlyHour = (TextView) currentlyView.findViewById(R.id.tvHour);
            currentlyTemperature = (TextView) currentlyView.findViewById(R.id.tvTemperature);
            currentlyTempUnit = (TextView) currentlyView.findViewById(R.id.tvTypeTemperature);
            currentlyMaxTemp = (TextView) currentlyView.findViewById(R.id.tvMaxTemperature);
            currentlyMinTemp = (TextView) currentlyView.findViewById(R.id.tvMinTemperature);
            currentlyRainChance = (TextView) currentlyView.findViewById(R.id.tv_rain_probability);
            currentlyWind = (TextView) currentlyView.findViewById(R.id.tvWind);
            currentlySummary = (TextView) currentlyView.findViewById(R.id.tvSummary);
            currentlySummaryIcon = (ImageView) currentlyView.findViewById(R.id.iv_summary);
            currentlyCloseButton = (ImageView) currentlyView.findViewById(R.id.iv_close_dialog);
            currentlyContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }
        try {
            // A view can have only one parent, and the cached view may still sit in the previous
            // dialog's content frame. Removing it lets setContentView attach it to the new dialog;
            // otherwise Android throws an IllegalStateException for a child that already has a
            // parent.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
            // The icon comes from the icon code. A summary containing "Humid" switches to the
            // humidity drawable, for example "Humid and Overcast"; the check is case-sensitive, so
            // "humid" does not match. A null summary throws here and is handled by the outer
            // catch.
            int iconId = WeatherUtils.getWeatherIconResource(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }
            currentlySummaryIcon.setImageResource(iconId);
            // The stored time is scaled by 1000L to milliseconds and shown at the location's
            // offset: an abbreviated weekday, a dot, then month/day/year.
            currentlyDate.setText(DateUtils.formatWithPattern(currently.getTime() * 1000L, timeZoneOffset,
                    "EEE.MM/dd/yyyy"));
            // This hour line is fixed at 24-hour "HH:mm" and does not consult is12HourFormat,
            // unlike the other dialogs.
            currentlyHour.setText(DateUtils.formatWithPattern(currently.getTime() * 1000L, timeZoneOffset, "HH:mm"));
            currentlySummary.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), context));
            // Raw temperatures are Fahrenheit. They are shown as they are when the preference is
            // set, and converted with fahrenheitToCelsius otherwise. Math.round gives the nearest whole
            // degree, so 71.6 shows as 72.
            if (isFahrenheit(context)) {
                currentlyTemperature.setText("" + Math.round(currently.getTemperature()));
                currentlyMinTemp.setText("" + Math.round(currentlyDay.getTemperatureMin()));
                currentlyMaxTemp.setText("" + Math.round(currentlyDay.getTemperatureMax()));
                // The unit label is set on every call because the cached view may still show the
                // other unit from an earlier call.
                currentlyTempUnit.setText("F");
            } else {
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                        & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    currentlyTemperature.setText(""
                            + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    currentlyTemperature.setText(""
                            + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }
                currentlyMinTemp.setText(""
                        + Math.round(WeatherUtils.fahrenheitToCelsius(currentlyDay
                        .getTemperatureMin())));
                currentlyMaxTemp.setText(""
                        + Math.round(WeatherUtils.fahrenheitToCelsius(currentlyDay
                        .getTemperatureMax())));
                currentlyTempUnit.setText("C");
            }
            // Here the precipitation type name in parentheses is added even when the type is
            // empty. The extra-detail dialog and the day entry check isPrecipTypeEmpty first.
            StringBuilder precipitation = new StringBuilder();
            String precipType = currently.getPrecipType();
            precipitation
                    .append("(")
                    .append(WeatherUtils.getPrecipTypeName(context, precipType))
                    .append(")");
            try {
                String precipProbability;
                // Probability arrives as a string fraction. A null value counts as 0, and text
                // that cannot be parsed appends " 0" instead. The percent is rounded, so "0.379"
                // gives 38.
                if (currently.getPrecipProbability() == null) {
                    precipProbability = "0";
                } else {
                    precipProbability = currently.getPrecipProbability();
                }
                precipitation
                        .append(" ")
                        .append(Math.round(Float.parseFloat(precipProbability) * 100));
            } catch (NumberFormatException er) {
                precipitation.append(" 0");
            }
            // The result is the type in parentheses, a space, the rounded percent and "%". trim
            // drops any edge spaces, such as one left when the parenthesised name is absent.
            currentlyRainChance.setText(precipitation.append("%").toString().trim());
            //current wind speed
            StringBuilder currentlyWindSpeed = new StringBuilder();

            // The wind preference defaults to km/h when unset, and each branch reads it again with
            // that same default. Speed is converted from mph and rounded to a whole number. A
            // stored value matching none of the four names shows the raw mph value with the
            // distance_mi label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                currentlyWindSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
                currentlyWindSpeed.append(" ").append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                currentlyWindSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))));
                currentlyWindSpeed.append(" ").append(context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                currentlyWindSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(currently.getWindSpeed()))));
                currentlyWindSpeed.append(" ").append(context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                currentlyWindSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToFts(currently.getWindSpeed()))));
                currentlyWindSpeed.append(" ").append(context.getString(R.string.distance_fts));
            } else {
                currentlyWindSpeed.append(String.valueOf(Math.round(currently.getWindSpeed())));
                currentlyWindSpeed.append(" ").append(context.getString(R.string.distance_mi));
            }
            // The final text is the speed and its unit, a space, then the direction name derived
            // from the wind bearing.
            currentlyWind.setText(currentlyWindSpeed + " " + WeatherUtils.getWindDirectionName(currently.getWindBearing(), context));
            // A new Dialog is built around the cached view on every call, so each call's dialog is
            // a separate object sharing the same widgets.
            final Dialog dialog = new Dialog(context);
            // The feature request must come before setContentView, because Android refuses window
            // features once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // The attributes are changed after show(). The current window attributes are copied so
            // other settings survive; then width becomes the full screen width, height wraps the
            // content and the window is centered.
            android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);

            // setOnClickListener replaces the previous listener, so the shared close icon
            // dismisses the dialog from the latest call. A failing dismiss is only logged.
            currentlyCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });

        } catch (Exception e) {
            // Failures in any step above end here with a printed stack trace, and the remaining
            // steps are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Cached widgets of the extra-detail layout. Like the current-conditions fields, they stay
     * null until the first showWeatherDetailDialog call fills them.
     */
    private TextView weatherHumidity;
    private TextView weatherRainChance;
    private TextView weatherPrecipitation;
    private TextView weatherApparentTemp;
    private TextView weatherSunrise;
    private TextView weatherDewPoint;
    private TextView weatherCloudCover;
    private TextView weatherUvIndex;
    private TextView weatherPressure;
    private TextView weatherSunset;
    private TextView weatherMoonPhase;
    private ImageView weatherIcon;
    private ImageView weatherMoonIcon;
    private ImageView weatherCloseButton;
    private View weatherDetailView;

    /**
     * Shows extra current readings from currently: cloud cover, humidity, dew point, feels-like
     * temperature, precipitation amount, pressure, UV index and rain chance. Sunrise, sunset and
     * moon phase come from the first day in weatherEntity's daily list. Exceptions inside the try
     * are logged with DebugLog. So a missing or empty daily list, or an unparseable moon phase,
     * leaves the dialog unshown.
     */
    public void showWeatherDetailDialog(final Context context, WeatherEntity weatherEntity, Currently currently, int timeZoneOffset) {
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            weatherHumidity = (TextView) weatherDetailView.findViewById(R.id.tvHumidity);
            weatherRainChance = (TextView) weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            weatherPrecipitation = (TextView) weatherDetailView.findViewById(R.id.tvPrecipitation);
            weatherApparentTemp = (TextView) weatherDetailView.findViewById(R.id.tvWillHome);
            weatherSunrise = (TextView) weatherDetailView.findViewById(R.id.tvSunrise);
            weatherDewPoint = (TextView) weatherDetailView.findViewById(R.id.tvDewPoint);
            weatherCloudCover = (TextView) weatherDetailView.findViewById(R.id.tvCloudCover);
            weatherUvIndex = (TextView) weatherDetailView.findViewById(R.id.tv_uv_index);
            weatherPressure = (TextView) weatherDetailView.findViewById(R.id.tvPressure);
            weatherSunset = (TextView) weatherDetailView.findViewById(R.id.tvSunset);
            weatherMoonPhase = (TextView) weatherDetailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = (ImageView) weatherDetailView.findViewById(R.id.ivWeatherHome);
            weatherMoonIcon = (ImageView) weatherDetailView.findViewById(R.id.iv_moon_phases);
            weatherCloseButton = (ImageView) weatherDetailView.findViewById(R.id.iv_close_dialog);
        }
        try {
            // Detaches the cached view from the previous call's dialog before it is reused, for
            // the same reason as in the current-conditions dialog.
            if (weatherDetailView.getParent() != null) {
                ((ViewGroup) weatherDetailView.getParent()).removeAllViews();
            }
            int iconId = WeatherUtils.getWeatherIconResource(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }
            // Cloud cover and humidity arrive as fractions and are multiplied by 100 and rounded,
            // so 0.456 shows as "46%". There is no space before the sign here.
            weatherCloudCover.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + "%");
            weatherIcon.setImageResource(iconId);
            weatherHumidity.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");
            // Dew point and feels-like follow the same Fahrenheit-or-Celsius rule as the first
            // dialog's temperatures. No unit text is set for them in this method.
            if (isFahrenheit(context)) {
                weatherDewPoint.setText(String.valueOf(Math.round(currently.getDewPoint())));
                weatherApparentTemp.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                weatherDewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                weatherApparentTemp.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }
            // Allows up to six fraction digits and drops trailing zeros, so 0.1 prints "0.1" and
            // 2.0 prints "2". DecimalFormat uses the default locale's decimal separator, so some
            // locales show "0,1".
            DecimalFormat df = new DecimalFormat("#0.######");

            // Precipitation defaults to mm, converted from inches. Any other stored value shows
            // the raw inch figure with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                weatherPrecipitation.setText(String.valueOf(df.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                weatherPrecipitation.setText(df.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // Pressure defaults to mbar. Both hPa and mbar show the raw value rounded, and only
            // the unit label differs. mmHg and inHg are converted first; inHg keeps two decimals.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                weatherPressure.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(currently.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                weatherPressure.setText(String.valueOf(new DecimalFormat("#0.00").format(WeatherUtils.mbarToInHg(currently.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                weatherPressure.setText(String.valueOf(Math.round(currently.getPressure()) + " " + context.getString(R.string.unit_hPa)));
            } else {
                weatherPressure.setText(String.valueOf(Math.round(currently.getPressure()) + " " + context.getString(R.string.unit_mbar)));
            }

            // The UV number is cast to int, which truncates, so 6.8 shows "6". getUvIndexLevel
            // still receives the unrounded 6.8, and its level name follows in parentheses.
            StringBuilder uvDescription = new StringBuilder();
            uvDescription.append((int) currently.getUvIndex()).append(" ");
            uvDescription.append("(")
                    .append(WeatherUtils.getUvIndexLevel(context, currently.getUvIndex()))
                    .append(")");
            weatherUvIndex.setText(uvDescription.toString());

            StringBuilder precipitation = new StringBuilder();
            String precipType = currently.getPrecipType();
            // The type in parentheses is added only when isPrecipTypeEmpty reports it is not
            // empty. Otherwise the text starts with a space that the trim below removes, so " 38%"
            // becomes "38%".
            if (!WeatherUtils.isPrecipTypeEmpty(context, precipType)) {
                precipitation.append("(").append(WeatherUtils.getPrecipTypeName(context, precipType)).append(")");

            }
            try {
                String precipProbability;
                if (currently.getPrecipProbability() == null) {
                    precipProbability = "0";
                } else {
                    precipProbability = currently.getPrecipProbability();
                }
                precipitation
                        .append(" ")
                        .append(Math.round(Float.parseFloat(precipProbability) * 100));
            } catch (NumberFormatException er) {
                precipitation.append(" 0");
            }
            weatherRainChance.setText(precipitation.append("%").toString().trim());

            // Sunrise and sunset come from the first daily entry and follow the clock preference:
            // "HH:mm" for 24-hour, or "hh:mm a" for 12-hour with an AM/PM marker.
            if (!is12HourFormat(context)) {
                weatherSunrise.setText(DateUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset,
                        "HH:mm"));
                weatherSunset.setText(DateUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset,
                        "HH:mm"));
            } else {
                weatherSunrise.setText(DateUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset,
                        "hh:mm a"));
                weatherSunset.setText(DateUtils.formatWithPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset,
                        "hh:mm a"));
            }

            // The moon phase is stored as text and parsed as a double, both for its name and for
            // its icon. A null value throws NullPointerException and non-numeric text throws
            // NumberFormatException. Either happens before the dialog is created and lands in the
            // catch below.
            weatherMoonPhase.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            weatherMoonIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Dialog setup matches the first dialog: the title feature is requested before the
            // content is set, the dialog is shown, then it is resized to full width and centered.
            final Dialog weatherDetailDialog = new Dialog(context);
            weatherDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            weatherDetailDialog.setContentView(weatherDetailView);
            weatherDetailDialog.show();
            android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
            layoutParams.copyFrom(weatherDetailDialog.getWindow().getAttributes());
            layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            weatherDetailDialog.getWindow().setAttributes(layoutParams);

            // Re-registered on each call so the cached close icon dismisses this call's dialog
            // rather than an earlier one.
            weatherCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        weatherDetailDialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Cached widgets for the day-or-hour layout. They are package-private, unlike the other
     * fields, and stay null until showDetailItemDialog first inflates itemView.
     */
    TextView itemSummary;
    TextView itemTime;
    TextView itemDate;
    TextView itemHumidity;
    TextView itemRainChance;
    TextView itemPrecipitation;
    TextView itemWind;
    TextView itemApparentTemp;
    TextView itemDewPoint;
    TextView itemCloudCover;
    TextView itemPressure;
    ImageView itemIcon;
    TextView itemTemperature;
    TextView itemMinTemp;
    TextView itemMaxTemp;
    TextView itemWindDirection;
    TextView itemDay;
    TextView itemTempUnit;
    LinearLayout itemTempLayout;
    LinearLayout itemMinMaxLayout;
    TextView itemOzone;
    TextView itemUvIndex;
    TextView itemSunrise;
    TextView itemSunset;
    TextView itemMoonPhase;
    View itemCloseButton;
    /**
     * Root of the day-or-hour layout, shared by day and hour calls alike.
     */
    private View itemView;

    /**
     * Shows one forecast entry, using dataDay when it is non-null and otherwise dataHour. If both
     * are null, no text changes: the widgets keep the previous call's values, or the layout's own
     * on the first call, and the icon falls back to ic_cloudy_max. timeZone is read only for a
     * day's date line and moonPhase only for an hour. There is no try block, so exceptions reach
     * the caller before any dialog is shown.
     */
    public void showDetailItemDialog(Context context, DataDay dataDay, DataHour dataHour, int timeZoneOffset,
                                     String timeZone, String moonPhase) {
        // The widget lookups run once. The visibility switches below matter because day and hour
        // calls fill the same widgets.
        if (itemView == null) {
            itemView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_weather_detail_item, null);

            itemSummary = (TextView) itemView
                    .findViewById(R.id.tv_summary_item);
            itemTime = (TextView) itemView.findViewById(R.id.tvTimeHour);
            itemDate = (TextView) itemView.findViewById(R.id.tvDateHourly);
            itemHumidity = (TextView) itemView.findViewById(R.id.tvHumidity);
            itemRainChance = (TextView) itemView
                    .findViewById(R.id.tv_chance_of_rain);
            itemPrecipitation = (TextView) itemView
                    .findViewById(R.id.tvPrecipitation);
            itemWind = (TextView) itemView.findViewById(R.id.tvWidSpeed);
            itemApparentTemp = (TextView) itemView.findViewById(R.id.tvWillChill);
            itemDewPoint = (TextView) itemView
                    .findViewById(R.id.tvDewPoint);
            itemCloudCover = (TextView) itemView
                    .findViewById(R.id.tvCloudCover);
            itemPressure = (TextView) itemView.findViewById(R.id.tvPressure);
            itemIcon = (ImageView) itemView.findViewById(R.id.ivWeather);
            itemTemperature = (TextView) itemView
                    .findViewById(R.id.tvTemperature);
            itemMinTemp = (TextView) itemView
                    .findViewById(R.id.tvMinTemperature);
            itemMaxTemp = (TextView) itemView
                    .findViewById(R.id.tvMaxTemperature);
            itemWindDirection = (TextView) itemView
                    .findViewById(R.id.tvWindDrect);
            itemDay = (TextView) itemView.findViewById(R.id.tvDay);
            itemTempUnit = (TextView) itemView
                    .findViewById(R.id.tvTypeTemperature);
            itemTempLayout = (LinearLayout) itemView
                    .findViewById(R.id.llTemperature);
            itemMinMaxLayout = (LinearLayout) itemView
                    .findViewById(R.id.llMinMaxTemperature);
            itemOzone = (TextView) itemView.findViewById(R.id.tv_ozone);
            itemUvIndex = (TextView) itemView.findViewById(R.id.tv_uv_index);
            itemSunrise = (TextView) itemView.findViewById(R.id.tv_sunrise);
            itemSunset = (TextView) itemView.findViewById(R.id.tv_sunset);
            itemMoonPhase = (TextView) itemView.findViewById(R.id.tv_moon_phases);
            itemCloseButton = itemView.findViewById(R.id.iv_close_dialog);
        }
        // Allows at most five fraction digits, one fewer than the extra-detail dialog's pattern.
        // DecimalFormat rounds half-even by default, so 0.123456 prints "0.12346".
        DecimalFormat df = new DecimalFormat("#0.#####");
        // Icon kept when neither dataDay nor dataHour is given; each branch overwrites it.
        int drawableResId = R.drawable.ic_cloudy_max;
        // Day layout: the sunrise and sunset rows and the day label appear, the single-temperature
        // block hides and the min/max block shows. The hour branch sets the reverse, so the layout
        // matches this call whichever kind came before.
        if (dataDay != null) {
            itemView.findViewById(R.id.ll_sunrise)
                    .setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.ll_sunset)
                    .setVisibility(View.VISIBLE);
            itemDay.setVisibility(View.VISIBLE);
            itemTempLayout.setVisibility(View.GONE);
            itemMinMaxLayout.setVisibility(View.VISIBLE);

            // For a day, the feels-like field shows the day's maximum apparent temperature.
            // itemTempUnit is left as it is in this branch.
            if (isFahrenheit(context)) {
                itemApparentTemp.setText(String.valueOf(Math.round(dataDay
                        .getApparentTemperatureMax())));
                itemDewPoint.setText(String.valueOf(Math.round(dataDay
                        .getDewPoint())));
                itemMaxTemp.setText(String.valueOf(Math.round(dataDay
                        .getTemperatureMax())));
                itemMinTemp.setText(String.valueOf(Math.round(dataDay
                        .getTemperatureMin())));
            } else {
                itemApparentTemp
                        .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                                .getApparentTemperatureMax()))));
                itemDewPoint
                        .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                                .getDewPoint()))));
                itemMaxTemp
                        .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                                .getTemperatureMax()))));
                itemMinTemp
                        .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay
                                .getTemperatureMin()))));
            }

            // Uses the same unit choice as the extra-detail dialog, but formats with the
            // five-digit pattern above.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitation.setText(String.valueOf(df.format(WeatherUtils.inchToMm(dataDay.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitation.setText(df.format(dataDay.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // Same pressure rules as the extra-detail dialog. The inHg pattern "#0.00" pads to two
            // decimals, so 29.9 shows "29.90".
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressure.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(dataDay.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressure.setText(String.valueOf(new DecimalFormat("#0.00").format(WeatherUtils.mbarToInHg(dataDay.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressure.setText(String.valueOf(Math.round(dataDay.getPressure()) + " " + context.getString(R.string.unit_hPa)));
            } else {
                itemPressure.setText(String.valueOf(Math.round(dataDay.getPressure()) + " " + context.getString(R.string.unit_mbar)));
            }

            // Follows the first dialog's wind rules. Here the number and unit go straight into
            // itemWind, and the direction gets its own field further down.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWind.setText(Math.round(WeatherUtils.mphToKmh(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWind.setText(Math.round(WeatherUtils.mphToMs(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWind.setText(Math.round(WeatherUtils.mphToKnot(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWind.setText(Math.round(WeatherUtils.mphToFts(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWind.setText(Math.round(dataDay.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            // Same UV text as the extra-detail dialog: a truncated whole number, then the level
            // name computed from the full value.
            StringBuilder uvDescription = new StringBuilder();
            uvDescription.append((int) dataDay.getUvIndex()).append(" ");
            uvDescription.append("(")
                    .append(WeatherUtils.getUvIndexLevel(context, dataDay.getUvIndex()))
                    .append(")");
            itemUvIndex.setText(uvDescription.toString());

            // Unlike the extra-detail dialog, the percent sign here follows a space, so 0.456
            // gives "46 %".
            itemCloudCover.setText(Math.round(dataDay.getCloudCover() * 100.0) + " %");
            // The date line uses the user's date format in timeZone. The time line
            // uses the pattern chosen by getTimePattern.
            String date = WeatherUtils.formatDate(dataDay.getTime() * 1000L, timeZone, context);
            itemSummary.setText(WeatherUtils.getLocalizedSummary(dataDay.getSummary(), context));
            // The day label is cleared, so a day entry is identified only by its date and time
            // lines.
            itemDay.setText("");
            itemDate.setText(date);
            itemTime.setText(DateUtils.formatWithPattern(dataDay.getTime() * 1000L, timeZoneOffset,
                    WeatherUtils.getTimePattern(context)));

            itemHumidity.setText(String.valueOf(Math.round(dataDay
                    .getHumidity() * 100.0))
                    + " %");
            // Hidden both on its own and through its enclosing block; the hour branch makes both
            // visible again.
            itemTemperature.setVisibility(View.GONE);
            // Sunrise and sunset use this day's own times and follow the 12-hour preference, as in
            // the extra-detail dialog.
            if (!is12HourFormat(context)) {
                itemSunrise.setText(DateUtils.formatWithPattern(dataDay.getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
                itemSunset.setText(DateUtils.formatWithPattern(dataDay.getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
            } else {
                itemSunrise.setText(DateUtils.formatWithPattern(dataDay.getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a"));
                itemSunset.setText(DateUtils.formatWithPattern(dataDay.getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a"));
            }
            itemWindDirection.setText(WeatherUtils.getWindDirectionName(dataDay.getWindBearing(), context));
            // The day's moon phase text is parsed here. A null or non-numeric value throws out of
            // the method before any dialog exists.
            itemMoonPhase.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));
            StringBuilder precipitation = new StringBuilder();
            String precipType = dataDay.getPrecipType();
            // Day entries add the type only when it is not empty, matching the extra-detail
            // dialog.
            if (!WeatherUtils.isPrecipTypeEmpty(context, precipType)) {
                precipitation
                        .append("(")
                        .append(WeatherUtils.getPrecipTypeName(context, precipType))
                        .append(")");
            }
            try {
                String precipProbability;
                if (dataDay.getPrecipProbability() == null) {
                    precipProbability = "0";
                } else {
                    precipProbability = dataDay.getPrecipProbability();
                }
                precipitation
                        .append(" ")
                        .append(Math.round(Float.parseFloat(precipProbability) * 100));
            } catch (NumberFormatException er) {
                precipitation.append(" 0");
            }
            itemRainChance.setText(precipitation.append("%").toString().trim());
            // Ozone is concatenated as the model returns it, with no rounding, followed by the
            // Dobson unit string.
            itemOzone.setText(dataDay.getOzone() + " "
                    + context.getString(R.string.unit_dobson));
            // The icon comes from the day's icon code, with the same case-sensitive "Humid"
            // override.
            drawableResId = WeatherUtils.getWeatherIconResource(dataDay.getIcon());

            if (dataDay.getSummary().contains("Humid")) {
                drawableResId = R.drawable.humidity;
            }
        } else if (dataHour != null) {
            itemView.findViewById(R.id.ll_sunrise)
                    .setVisibility(View.GONE);
            itemView.findViewById(R.id.ll_sunset)
                    .setVisibility(View.GONE);
            itemDay.setVisibility(View.GONE);
            itemTempLayout.setVisibility(View.VISIBLE);
            itemTemperature.setVisibility(View.VISIBLE);
            itemMinMaxLayout.setVisibility(View.GONE);

            // An hour has a single temperature, so the unit label is set along with it here.
            if (isFahrenheit(context)) {
                itemDewPoint.setText(String.valueOf(Math.round(dataHour
                        .getDewPoint())));
                itemApparentTemp.setText(String.valueOf(Math
                        .round(dataHour.getApparentTemperature())));
                itemTemperature.setText(String.valueOf(Math.round(dataHour
                        .getTemperature())));
                itemTempUnit.setText("F");
            } else {

                itemDewPoint.setText(String.valueOf(Math.round(WeatherUtils
                        .fahrenheitToCelsius(dataHour.getDewPoint()))));
                itemApparentTemp
                        .setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour
                                .getApparentTemperature()))));
                itemTemperature.setText(String.valueOf(Math.round(WeatherUtils
                        .fahrenheitToCelsius(dataHour.getTemperature()))));
                itemTempUnit.setText("C");
            }

            // Same pressure rules as the day entry, applied to the hour's value.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressure.setText(String.valueOf(Math.round(WeatherUtils.mbarToMmHg(dataHour.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressure.setText(String.valueOf(new DecimalFormat("#0.00").format(WeatherUtils.mbarToInHg(dataHour.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressure.setText(String.valueOf(Math.round(dataHour.getPressure()) + " " + context.getString(R.string.unit_hPa)));
            } else {
                itemPressure.setText(String.valueOf(Math.round(dataHour.getPressure()) + " " + context.getString(R.string.unit_mbar)));
            }

            // Hour precipitation uses the mm-or-inch choice and the five-digit pattern, just like
            // the day entry.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitation.setText(String.valueOf(df.format(WeatherUtils.inchToMm(dataHour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitation.setText(df.format(dataHour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // Wind for an hour follows the same unit rules, with mph as the fallback for an
            // unrecognised stored value.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWind.setText(Math.round(WeatherUtils.mphToKmh(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWind.setText(Math.round(WeatherUtils.mphToMs(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWind.setText(Math.round(WeatherUtils.mphToKnot(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWind.setText(Math.round(WeatherUtils.mphToFts(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWind.setText(Math.round(dataHour.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }


            // Same truncation as for a day: the number is cast to int while the level name uses
            // the full value.
            StringBuilder uvDescription = new StringBuilder();
            uvDescription.append((int) dataHour.getUvIndex()).append(" ");
            uvDescription.append("(")
                    .append(WeatherUtils.getUvIndexLevel(context, dataHour.getUvIndex()))
                    .append(")");
            itemUvIndex.setText(uvDescription.toString());

            // For an hour the time line follows the 12-hour preference. For a day it uses
            // getTimePattern instead.
            if (!is12HourFormat(context)) {
                itemTime.setText(DateUtils.formatWithPattern(dataHour.getTime() * 1000L, timeZoneOffset,
                        "HH:mm"));
            } else {
                itemTime.setText(DateUtils.formatWithPattern(dataHour.getTime() * 1000L, timeZoneOffset,
                        "hh:mm a"));
            }


            itemSummary.setText(WeatherUtils.getLocalizedSummary(dataHour.getSummary(), context));
            // The date line is formatted with the user date setting at the given offset, not in
            // timeZone.
            itemDate.setText(DateUtils.formatUserDateWithOffset(context,
                    dataHour.getTime() * 1000L, timeZoneOffset));

            // Hour cloud cover and humidity also put a space before "%".
            itemCloudCover.setText(String.valueOf(Math.round(dataHour
                    .getCloudCover() * 100.0))
                    + " %");
            itemHumidity.setText(String.valueOf(Math.round(dataHour
                    .getHumidity() * 100.0))
                    + " %");
            itemWindDirection.setText(WeatherUtils.getWindDirectionName(dataHour.getWindBearing(), context));
            // For an hour the moon phase comes from the moonPhase argument. Null or non-numeric
            // text throws NullPointerException or NumberFormatException.
            itemMoonPhase.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
            StringBuilder precipitation = new StringBuilder();
            String precipType = dataHour.getPrecipType();
            // Hour entries add the type in parentheses without an emptiness check, like the
            // current-conditions dialog.
            precipitation
                    .append("(")
                    .append(WeatherUtils.getPrecipTypeName(context, precipType))
                    .append(")");
            try {
                String precipProbability;
                if (dataHour.getPrecipProbability() == null) {
                    precipProbability = "0";
                } else {
                    precipProbability = dataHour.getPrecipProbability();
                }
                precipitation
                        .append(" ")
                        .append(Math.round(Float.parseFloat(precipProbability) * 100));
            } catch (NumberFormatException er) {
                precipitation.append(" 0");
            }
            itemRainChance.setText(precipitation.append("%").toString().trim());
            // Hour ozone is shown raw with the Dobson unit, as for a day.
            itemOzone.setText(dataHour.getOzone() + " "
                    + context.getString(R.string.unit_dobson));
            drawableResId = WeatherUtils.getWeatherIconResource(dataHour.getIcon());
            if (dataHour.getSummary().contains("Humid")) {
                drawableResId = R.drawable.humidity;
            }
        }
        // Set after both branches so the fallback icon still applies when neither model is given.
        itemIcon.setImageResource(drawableResId);

        // Detaching happens only after filling here. It frees the cached view from the previous
        // dialog's content frame so setContentView can attach it again.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeAllViews();
        }
        // Same dialog setup as the other two methods: no title, shown, then full width, wrapped
        // height and centered.
        final Dialog itemWeatherDialog = new Dialog(context);

        itemWeatherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemWeatherDialog.setContentView(itemView);
        itemWeatherDialog.show();
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.copyFrom(itemWeatherDialog.getWindow().getAttributes());
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        itemWeatherDialog.getWindow().setAttributes(layoutParams);

        // Written as a lambda but behaves like the listeners above: it dismisses the newest dialog
        // and only logs a failure.
        itemCloseButton.setOnClickListener(v -> {
            try {
                itemWeatherDialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        });
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case. A null or any other stored
     * value gives false, so Celsius is shown by default.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * Parsed the same way as isFahrenheit: only a stored "true" selects the 12-hour "hh:mm a"
     * pattern. Anything else, including null, keeps 24-hour "HH:mm".
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
