/*
 * A dialog fragment for choosing the temperature scale, 12-hour time, date format, and wind speed,
 * pressure and precipitation units. onCreateView binds the views, then loadSettings copies the
 * stored preferences into fields and labels; onResume runs loadSettings again. The toggles and
 * single-choice pickers change only the fields and labels. Nothing is written until Done calls
 * saveSettings, which stores each value, notifies the matching listener groups and widgets, then
 * leaves through the activity's back action.
 */
package com.brinera.daily.weather.forecast.custom;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brinera.daily.weather.forecast.AppConfig;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.models.Precipitation;
import com.brinera.daily.weather.forecast.models.Pressure;
import com.brinera.daily.weather.forecast.models.WindSpeed;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.util.AdHelper;
import com.brinera.daily.weather.forecast.util.AlarmScheduler;
import com.brinera.daily.weather.forecast.util.DateFormats;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    private View rootView;
    private ToggleButton temperatureToggle, timeFormatToggle;
    private TextView dateFormatText, pressureText, windSpeedText, precipitationText, precipitationLabel;
    private View windSpeedRow, pressureRow, precipitationRow, dateRow, doneButton;
    /**
     * These are pending choices. The toggles and pickers change them, but they reach storage only
     * in saveSettings.
     */
    boolean fahrenheit = false, use12HourTime = false;
    /**
     * The unit strings hold each enum's toString() value and loadSettings turns them back with
     * valueOf, so the two must agree. dateFormat holds a DateFormats pattern, the marker
     * "SYSTEM_DATE_FORMAT", or empty.
     */
    String dateFormat = "", windSpeedUnit = "", pressureUnit = "", precipitationUnit = "";
    /**
     * Option labels are built on the first opening of each picker and then reused. Their order
     * must match the index branches in that picker's callback.
     */
    private List<String> windSpeedUnits, pressureUnits, precipitationUnits;
    /**
     * Set in onCreate from getActivity. bindViews and loadSettings rely on it being set by then.
     */
    private Context context;

    public static UnitSettingsDialog newInstance() {
        Bundle args = new Bundle();
        UnitSettingsDialog fragment = new UnitSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is assigned before super.onCreate, and the view methods that run later use it.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        // Views must be bound before loadSettings, which writes into them.
        bindViews();
        loadSettings();
        // The title bar is removed here, before the returned view becomes the dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void bindViews() {
        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format);
        dateFormatText = (TextView) rootView.findViewById(R.id.tv_date_format);
        pressureText = (TextView) rootView.findViewById(R.id.tv_pressure_format);
        precipitationText = (TextView) rootView.findViewById(R.id.tv_precipitation_format);
        precipitationLabel = (TextView) rootView.findViewById(R.id.tv_precipitation);
        windSpeedText = (TextView) rootView.findViewById(R.id.tv_distance_format);
        windSpeedRow = rootView.findViewById(R.id.rl_distance_format);
        pressureRow = rootView.findViewById(R.id.rl_pressure_format);
        precipitationRow = rootView.findViewById(R.id.rl_precipitation_format);
        dateRow = rootView.findViewById(R.id.rl_date_format);
        doneButton = rootView.findViewById(R.id.btn_done);

        dateRow.setOnClickListener(this);
        windSpeedRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // These listeners only update the fields. They also fire when loadSettings calls
        // setChecked with a changed value, which just reassigns the loaded value.
        temperatureToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> fahrenheit = isChecked);
        timeFormatToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> use12HourTime = isChecked);

        // Reuses the precipitation detail string as the row label with every colon removed. The
        // regex ":" matches only a literal colon.
        precipitationLabel.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));

        // A banner is attached only when ads are enabled and a shared smart banner already exists.
        if(AppConfig.adsEnabled && AppConstants.smartBanner != null) {
            LinearLayout banner = (LinearLayout) rootView.findViewById(R.id.ll_banner_dialog);
            AdHelper.attachBanner(banner, AppConstants.smartBanner);
        }
    }

    private void loadSettings() {
        // The flags are stored as strings. parseBoolean is true only for "true" (any case) and
        // false for null or anything else, so a missing key means 24-hour time and no Fahrenheit.
        use12HourTime = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        // An empty default and the marker "SYSTEM_DATE_FORMAT" both show the system label below.
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // Defaults are Kmh, mbar and mm. valueOf at the label lines throws
        // IllegalArgumentException if a stored string names no constant.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        timeFormatToggle.setChecked(use12HourTime);
        temperatureToggle.setChecked(fahrenheit);
        // For any other pattern, the label previews the current time rendered in that pattern.
        dateFormatText.setText((dateFormat.isEmpty()||
                dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")?
                context.getString(R.string.lbl_system):
                UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat)));
        windSpeedText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureText.setText(WeatherUtils.getPressureLabel(context, Pressure.valueOf(pressureUnit)));
        precipitationText.setText(WeatherUtils.getPrecipitationLabel(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copying the window's current attributes keeps everything else and overrides only size
        // and gravity: full width, height fitted to content, centered.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // Reloads on every resume. The first time it repeats the load from onCreateView; later
        // resumes replace any choices not yet saved with the stored ones.
        loadSettings();
    }

    private void saveSettings() {

        // Each setting is saved before the listeners that display it are told, so they read the
        // new value.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheit), getActivity());
        // Widgets are refreshed after the temperature write and again after the time-format write.
        WeatherUtils.updateAllWidgets(getContext());
        AppConstants.temperatureUnitListeners.refresh();
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(use12HourTime), getActivity());
        WeatherUtils.updateAllWidgets(getContext());
        AppConstants.dateTimeFormatListeners.refreshTimeFormat();
        // The ongoing notification is restarted only if its flag is set, and only after the time
        // format has been stored.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity())) {
            AlarmScheduler.startOngoingNotification(getActivity());
        }

        // Stored as held, which can be the empty string if the user never opened the date picker.
        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        AppConstants.dateTimeFormatListeners.refreshDateFormat();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        AppConstants.windSpeedUnitListeners.refresh();
        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        AppConstants.pressureUnitListeners.refresh();
        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        AppConstants.precipitationUnitListeners.refresh();

        // Leaves through the activity's onBackPressed, after every write and notification has run.
        getActivity().onBackPressed();
    }

    /**
     * Uses the device's DATE_FORMAT setting. If it is null or empty, it falls back to the medium
     * date format for the app's locale. Returns the current time in that format, trimmed, for use
     * only as the system entry's preview.
     */
    private String getSystemDateFormat() {
        ContentResolver resolver = getContext().getContentResolver();
        String strDateFormat = android.provider.Settings.System.getString(resolver, android.provider.Settings.System.DATE_FORMAT);
        java.text.DateFormat systemFormat = null;
        if (TextUtils.isEmpty(strDateFormat)) {
            systemFormat = DateFormat.getMediumDateFormat(getContext().getApplicationContext());
        } else {
            systemFormat = new SimpleDateFormat(strDateFormat);
        }
        return systemFormat.format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        // Entry 0 is the system preview; after it comes one "preview (pattern)" entry for each
        // pattern. With three patterns the list has four entries.
        List<String> list = new ArrayList<>();

        list.add(getSystemDateFormat()+" ("+
                getContext().getString(R.string.lbl_system)+")");

        for(int i=0; i<DateFormats.PATTERNS.length; i++) {
            list.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.PATTERNS[i])
                    +" ("+DateFormats.PATTERNS[i]+")");
        }

        // Entry 0 is the system format, so the patterns are shifted by one
        int index = 0;
        // If dateFormat matches no pattern, which happens when it is empty or the system marker,
        // index stays 0 and the system entry is preselected.
        for(int i=0; i<DateFormats.PATTERNS.length; i++) {
            if(dateFormat.equals(DateFormats.PATTERNS[i]))
                index = i + 1;
        }

        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(list)
                .itemsCallbackSingleChoice(index, (dialog, view, which, text) -> {

                    // Choice 0 stores the marker, which loadSettings maps back to the system
                    // label.
                    if(which == 0) {
                        dateFormat = "SYSTEM_DATE_FORMAT";
                        dateFormatText.setText(getContext().getString(R.string.lbl_system));
                    }
                    else {
                        // Undoes the shift from the list, for example which 2 selects PATTERNS[1].
                        dateFormat = DateFormats.PATTERNS[(which-1)];
                        dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
                    }
                    // Returning true accepts the choice. The field and label change now, but
                    // storage waits for Done.
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build();
        materialDialog.show();
    }

    private void showWindSpeedDialog() {

        // Built once and then reused on later openings.
        if(windSpeedUnits==null)
            windSpeedUnits = WindSpeed.getList(context);

        // Preselects the stored unit's position in WindSpeed.values(), or 0 if none matches. Since
        // the callback maps indexes by hand, values() and getList must both follow the order Mph,
        // Kmh, Ms, Knot, Fts.
        int position = 0;
        for(int i=0; i<WindSpeed.values().length;i++) {
            if(windSpeedUnit.equals(WindSpeed.values()[i].toString()))
                position = i;
        }

        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedUnits)
                .itemsCallbackSingleChoice(position, (dialog, itemView, which, text) -> {

                    // Each index sets both the stored string and its label, for example which 3
                    // gives Knot. An index above 4 changes nothing.
                    if (which==0) {
                        windSpeedUnit = WindSpeed.Mph.toString();
                        windSpeedText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.Mph));
                    }
                    else if (which==1) {
                        windSpeedUnit = WindSpeed.Kmh.toString();
                        windSpeedText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.Kmh));
                    }
                    else if (which==2) {
                        windSpeedUnit = WindSpeed.Ms.toString();
                        windSpeedText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.Ms));
                    }
                    else if (which==3) {
                        windSpeedUnit = WindSpeed.Knot.toString();
                        windSpeedText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.Knot));
                    }
                    else if (which==4) {
                        windSpeedUnit = WindSpeed.Fts.toString();
                        windSpeedText.setText(WeatherUtils.getWindSpeedLabel(context, WindSpeed.Fts));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build();
        materialDialog.show();
    }

    private void showPressureDialog() {

        // Built once and then reused on later openings.
        if(pressureUnits==null)
            pressureUnits = Pressure.getList(context);

        // Preselects by position in Pressure.values(), or 0 if none matches. The callback's fixed
        // order mmHg, inHg, hPa, mbar must match that enum order and getList.
        int position = 0;
        for(int i=0; i<Pressure.values().length;i++) {
            if(pressureUnit.equals(Pressure.values()[i].toString()))
                position = i;
        }

        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureUnits)
                .itemsCallbackSingleChoice(position, (dialog, itemView, which, text) -> {

                    // An index above 3 leaves the unit unchanged.
                    if (which==0) {
                        pressureUnit = Pressure.mmHg.toString();
                        pressureText.setText(WeatherUtils.getPressureLabel(context, Pressure.mmHg));
                    }
                    else if (which==1) {
                        pressureUnit = Pressure.inHg.toString();
                        pressureText.setText(WeatherUtils.getPressureLabel(context, Pressure.inHg));
                    }
                    else if (which==2) {
                        pressureUnit = Pressure.hPa.toString();
                        pressureText.setText(WeatherUtils.getPressureLabel(context, Pressure.hPa));
                    }
                    else if (which==3) {
                        pressureUnit = Pressure.mbar.toString();
                        pressureText.setText(WeatherUtils.getPressureLabel(context, Pressure.mbar));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build();
        materialDialog.show();
    }

    private void showPrecipitationDialog() {

        // Built once and then reused on later openings.
        if(precipitationUnits==null)
            precipitationUnits = Precipitation.getList(context);

        // Preselects by position in Precipitation.values(), or 0 if none matches. The callback
        // expects mm at 0 and in at 1.
        int position = 0;
        for(int i=0; i<Precipitation.values().length;i++) {
            if(precipitationUnit.equals(Precipitation.values()[i].toString()))
                position = i;
        }

        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationUnits)
                .itemsCallbackSingleChoice(position, (dialog, itemView, which, text) -> {

                    // Only indexes 0 and 1 change the unit; any other index leaves it as it was.
                    if (which==0) {
                        precipitationUnit = Precipitation.mm.toString();
                        precipitationText.setText(WeatherUtils.getPrecipitationLabel(context, Precipitation.mm));
                    }
                    else if (which==1) {
                        precipitationUnit = Precipitation.in.toString();
                        precipitationText.setText(WeatherUtils.getPrecipitationLabel(context, Precipitation.in));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build();
        materialDialog.show();
    }

    @Override
    public void onClick(View view) {
         // Done saves and closes, and each row opens its picker. The toggles are not routed here,
         // and clicks with any other id do nothing.
         switch (view.getId()) {
             case R.id.btn_done:
                 saveSettings();
                 break;
             case R.id.rl_date_format:
                 showDateFormatDialog();
                 break;
             case R.id.rl_distance_format:
                 showWindSpeedDialog();
                 break;
             case R.id.rl_pressure_format:
                 showPressureDialog();
                 break;
             case R.id.rl_precipitation_format:
                 showPrecipitationDialog();
                 break;
         }
    }
}
