/*
 * Shows the hourly forecast for one place and moment, taken from a local cache or requested over
 * the network. newInstance packs the address, time zone, coordinates and time into arguments.
 * onCreate unpacks them and creates a WeatherFetcher only when an address is present. onCreateView
 * then inflates, binds the views and calls loadHourlyWeather. A cache hit goes straight to
 * showWeather; a miss checks connectivity and asks the fetcher, whose result comes back in
 * onWeatherSuccess, where it is parsed, shown and saved under the same key. The loading and
 * titleSet flags coordinate the banner and the one-time title update across these paths.
 */
package com.brinera.daily.weather.forecast.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.adapters.DetailsAdapter;
import com.brinera.daily.weather.forecast.util.DateUtils;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.network.WeatherFetcher;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.util.AdHelper;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends ForecastBaseFragment {

    private String timeZone;
    /**
     * In seconds, since the title multiplies it by 1000. The same value is used for the cache
     * lookup and the network request.
     */
    private long time;
    private double latitude;
    private double longitude;
    private String addressName;
    /**
     * Chooses the cache key. When false, the key is built from the coordinates.
     */
    private boolean useCurrentAddress = false;
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private DetailsAdapter adapter;
    /**
     * Holds milliseconds after showWeather converts the entity's offset; it is 0
     * until then.
     */
    private int offsetMillis = 0;
    private View rootView, progressBar;
    private Toolbar toolbar;
    private LinearLayout bottomBanner, emptyBanner;
    private TextView addressText, timeText;
    private ListView hourlyList;
    private WeatherFetcher weatherFetcher;
    /**
     * True until a cache hit, showWeather, a network success or a network error clears it.
     * updateBanner adds the empty-state banner only once it is false.
     */
    private boolean loading = true;
    /**
     * Lets showWeather rewrite the title once, after the real offset is known.
     */
    private boolean titleSet = false;

    /**
     * Optional. When set before showWeather runs, the adapter gets its moon phase.
     */
    private DataDay dayData;

    /**
     * Must be set before onCreateView for the cache lookup to use the right key, and before a
     * network success for the save to use it.
     */
    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }

    /**
     * The argument keys here must match those onCreate reads. "address_name" also acts as the
     * switch that enables loading.
     */
    public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without "address_name" nothing is read and weatherFetcher stays unset, and onCreateView
        // then falls back to the superclass view.
        if (args != null && args.containsKey("address_name")) {
            this.addressName = args.getString("address_name");
            this.timeZone = args.getString("timeZone");
            this.latitude = args.getDouble("latitude");
            this.longitude = args.getDouble("longitude");
            this.time = args.getLong("time");
            this.weatherFetcher = new WeatherFetcher(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // addressName is set only when onCreate found it. Otherwise the plain Fragment
        // onCreateView runs, which returns null, so the fragment has no view.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            bindViews();
            // Must follow bindViews, because loading uses progressBar and, through showWeather,
            // timeText and hourlyList.
            loadHourlyWeather();
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        hourlyList = (ListView) rootView.findViewById(R.id.lvHour);

        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        emptyBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        // Called while loading is still true, so only the bottom banner is attached at this point.
        updateBanner();
        progressBar.setVisibility(View.VISIBLE);

        addressText.setText(addressName);
        // time is in seconds; multiplying by 1000 gives milliseconds. offsetMillis is still 0
        // here, so this first title ignores the location offset.
        timeText.setText(getActivityContext().getString(R.string.title_hourly_weather) + " " + DateUtils.formatFullDate(time * 1000, offsetMillis, WeatherUtils.getLocalizedContext(getActivityContext())));

        ((AppCompatActivity) getActivityContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivityContext()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivityContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void loadHourlyWeather() {
        // The cache key is the one onWeatherSuccess saves under: the fixed "CurrentAddress" for the
        // current place, else the "lat,lng" string (10.5 and 106.7 give "10.5,106.7").
        String latLng = latitude + "," + longitude;
        String address = useCurrentAddress ? "CurrentAddress" : latLng;
        // Looked up by time and key. A null result means nothing is cached for this moment and
        // place.
        WeatherEntity entity = ApplicationModules.getInstance().getHourlyWeatherData(getActivityContext(), time, address);
        if (entity != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(entity);
        } else {
            // When offline, the toast is shown and the spinner hidden, but loading stays true, so
            // the empty-state banner is not added and the list stays unfilled.
            if (!UtilsLib.isNetworkConnect(getActivityContext())) {
                UtilsLib.showToast(getActivityContext(), getActivityContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            } else {
                // The result arrives later in onWeatherSuccess or onWeatherError.
                weatherFetcher.requestHourlyWeather(latitude, longitude, time);
            }
        }
    }

    public void updateBanner() {
        AdHelper.attachBanner(bottomBanner, AppConstants.smartBanner);
        // The empty banner is attached only after loading finishes and only when there are no
        // hours to show.
        if (!loading)
            if (hourlyItems.isEmpty()) {
                AdHelper.attachBanner(emptyBanner, AppConstants.smartBanner);
            }
    }

    private void replaceHourlyItems(List<DataHour> dataList) {
        // A null list keeps the previous items instead of clearing them.
        if (dataList != null) {
            hourlyItems.clear();
            hourlyItems.addAll(dataList);
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        loading = false;
        if (weatherEntity != null) {
            // An offset of "7" gives 7 × 60 × 60 × 1000 = 25,200,000 ms. A non-numeric string is
            // caught and leaves offsetMillis unchanged, 0 on a first load.
            try {
                // offset is given in hours, converted here to milliseconds
                offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ex) {
                // keep the previous offset
            }
            // The first entity shown rewrites the title with its offset; later ones leave it
            // alone.
            if (!titleSet) {
                timeText.setText(getActivityContext().getString(R.string.title_hourly_weather) + " " + DateUtils.formatFullDate(time * 1000, offsetMillis, WeatherUtils.getLocalizedContext(getActivityContext())));
                titleSet = true;
            }
            // getHourly() must be non-null here.
            replaceHourlyItems(weatherEntity.getHourly().getData());
            timeZone = weatherEntity.getTimezone();
            // No day list is passed, and the time zone and millisecond offset come from the entity
            // just shown.
            adapter = new DetailsAdapter(getActivity(), hourlyItems, null, weatherEntity.getTimezone(), offsetMillis, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
            if (dayData != null)
                adapter.setMoonPhase(dayData.getMoonPhase());
            hourlyList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // With no hours the list and home content are hidden. Because loading is now false,
            // updateBanner also fills the empty-state banner.
            if (hourlyItems.size() == 0) {
                hourlyList.setVisibility(View.GONE);
                mainActivity.hideHomeContent(R.drawable.bg_search_location);
                updateBanner();
            } else {
                hourlyList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onWeatherSuccess(WeatherRequestType requestType, String response, String message) {
        super.onWeatherSuccess(requestType, response, message);
        // The spinner and loading flag are cleared for any request type. The fetcher's own flag is
        // reset only for hourly responses.
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (requestType.equals(WeatherRequestType.WEATHER_REQUEST_HOURLY)) {
            weatherFetcher.setLoading(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                try {
                    // Only entities with current conditions are shown and cached. Otherwise the
                    // spinner is hidden and nothing else changes.
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        String latLng = latitude + "," + longitude;
                        // Saved under the key that loadHourlyWeather looks up.
                        String address = useCurrentAddress ? "CurrentAddress" : latLng;
                        // Saved after showing, so a later load for the same time and key finds it
                        // in the cache.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getActivityContext(), message, address, weatherEntity);
                    }
                } catch (Exception ex) {
                    // Any exception from showing or saving is logged and swallowed. If showWeather
                    // throws, the save is skipped.
                    DebugLog.loge(ex);
                }
            }
        }
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorCode, String message) {
        super.onWeatherError(requestType, errorCode, message);
        // On failure only the spinner and loading flag change. The list and banners keep their
        // current state.
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

}
