/*
 * Shows the hourly forecast entries and the day list that arrive through the fragment's arguments.
 * onCreateView inflates the hourly layout, bumps the shared ad counter and calls bindViews.
 * bindViews sets up the toolbar and banner, reads the hourly list, days, time zone, offset and
 * address, and copies the hours into hourlyItems. It then builds a DetailsAdapter from both lists,
 * taking the moon phase from the first day. Temperature, wind-speed and time-format changes each
 * rebuild the adapter over the same lists.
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
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.util.AdHelper;
import com.brinera.daily.weather.forecast.weather.AppConstants;

import java.util.ArrayList;

public class HourlyListFragment extends ForecastBaseFragment {

    private String timeZone, addressName;
    /**
     * The list the adapter displays, refilled in place by updateItems.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    /**
     * Kept as a list of Object because it is handed to the adapter that way. Its first element is
     * cast to DataDay to read the moon phase.
     */
    private ArrayList<Object> days = new ArrayList<>();
    private ArrayList<DataHour> hourly = new ArrayList<>();
    private int offset = 0;
    private View rootView;
    private Toolbar toolbar;
    private LinearLayout bottomBanner;
    private TextView addressText, timeText;
    private ListView hourlyList;
    private DetailsAdapter adapter;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Incremented on every view creation, including when the view is recreated for the same
        // fragment.
        AppConstants.adCounter++;
        bindViews();
        return rootView;
    }

    private void updateItems() {
        // A null hourly list leaves hourlyItems as it was (empty on first bind), so the list ends
        // up hidden below.
        if (hourly != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourly);
        }
    }

    private void bindViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        hourlyList = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity) getActivityContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivityContext()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivityContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateBanner();
        Bundle args = getArguments();
        // getArguments must be non-null. Both casts are unchecked, so the stored values are
        // assumed to have these types.
        this.hourly = (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY");
        this.days = (ArrayList<Object>) args.getSerializable("KEY_DAY");
        // Only needs hourly, so it can run before the remaining arguments are read.
        updateItems();
        this.timeZone = args.getString("KEY_TIMEZONE");
        this.offset = args.getInt("KEY_OFFSET");
        this.addressName = args.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);
        // The title is only the fixed hourly label, with no date.
        timeText.setText(getActivityContext().getString(R.string.title_hourly_weather));

        // Both lists are passed here, hours as the second argument and days as the third, with the
        // hourly-fragment tag.
        adapter = new DetailsAdapter(getActivity(), hourlyItems, days, timeZone, offset, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        // Needs at least one day: an empty list throws IndexOutOfBoundsException and a null one
        // throws NullPointerException. The first element must be a DataDay.
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        hourlyList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Checked after the adapter is set. An empty hour list hides the list and the main
        // activity's home content.
        if (hourlyItems.size() == 0) {
            hourlyList.setVisibility(View.GONE);
            mainActivity.hideHomeContent(R.drawable.bg_search_location);
        } else {
            hourlyList.setVisibility(View.VISIBLE);
        }

    }

    public void updateBanner() {
        AdHelper.attachBanner(bottomBanner, AppConstants.smartBanner);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // The adapter is rebuilt on each unit or clock change so it picks up the current unit and
        // time-format preferences each time.
        adapter = new DetailsAdapter(getActivity(), hourlyItems, days, timeZone, offset, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        hourlyList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        adapter = new DetailsAdapter(getActivity(), hourlyItems, days, timeZone, offset, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        // Same rebuild as for temperature, re-reading both flags.
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        hourlyList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // is12HourFormat is evaluated again at construction, so the rebuilt adapter uses the new
        // clock format.
        adapter = new DetailsAdapter(getActivity(), hourlyItems, days, timeZone, offset, AppConstants.hourFragmentTag, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        hourlyList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }



}
