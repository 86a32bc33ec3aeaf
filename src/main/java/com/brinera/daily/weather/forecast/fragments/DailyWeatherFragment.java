/*
 * Shows a list of daily forecast entries that arrive through the fragment's arguments.
 * onCreateView inflates the layout, bumps the shared AppConstants.adCounter and hands off to
 * bindViews. bindViews finds the views, makes the toolbar the action bar of the activity from
 * getActivityContext, attaches the bottom banner, then reads the days, offset, time zone and
 * address from the arguments. It copies the days into items and builds the DetailsAdapter.
 * Temperature and wind-speed changes rebuild the adapter over the same items list.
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

import com.brinera.daily.weather.forecast.AppConfig;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.adapters.DetailsAdapter;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.util.AdHelper;
import com.brinera.daily.weather.forecast.weather.AppConstants;

import java.util.ArrayList;

public class DailyWeatherFragment extends ForecastBaseFragment {

  private String timeZone, addressName;
  /**
   * The list the adapter is given. updateItems refills this same instance rather than replacing
   * it, so every adapter built here sees its current contents.
   */
  private ArrayList<Object> items = new ArrayList<>();
  private ArrayList<DataDay> days = new ArrayList<>();
  private int offset = 0;
  private View rootView;
  private Toolbar toolbar;
  private LinearLayout bottomBanner;
  private TextView addressText;
  private ListView dayList;
  private DetailsAdapter adapter;

  @Override
  public void onStop() {
    super.onStop();

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the framework adds the returned view to the container itself.
    rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
    AppConstants.adCounter++;
    bindViews();
    return rootView;
  }

  /**
   * Clears and then copies days. days must be non-null, because ArrayList.addAll throws
   * NullPointerException on a null collection.
   */
  private void updateItems() {
    items.clear();

    items.addAll(days);
    if (AppConfig.adsEnabled) {
    }
  }


  /**
   * Order matters here: views are looked up before updateBanner and setText use them, arguments
   * are read before updateItems copies days, and items are filled before the adapter is built from
   * them.
   */
  private void bindViews() {
    toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
    addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
    dayList = (ListView) rootView.findViewById(R.id.lvDay);
    bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

    ((AppCompatActivity) getActivityContext()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivityContext()).getSupportActionBar().setHomeButtonEnabled(true);
    ((AppCompatActivity) getActivityContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    updateBanner();
    Bundle args = getArguments();
    // getArguments must be non-null. The cast is unchecked, so whatever was stored under "KEY_DAY"
    // is trusted to be a list of DataDay.
    this.days = (ArrayList<DataDay>) args.getSerializable("KEY_DAY");
    this.offset = args.getInt("KEY_OFFSET");
    this.timeZone = args.getString("KEY_TIMEZONE");
    this.addressName = args.getString("KEY_ADDRESS_NAME");
    addressText.setText(addressName);


    updateItems();


    // The adapter takes null as its second list and items as its third. The unit and clock
    // preferences are read once here, at construction.
    adapter = new DetailsAdapter(getActivity(), null, items, timeZone, offset, AppConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
    dayList.setAdapter(adapter);
    // With no days the list is hidden and the main activity's home content is hidden with the
    // search-location background.
    if (items.size() == 0) {
      dayList.setVisibility(View.GONE);
      mainActivity.hideHomeContent(R.drawable.bg_search_location);
    } else {
      dayList.setVisibility(View.VISIBLE);
    }
    adapter.notifyDataSetChanged();

  }

  public void updateBanner() {
    AdHelper.attachBanner(bottomBanner, AppConstants.smartBanner);
  }
  @Override
  public void onTemperatureUnitChanged() {
    super.onTemperatureUnitChanged();
    // The temperature flag is fixed when the adapter is constructed, so a new adapter is built to
    // show the new unit.
    adapter = new DetailsAdapter(getActivity(), null, items, timeZone, offset, AppConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
    dayList.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onWindSpeedUnitChanged() {
    super.onWindSpeedUnitChanged();
    // Rebuilt for the same reason as the temperature change, over the unchanged items list.
    adapter = new DetailsAdapter(getActivity(), null, items, timeZone, offset, AppConstants.dayFragmentTag, isFahrenheit(), is12HourFormat());
    dayList.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }



}
