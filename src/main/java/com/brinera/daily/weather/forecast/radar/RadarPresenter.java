/*
 * Gathers units, the address and the radar page for one named address and pushes them to the
 * attached RadarView. load() runs loadSettings, then loadAddress. loadAddress stores the
 * coordinates and calls loadRadarPage only when an address is found. loadRadarPage re-reads the
 * settings and the stored radar type on every call, so a reload picks up any change.
 */
package com.brinera.daily.weather.forecast.radar;

import android.content.Context;

import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.AppSettings;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.WindSpeed;
import com.brinera.daily.weather.forecast.ui.Presenter;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.util.radar.RadarHtmlBuilder;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter  extends Presenter<RadarView> {
    private AppSettings settings;
    private String addressName = "";
    /**
     * Stays at 0 until an address with a location is found.
     */
    private double latitude = 0;
    private double longitude = 0;
    private Context context;
    private int counter = 0;
    private String tempUnit= "";
    private String windSpeedUnit= "";


    public RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;
    }
    @Override public void detachView() {
        super.detachView();

    }
    public void load() {
        loadSettings();
        loadAddress();
    }

    /**
     * Any exception, including one from the view, is logged and swallowed. The page is then simply
     * not loaded.
     */
    public void loadAddress() {
        try {
            Address address = ApplicationModules.getAddressByName(context, addressName);
            getView().showAddress(address);
            if(address != null) {
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                loadRadarPage();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds the page from the current stored type and coordinates. If called before an address is
     * found, it uses 0, 0.
     */
    public void loadRadarPage() {
        loadSettings();
        String radarType = PreferenceHelper.getRadarType(context);
        String html = RadarHtmlBuilder.build(context, radarType, latitude, longitude);
        // After detachView the view is null, so a late reload is dropped.
        if (getView() !=null) {
            getView().showRadarPage(html);
        }
    }

    private void loadSettings() {
        if(WeatherUtils.isFahrenheit(context)) tempUnit ="F";
        else tempUnit ="C";
        // Defaults to the Kmh wind-speed unit when none is stored.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(tempUnit, windSpeedUnit);
        if (getView() !=null) {
            getView().showSettings(settings);
        }
    }




}
