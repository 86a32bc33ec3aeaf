/*
 * Shows the weather for one saved address on the home page, or an ad page instead when the address
 * is flagged as an ad slot. updateAddress drives each visit: it reads the cached entity from
 * ApplicationModules, uses its age to decide whether refreshWeatherIfStale should call
 * WeatherFetcher, and passes what it has to updateUi. Fetch results come back through
 * onWeatherSuccess and onWeatherError, which parse, store and redisplay. updateUi is the central
 * render path: it fills the current-conditions views, trims the hourly list to 24 entries, then
 * builds the hourly strip, the temperature line chart (computed off the main thread with RxJava)
 * and the daily list with its range bars. The unit, format and background callbacks redraw only
 * the affected views from the fields updateUi last set, converting for display through
 * WeatherUtils helpers such as fahrenheitToCelsius and mphToKmh.
 */
package com.brinera.daily.weather.forecast.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.android.volley.VolleyError;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.adapters.BarChartAdapter;
import com.brinera.daily.weather.forecast.adapters.DailyForecastAdapter;
import com.brinera.daily.weather.forecast.adapters.HourlyStripAdapter;
import com.brinera.daily.weather.forecast.custom.RoundedValueFormatter;
import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.Preference;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.models.BarChartItem;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.models.Precipitation;
import com.brinera.daily.weather.forecast.models.Pressure;
import com.brinera.daily.weather.forecast.models.WindSpeed;
import com.brinera.daily.weather.forecast.models.weather.Currently;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.models.weather.WeatherEntity;
import com.brinera.daily.weather.forecast.network.WeatherFetcher;
import com.brinera.daily.weather.forecast.network.WeatherRequestType;
import com.brinera.daily.weather.forecast.util.AdHelper;
import com.brinera.daily.weather.forecast.util.AppStoreHelper;
import com.brinera.daily.weather.forecast.util.DateUtils;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.brinera.daily.weather.forecast.weather.listeners.ClickCallback;
import com.brinera.daily.weather.forecast.weather.listeners.HourListener;
import com.brinera.daily.weather.forecast.weather.listeners.ItemClickListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the refresh, click, list-item and hour callbacks itself, so the same instance is
 * handed as listener to SwipeRefreshLayout, the buttons, both adapters and WeatherFetcher.
 */
public class HomeWeatherFragment extends ForecastBaseFragment implements
    SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemClickListener, ClickCallback,
    HourListener {

  /**
   * Last entity passed to updateUi. It stays null until the first one arrives, and
   * refreshWeatherIfStale uses that to decide whether fresh database data still needs drawing.
   * createHourlyTempObservable also reads it on an io thread.
   */
  private WeatherEntity weatherData;

  /**
   * Hourly entries from the last update, cut to at most 24 in updateUi; onClick also checks it
   * before opening either full list.
   */
  private ArrayList<DataHour> hourlyList = new ArrayList<>();
  /**
   * Daily entries from the last update; index 0 is treated as today.
   */
  private ArrayList<DataDay> dailyList = new ArrayList<>();

  private HourlyStripAdapter hourlyAdapter;
  private DailyForecastAdapter dailyAdapter;

  private ImageView weatherIcon;

  private SwipeRefreshLayout swipeRefresh;

  private RecyclerView hourlyRecycler;
  private RecyclerView dailyRecycler;
  private RecyclerView dailyBarRecycler;

  /**
   * Created on first use in onClick and reused afterwards.
   */
  private WeatherDetailDialogs detailDialogs;

  /**
   * Created in onCreateView with this fragment as its listener, so results arrive in
   * onWeatherSuccess and onWeatherError.
   */
  private WeatherFetcher weatherFetcher;

  private View rootView;

  /**
   * Set only in updateUi, alongside weatherData, so a non-null value means an entity has already
   * been drawn; onTimeFormatChanged relies on this.
   */
  private String timezone;


  /**
   * Set by updateAddress. When true, updateUi also writes the entity to shared preferences and
   * replaces timeOffset with the device's own offset.
   */
  private boolean shouldSave;

  private RelativeLayout adsLayout;
  private LinearLayout weatherLayout;

  private LinearLayout adBottomLayout;
  private LinearLayout nativeAdLayout;
  private LinearLayout adsTwoLayout;
  private LinearLayout locationLayout;
  private LinearLayout nativeAdBottomLayout;
  private LinearLayout currentlyDetailLayout;
  private LinearLayout weatherDetailLayout;
  private TextView tempText;
  private TextView tempTypeText;
  private TextView maxTempText;
  private TextView minTempText;
  private TextView rainText;
  private TextView windText;
  private TextView summaryText;
  private ImageView precipTypeIcon;
  private ImageView shareButton;
  private ImageView rateButton;
  private TextView humidityText;
  private TextView precipitationText;
  private TextView feelsLikeText;
  private TextView sunriseText;
  private TextView dewPointText;
  private TextView cloudCoverText;
  private TextView uvIndexText;
  private TextView pressureText;
  private TextView sunsetText;
  private TextView currentlyDetailButton;
  private TextView weatherDetailButton;
  private TextView chanceOfRainText;
  private TextView moonPhaseText;
  private ImageView moonPhaseIcon;
  private LineChart hourlyChart;

  private ScrollView weatherScroll;
  private ScrollView adsScroll;

  private TextView hourTypeText;
  private TextView dateText;
  private TextView timeText;

  /**
   * Address being shown. onCreateView replaces it from the fragment arguments, and updateAddress
   * replaces it again.
   */
  private Address address = new Address();
  /**
   * Current conditions and first daily entry of the last update. They start as empty objects, so
   * unit-change handlers that run before any data get defaults rather than null.
   */
  private Currently currently = new Currently();
  /**
   * Offset of the shown location from UTC in milliseconds. It is passed to every DateUtils call,
   * to the hourly adapter, to the dialogs and to the child fragments.
   */
  private int timeOffset = 0;
  private DataDay today = new DataDay();

  /**
   * Packs the address and the flag into the arguments under "Address" and "Load", so they are
   * restored with the fragment; onCreateView reads the address back from there.
   */
  public static HomeWeatherFragment newInstance(Address address,
      boolean shouldSave) {
    HomeWeatherFragment homeFragment = new HomeWeatherFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("Load", shouldSave);
    bundle.putSerializable("Address", address);
    homeFragment.setArguments(bundle);
    return homeFragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_home, container, false);
    bindViews();
    // The add-location view is hidden once more than three addresses are saved, so four or more. A
    // null list counts as none and keeps the view visible.
    if (Preference.getAddressList(getContext()) != null
        && Preference.getAddressList(getContext()).size() > 3) {
      mainActivity.getAddLocationView().setVisibility(View.GONE);
    } else {
      mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
    }
    // shouldSave is not read from the arguments here; it stays false until updateAddress sets it.
    address = (Address) getArguments().getSerializable("Address");
    weatherFetcher = new WeatherFetcher(this);
    return rootView;
  }

  /**
   * Switches the page to a new address and ignores a null one. Ad addresses show the ad layout
   * with two banners. Other addresses show cached weather at once and ask for a refresh when no
   * cache exists or the cache is older than 30 minutes.
   */
  public void updateAddress(Address address, boolean shouldSave) {
    if (address != null) {
      this.address = address;
      this.shouldSave = shouldSave;
      boolean isAdView = this.address.isAdView();
      assert mainActivity != null;
      if (Preference.getAddressList(getContext()) != null
          && Preference.getAddressList(getContext()).size() > 3) {
        mainActivity.getAddLocationView().setVisibility(View.GONE);
      } else {
        mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
      }
      // A current-location address with no name gets the localized current-location label, which
      // then becomes the activity title.
      if ((this.address.getFormatted_address() == null
          || this.address.getFormatted_address().isEmpty())
          && this.address.isCurrentAddress) {
        this.address.setFormatted_address(getString(R.string.txt_current_location));
      }
      mainActivity.setTitleText(this.address.getFormatted_address());
      // Ad pages hide the weather layout and scroll the ad page to the top; weather pages do the
      // reverse before loading.
      if (isAdView) {
        weatherLayout.setVisibility(View.GONE);
        adsLayout.setVisibility(View.VISIBLE);
        AdHelper.attachBanner(adsTwoLayout, AppConstants.smartBanner);
        AdHelper.attachBanner(nativeAdLayout, AppConstants.pageBanner);
        adsScroll.fullScroll(View.FOCUS_UP);
      } else {
        weatherLayout.setVisibility(View.VISIBLE);
        adsLayout.setVisibility(View.GONE);
        weatherScroll.fullScroll(View.FOCUS_UP);
        // Without geometry there are no coordinates to fetch for, so nothing is loaded or drawn.
        if (this.address != null && this.address.getGeometry() != null) {
          WeatherEntity cachedWeather = ApplicationModules.getInstance()
              .getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));
          if (cachedWeather != null) {
            mainActivity.setHeaderImage(
                WeatherUtils.getBackgroundResource(cachedWeather.getCurrently().getIcon()),
                isBackgroundImageHidden());
            // 1000 * 60 * 30 is 1,800,000 ms. The refresh is requested before the cached copy is
            // drawn. refreshWeatherIfStale applies its own 15-minute rule, which any copy older
            // than 30 minutes fails, so it goes to the network when connected. Offline, it shows
            // the default header and a toast, and updateUi then draws the old data anyway.
            if (System.currentTimeMillis() - cachedWeather.getUpdatedTime()
                > 1000 * 60 * 30) {
              refreshWeatherIfStale();
            }
            updateUi(cachedWeather);
          } else {
            // No cached entity exists, so the refresh either fetches or, offline, falls back to
            // the default header and a toast.
            refreshWeatherIfStale();
          }
        }
      }
    }
  }

  /**
   * On an ad page both page banners are attached and the ad scroll is reset to the top; on a
   * weather page only the bottom smart banner is attached.
   */
  public void showAdBanner() {
    if (address.isAdView()) {
      weatherLayout.setVisibility(View.GONE);
      adsLayout.setVisibility(View.VISIBLE);
      AdHelper.attachBanner(nativeAdLayout, AppConstants.pageBanner);
      AdHelper.attachBanner(adsTwoLayout, AppConstants.smartBanner);
      adsScroll.fullScroll(View.FOCUS_UP);
    } else {
      AdHelper.attachBanner(adBottomLayout, AppConstants.smartBanner);
    }
  }

  /**
   * Loads weather for the current address from the database when it is under 15 minutes old (1000
   * * 60 * 15 = 900,000 ms), and otherwise from the network. For example, data saved 10 minutes
   * ago is reused and the spinner stopped, while data 20 minutes old triggers a fetch if a
   * connection exists. It does nothing without a context or coordinates, and any exception inside
   * is swallowed.
   */
  private void refreshWeatherIfStale() {

    if (getContext() != null && address != null && address.getGeometry() != null
        && address.getGeometry().getLocation() != null) {
      double longitude = address.getGeometry().getLocation().getLng();
      double latitude = address.getGeometry().getLocation().getLat();
      DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);

      try {
        WeatherEntity data = ApplicationModules.getInstance().getWeatherData(getContext(),
            ApplicationModules.getAddressId(address));
        if (data != null && System.currentTimeMillis() - data.getUpdatedTime()
            < 1000 * 60 * 15) {
          DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib
              .getDateTime(data.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
          // Fresh data is drawn only if nothing has been shown yet, so a pull-to-refresh within 15
          // minutes only stops the spinner.
          if (weatherData == null) {
            updateUi(data);
          }
          swipeRefresh.setRefreshing(false);
          mainActivity.setLocationClickable(true);
        } else if (WeatherUtils.isNetworkConnected(getContext())) {
          // The loading dialog is dismissed again in onWeatherSuccess or onWeatherError.
          WeatherUtils.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
          weatherFetcher.getWeatherData(latitude, longitude, 0L);
        } else {
          // Offline and without fresh data, the default header replaces the weather background and
          // the user is told the network is missing.
          mainActivity.setHeaderImage(R.drawable.bg1, isBackgroundImageHidden());
          swipeRefresh.setRefreshing(false);
          UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
        }
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Entry point for pull-to-refresh. The spinner is stopped again by refreshWeatherIfStale or by
   * the fetch callbacks.
   */
  @Override public void onRefresh() {
    swipeRefresh.setRefreshing(true);
    refreshWeatherIfStale();
    mainActivity.setLocationClickable(true);
  }

  /**
   * Looks up every view from rootView and wires the listeners. It must run after rootView is
   * inflated and before any method that touches these fields.
   */
  public void bindViews() {
    locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
    locationLayout.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        mainActivity.openMyLocation();
      }
    });
    nativeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
    adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
    adBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
    nativeAdBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
    weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
    adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);

    currentlyDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_currently);
    weatherDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_weather_detail);
    // Initial state: the weather page is visible. The current-conditions detail button stays
    // hidden until updateUi finds the summary truncated.
    weatherLayout.setVisibility(View.VISIBLE);

    currentlyDetailLayout.setVisibility(View.GONE);
    weatherDetailLayout.setVisibility(View.VISIBLE);

    hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
    dailyBarRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
    currentlyDetailButton = (TextView) rootView.findViewById(R.id.tv_detail_currently);
    weatherDetailButton = (TextView) rootView.findViewById(R.id.tv_detail_weather_detail);
    chanceOfRainText = (TextView) rootView.findViewById(R.id.tv_chance_of_rain);

    swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
    swipeRefresh.setOnRefreshListener(this);
    swipeRefresh.setColorSchemeResources(R.color.red_strip);

    weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
    adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);

    assert mainActivity != null;

    hourTypeText = (TextView) rootView.findViewById(R.id.tvHourType);
    dateText = (TextView) rootView.findViewById(R.id.tvDate);
    timeText = (TextView) rootView.findViewById(R.id.tvHour);
    tempText = (TextView) rootView.findViewById(R.id.tvTemperature);
    tempTypeText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
    maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
    minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
    rainText = (TextView) rootView.findViewById(R.id.tv_rain_probability);
    windText = (TextView) rootView.findViewById(R.id.tvWind);
    summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
    precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);
    rateButton = (ImageView) rootView.findViewById(R.id.iv_rate_home);
    shareButton = (ImageView) rootView.findViewById(R.id.iv_share_home);
    humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
    precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
    feelsLikeText = (TextView) rootView.findViewById(R.id.tvWillHome);
    sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
    dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
    cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
    uvIndexText = (TextView) rootView.findViewById(R.id.tv_uv_index);
    pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
    sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);

    weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);

    moonPhaseText = (TextView) rootView.findViewById(R.id.tv_moon_phases);
    moonPhaseIcon = (ImageView) rootView.findViewById(R.id.iv_moon_phases);

    dailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
    hourlyRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);

    TextView moreHoursButton = (TextView) rootView.findViewById(R.id.llMoreHour);
    TextView moreDaysButton = (TextView) rootView.findViewById(R.id.llMoreDay);

    // Both bottom ad containers start hidden; showAdBanner fills the bottom banner container
    // later.
    nativeAdBottomLayout.setVisibility(View.GONE);
    adBottomLayout.setVisibility(View.GONE);

    moreHoursButton.setOnClickListener(this);
    moreDaysButton.setOnClickListener(this);
    hourlyRecycler.setOnClickListener(this);
    dailyRecycler.setOnClickListener(this);

    currentlyDetailButton.setOnClickListener(this);
    weatherDetailButton.setOnClickListener(this);

    weatherScroll.fullScroll(View.FOCUS_UP);
    adsScroll.fullScroll(View.FOCUS_UP);

    // Pull-to-refresh is enabled only while the weather scroll sits at the very top, so a downward
    // swipe further down the page scrolls instead of refreshing.
    weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
      if (weatherScroll.getScrollY() == 0) {
        swipeRefresh.setEnabled(true);
      } else {
        swipeRefresh.setEnabled(false);
      }
    });

    shareButton.setOnClickListener(view -> {
      AppStoreHelper.shareApp(getActivity());
    });
    rateButton.setOnClickListener(view -> {
      AppStoreHelper.rateApp(getContext());
    });
  }

  /**
   * Handles a finished fetch. The dialog and spinner are stopped for every request type, and the
   * base class is notified last. Only WEATHER_REQUEST results are parsed: the entity is tagged
   * with the address name and the current time, drawn, saved under the address id, and pushed to
   * the home-screen widgets.
   */
  @Override public void onWeatherSuccess(WeatherRequestType type, String json, String unit) {
    Log.e(this.getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());

    WeatherUtils.dismissLoadingDialog();
    swipeRefresh.setRefreshing(false);
    if (type.equals(WeatherRequestType.WEATHER_REQUEST)) {
      weatherFetcher.setLoading(false);

      WeatherEntity weather = WeatherUtils.parseWeatherEntity(json);
      if (weather != null) {
        weather.setAddressFormatted(address.getFormatted_address());
        // The time stamped here is what the 15- and 30-minute staleness checks compare against on
        // the next visit.
        weather.setUpdatedTime(System.currentTimeMillis());
        updateUi(weather);
        if (address != null) {
          ApplicationModules.getInstance()
              .saveWeatherData(getContext(), ApplicationModules.getAddressId(address),
                  weather);
        }
        WeatherUtils.updateAllWidgets(getContext());
      }
      swipeRefresh.setRefreshing(false);
      mainActivity.setLocationClickable(true);
    }
    super.onWeatherSuccess(type, json, unit);
  }

  //Temperature Chart
  public Observer<ArrayList<Integer>> createHourlyTempObserver() {
    // Runs on the main thread (see loadHourlyTemps) and hands at most the first 24 temperatures to
    // showHourlyChart; errors and completion are ignored.
    return new Observer<ArrayList<Integer>>() {
      @Override public void onSubscribe(Disposable d) {

      }

      @Override public void onNext(ArrayList<Integer> integerArrayList) {
        handleTemperatures(integerArrayList);
      }

      // Copies at most 24 values: 48 hourly temperatures become the first 24, and a list of 10
      // stays 10.
      public void handleTemperatures(ArrayList<Integer> temperatures) {
        ArrayList<Integer> first24 = new ArrayList<>();
        for (int i = 0; i < temperatures.size(); i = i + 1) {
          if (i == 24) {
            break;
          } else {
            first24.add(temperatures.get(i));
          }
        }
        showHourlyChart(first24);
      }

      @Override public void onError(Throwable e) {
      }

      @Override public void onComplete() {
      }
    };
  }

  /**
   * Builds the hourly temperature list from weatherData when subscribed. Each value is rounded as
   * stored, or converted with fahrenheitToCelsius and then rounded when Celsius is selected. An
   * entity with an empty hourly list emits an empty list, which showHourlyChart ignores.
   */
  public Observable<ArrayList<Integer>> createHourlyTempObservable() {
    return Observable.create(new
        ObservableOnSubscribe<ArrayList<Integer>>() {
          @Override public void subscribe(
              ObservableEmitter<ArrayList<Integer>> e) {
            ArrayList<Integer> temps = new ArrayList<>();
            if (weatherData != null && !weatherData.getHourly().getData().isEmpty()) {
              for (DataHour data : weatherData.getHourly().getData()) {
                int temp = (int) Math.round(data.getTemperature());
                temps.add(isFahrenheit() ? temp
                    : (int) Math.round(WeatherUtils.fahrenheitToCelsius(data.getTemperature())));
              }
            }
            // Emits once and completes, unless the subscriber has already disposed.
            if (!e.isDisposed()) {
              e.onNext(temps);
              e.onComplete();
            }
          }
        });
  }

  /**
   * Computes on an io thread and delivers the result to the main thread, where the chart views may
   * be touched.
   */
  public void loadHourlyTemps() {
    createHourlyTempObservable().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(createHourlyTempObserver());
  }

  /**
   * Turns each day into a BarChartItem of (max minus min, min, max) in the selected scale. It then
   * gives every item the widest spread as progressMax, so all bars share one scale. It returns
   * without drawing when there is no daily data.
   */
  public void buildDailyBars() {
    if (weatherData == null || weatherData.getDaily() == null || weatherData.getDaily()
        .getData().isEmpty()) {
      return;
    }
    ArrayList<BarChartItem> barChartItems = new ArrayList<>();

    int maxProgress = 0;

    for (com.brinera.daily.weather.forecast.models.weather.DataDay day : weatherData.getDaily()
        .getData()) {

      double maxTemp = day.getTemperatureMax();
      double minTemp = day.getTemperatureMin();

      if (!isFahrenheit()) {
        // In Celsius the int cast truncates rather than rounds. For example, a day of 80 F and 60
        // F becomes 26 and 15, a spread of 11. If no other day exceeds 11, every item gets
        // progressMax 11.
        maxTemp = (int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax());
        minTemp = (int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin());
      }

      int difference = (int) Math.abs(maxTemp - minTemp);

      maxProgress = maxProgress < difference ? difference : maxProgress;

      barChartItems.add(new BarChartItem(difference, (int) minTemp, (int) maxTemp));
    }

    for (int i = 0; i < barChartItems.size(); i = i + 1) {
      barChartItems.get(i).progressMax = maxProgress;
    }

    showDailyBars(barChartItems);
  }

  /**
   * Attaches a fresh adapter each time, so a redraw replaces the old bars. On API 24 and up the
   * list gets a minimum width of 56 dp per entry in dailyList, so 8 days need 448 dp.
   */
  public void showDailyBars(ArrayList<BarChartItem> chartItems) {
    BarChartAdapter chartAdapter = new BarChartAdapter(getContext(), chartItems);

    LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
        false);

    dailyBarRecycler.setLayoutManager(llm);
    dailyBarRecycler.setItemAnimator(new DefaultItemAnimator());
    dailyBarRecycler.setAdapter(chartAdapter);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      dailyBarRecycler.setMinimumWidth(dailyList.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
    }
  }

  /**
   * Rebuilds the daily adapter from dailyList and timezone, then the range bars. A failure while
   * building is logged rather than thrown.
   */
  public void setupDailyList() {
    try {
      dailyAdapter = new DailyForecastAdapter(getContext(), dailyList, timezone, this);

      LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
          false);
      dailyRecycler.setLayoutManager(llm);
      dailyRecycler.setItemAnimator(new DefaultItemAnimator());
      dailyRecycler.setAdapter(dailyAdapter);
      buildDailyBars();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        dailyRecycler.setMinimumWidth(dailyList.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
      }
    } catch (Exception ex) {
      DebugLog.loge(ex);
    }

    try {
      HorizontalScrollView scrollView = (HorizontalScrollView) rootView
          .findViewById(R.id.scroll_view7_day);
      // In right-to-left layouts the seven-day strip is scrolled to its right edge after 100 ms,
      // once the new children have had time to lay out.
      if (isRtl()) {
        scrollView.postDelayed(new Runnable() {
          @Override public void run() {
            try {
              scrollView.fullScroll(View.FOCUS_RIGHT);
            } catch (Exception ex) {

            }
          }
        }, 100L);
      }
    } catch (Exception ex) {

    }
  }

  /**
   * Rebuilds the hourly strip with the current offset, unit and time format. The adapter takes
   * these at construction, so any change to them needs a new adapter. It then recomputes the line
   * chart. Minimum width is 70 dp per hour in 12-hour format and 50 dp otherwise, so 24 hours need
   * 1,680 or 1,200 dp.
   */
  public void setupHourlyList() {
    try {
      hourlyAdapter = new HourlyStripAdapter(getContext(), hourlyList, timeOffset, isFahrenheit(),
          is12HourFormat(), this, this);

      LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
          false);
      hourlyRecycler.setLayoutManager(llm);
      hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
      hourlyRecycler.setAdapter(hourlyAdapter);
      loadHourlyTemps();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (is12HourFormat()) {
          hourlyRecycler.setMinimumWidth(
              hourlyList.size() * UtilsLib.convertDPtoPixel(getContext(), 70));
        } else {
          hourlyRecycler.setMinimumWidth(
              hourlyList.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
        }
      }
    } catch (Exception ex) {
      DebugLog.loge(ex);
    }

    try {
      HorizontalScrollView scrollView = (HorizontalScrollView) rootView
          .findViewById(R.id.scroll_view24_hour);
      // Same right-edge scroll as the daily strip, applied to the 24-hour strip in right-to-left
      // layouts.
      if (isRtl()) {
        scrollView.postDelayed(new Runnable() {
          @Override public void run() {
            try {
              scrollView.fullScroll(View.FOCUS_RIGHT);
            } catch (Exception ex) {

            }
          }
        }, 100L);
      }
    } catch (Exception ex) {

    }
  }

  /**
   * Below API 17 the direction comes from the default locale; from API 17 on it comes from the
   * resource configuration. An attached context is required.
   */
  public boolean isRtl() {
    Configuration config = getContext().getResources().getConfiguration();

    boolean rtl = false;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      rtl = TextUtilsCompat.getLayoutDirectionFromLocale(
          Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL ? true : false;
    } else {
      rtl = config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? true : false;
    }
    return rtl;
  }

  /**
   * Sorts a copy, so the caller's list, which is the plotting order, is left untouched. The axis
   * runs from 5 below the lowest value to 2 above the highest: 10, 15, 12 gives 5 to 17. An empty
   * list leaves the axis as it was.
   */
  private void applyYAxisRange(ArrayList<Integer> temperatures,
      com.github.mikephil.charting.components.YAxis yAxis) {
    ArrayList<Integer> values = new ArrayList<>(temperatures);

    Collections.sort(values);

    if (!values.isEmpty()) {
      yAxis.setAxisMaximum(values.get(values.size() - 1) + 2);
      yAxis.setAxisMinimum(values.get(0) - 5);
    }
  }

  /**
   * Draws the temperature line as a static graphic, with touch, drag, zoom, legend, axes and grid
   * all off. It skips empty input and a detached fragment. In right-to-left layouts the values are
   * reversed, so the first hour is drawn at the right end.
   */
  public void showHourlyChart(ArrayList<Integer> temps) {
    if (hourlyChart == null || temps.isEmpty() || getContext() == null) {
      return;
    }
    updateChartMargins();

    hourlyChart.getDescription().setEnabled(false);
    hourlyChart.setDragEnabled(false);
    hourlyChart.setScaleEnabled(false);
    hourlyChart.setPinchZoom(false);
    hourlyChart.setTouchEnabled(false);
    hourlyChart.setDrawGridBackground(false);
    hourlyChart.setDragDecelerationEnabled(false);

    if (isRtl()) {
      ArrayList<Integer> reversed = new ArrayList<>();
      for (int i = temps.size() - 1; i >= 0; i--) {
        reversed.add(temps.get(i));
      }
      drawHourlyLine(reversed);
    } else {
      drawHourlyLine(temps);
    }
    hourlyChart.getLegend().setEnabled(false);
    com.github.mikephil.charting.components.XAxis xAxis = hourlyChart.getXAxis();

    xAxis.setDrawGridLines(false);
    xAxis.setDrawAxisLine(false);
    xAxis.setLabelCount(0);
    hourlyChart.getXAxis().setEnabled(false);
  }

  /**
   * Each temperature becomes an entry whose x is its index, 0 to 23 for a full day.
   */
  public void drawHourlyLine(ArrayList<Integer> temps) {
    com.github.mikephil.charting.components.YAxis yAxisLeft = hourlyChart.getAxisLeft();

    applyYAxisRange(temps, yAxisLeft);

    yAxisLeft.setDrawGridLines(false);
    yAxisLeft.setDrawAxisLine(false);
    yAxisLeft.setEnabled(false);
    hourlyChart.getAxisRight().setEnabled(false);

    ArrayList<com.github.mikephil.charting.data.Entry> values = new ArrayList<>();

    for (int i = 0; i < temps.size(); i++) {
      values.add(new com.github.mikephil.charting.data.Entry(i, temps.get(i), null));
    }

    // If the chart already holds a data set, only its values are replaced and the chart notified,
    // which keeps the styling from the first draw. Otherwise a filled line set without circles or
    // highlighting is created and styled.
    if (hourlyChart.getData() != null && hourlyChart.getData().getDataSetCount()
        > 0) {
      com.github.mikephil.charting.data.LineDataSet line =
          (com.github.mikephil.charting.data.LineDataSet) hourlyChart.getData()
          .getDataSetByIndex(0);

      line.setValues(values);

      hourlyChart.getData().notifyDataChanged();
      hourlyChart.notifyDataSetChanged();
    } else {
      com.github.mikephil.charting.data.LineDataSet line = new com.github.mikephil.charting.data.LineDataSet(values, "");

      line.setDrawCircles(false);
      line.setDrawFilled(true);
      line.setColor(Color.parseColor("#ead709"));
      line.setLineWidth(2.0f);
      line.setValueTextSize(14f);
      line.setValueTextColor(Color.WHITE);
      line.setValueFormatter(new RoundedValueFormatter(getContext()));
      // The gradient fill drawable is used from API 18; older versions get a plain white fill.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        line.setFillDrawable(
            ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
      } else {
        line.setFillColor(Color.WHITE);
      }

      ArrayList<ILineDataSet> dataSets = new ArrayList<>();
      dataSets.add(line);

      LineData lineData = new LineData(dataSets);
      lineData.setHighlightEnabled(false);

      hourlyChart.setData(lineData);
    }
    // Forces a redraw in both branches.
    hourlyChart.invalidate();
  }

  /**
   * Margins are 16 dp in 12-hour format and 7 dp otherwise. The cast requires the chart's parent
   * to be a LinearLayout.
   */
  public void updateChartMargins() {
    ViewGroup.LayoutParams params = hourlyChart.getLayoutParams();
    if (is12HourFormat()) {
      ((LinearLayout.LayoutParams) params).leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
      ((LinearLayout.LayoutParams) params).rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
    } else {
      ((LinearLayout.LayoutParams) params).leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
      ((LinearLayout.LayoutParams) params).rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
    }
    hourlyChart.setLayoutParams(params);
  }

  /**
   * Stores the entity and fills every weather view from it, then rebuilds the hourly strip, the
   * chart and the daily list. It returns at once when the fragment has no context. Hourly and
   * daily data must be present, with at least one daily entry, because both are read without
   * checks.
   */
  private void updateUi(WeatherEntity weather) {
    if (getContext() == null) {
      return;
    }
    if (shouldSave) {
      PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", getContext());
    }
    if (weather != null) {
      DebugLog.loge("updateUI");

      this.weatherData = weather;
      try {
        // The offset string is in hours, so "5.5" becomes 5.5 * 3,600,000 = 19,800,000 ms. A
        // non-numeric value keeps the previous timeOffset.
        timeOffset = (int) (Float.parseFloat(weather.getOffset()) * (60 * 60 * 1000));
      } catch (NumberFormatException ex) {

      }

      weatherScroll.fullScroll(View.FOCUS_UP);
      adsScroll.fullScroll(View.FOCUS_UP);

      currently = weather.getCurrently();

      // For the saved location the device's clock offset replaces the API's. It is the raw offset
      // plus the daylight saving amount when that is in effect: UTC+1 in summer gives 3,600,000 +
      // 3,600,000 = 7,200,000 ms. That value is stored under KEY_HOME_ADDRESS_OFFSET.
      if (shouldSave) {
        // Save current location
        int deviceOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
          deviceOffset += TimeZone.getDefault().getDSTSavings();
        }
        if (timeOffset != deviceOffset) {
          timeOffset = deviceOffset;
        }
        PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeOffset, getContext());
      }
      int iconId = WeatherUtils.getWeatherIconResource(currently.getIcon());
      // A summary containing "Humid" overrides the mapped icon; the same id is used for
      // precipTypeIcon further down.
      if (currently.getSummary().contains("Humid")) {
        iconId = R.drawable.humidity;
      }
      timezone = weather.getTimezone();
      // currently.getTime() is in seconds, hence the * 1000L. The date line is the weekday
      // abbreviation followed by the user's date format, both shifted by timeOffset.
      dateText.setText(
          DateUtils.formatWithPattern(currently.getTime() * 1000L, timeOffset, "EEE") + " "
              + DateUtils.formatUserDateWithOffset(getContext(), currently.getTime() * 1000L, timeOffset));
      timeText.setText(DateUtils.formatWithPattern(currently.getTime() * 1000L, timeOffset, "HH:mm"));
      summaryText.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), getContext()));

      // Hourly data
      hourlyList = weather.getHourly().getData();

      // Keeps indices 0 to 23, so 49 entries shrink to 24; lists of 24 or fewer are kept as they
      // are.
      if (hourlyList != null && hourlyList.size() > 24) {
        ArrayList<DataHour> first24 = new ArrayList<>();
        for (int i = 0; i <= 23; i++) {
          first24.add(hourlyList.get(i));
        }
        hourlyList = first24;
      }

      dailyList = weather.getDaily().getData();
      // The first daily entry is today. It feeds min, max, sunrise, sunset and moon phase here and
      // in the unit-change handlers.
      today = dailyList.get(0);
      // Sunrise and sunset use "HH:mm" in 24-hour mode and "hh:mm a" in 12-hour mode, shifted by
      // timeOffset.
      if (!is12HourFormat()) {
        sunriseText.setText(
            DateUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                timeOffset, "HH:mm"));
        sunsetText.setText(
            DateUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunsetTime() * 1000L,
                timeOffset, "HH:mm"));
      } else {
        sunriseText.setText(
            DateUtils.formatWithPattern(weather.getDaily().getData().get(0).getSunriseTime() * 1000L,
                timeOffset, "hh:mm a"));
        sunsetText.setText(DateUtils.formatWithPattern(
            weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset,
            "hh:mm a"));
      }
      // Replaces the observation time written above with the current clock time at the location,
      // in the chosen format.
      onTimeTick();

      // Temperatures are shown rounded. In Celsius mode each one is converted first and then
      // rounded, and the unit letter switches between F and C.
      if (isFahrenheit()) {

        tempText.setText(String.valueOf(Math.round(currently.getTemperature())));
        minTempText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
        maxTempText.setText(String.valueOf(Math.round(today.getTemperatureMax())));

        tempTypeText.setText("F");
      } else {
        if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
            & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
          tempText.setText(
              String.valueOf(
                  Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
        } else {
          tempText.setText(
              String.valueOf(
                  Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
        }

        minTempText.setText(
            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))));
        maxTempText.setText(
            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))));
        tempTypeText.setText("C");
      }

      weatherIcon.setImageResource(iconId);

      // Cloud cover and humidity arrive as fractions, so 0.634 shows as 63%.
      cloudCoverText.setText((Math.round(currently.getCloudCover() * 100.0)) + "%");

      humidityText.setText((Math.round(currently.getHumidity() * 100.0)) + "%");

      // The moon phase is stored as a string and parsed as a double; a non-numeric value throws
      // here.
      moonPhaseText.setText(WeatherUtils
          .getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()),
              getContext()));

      moonPhaseIcon.setImageResource(WeatherUtils
          .getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

      StringBuilder builder = new StringBuilder();
      // The UV text is the index truncated to an int, then the level name in parentheses; 6.7
      // shows as 6 followed by its level.
      builder.append((int) currently.getUvIndex()).append(" ");

      builder.append("(")
          .append(WeatherUtils.getUvIndexLevel(getContext(), currently.getUvIndex()))
          .append(")");

      uvIndexText.setText(builder.toString());

      StringBuilder chanceOfRain = new StringBuilder();

      // The precipitation type name is shown in parentheses only when a type is present.
      if (!WeatherUtils.isPrecipTypeEmpty(getContext(), currently.getPrecipType())) {
        chanceOfRain.append("(")
            .append(WeatherUtils.getPrecipTypeName(getContext(), currently.getPrecipType()))
            .append(")");
      }

      // The probability is a fractional string: "0.35" adds " 35", null adds " 0", and unparsable
      // text falls back to " 0". After "%" and trimming, the text reads like "(type) 35%", or
      // "35%" when no type is set.
      try {
        chanceOfRain.append(" ")
            .append(Math.round(Float.parseFloat(
                currently.getPrecipProbability() == null ? "0"
                    : currently.getPrecipProbability()) * 100));
      } catch (NumberFormatException ex) {

        chanceOfRain.append(" 0");
      }
      chanceOfRain.append("%");
      chanceOfRainText.setText(chanceOfRain.toString().trim());

      // rainText shows the same string as chanceOfRainText.
      rainText.setText(chanceOfRain.toString().trim());

      // Shows up to six decimals without trailing zeros, so 0.0 prints "0" and 0.12 prints "0.12".
      DecimalFormat df = new DecimalFormat("#0.######");
      if (isFahrenheit()) {
        dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
        feelsLikeText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
      } else {
        dewPointText.setText(
            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
        feelsLikeText.setText(String.valueOf(
            Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
      }

      updateWindText();
      // Precipitation defaults to millimetres when no unit is stored; any other stored value shows
      // the raw intensity with the inch label.
      if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
          Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
        precipitationText.setText(String.valueOf(df.format(
            WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + getContext()
                .getString(R.string.unit_mm)));
      } else {
        precipitationText.setText(
            df.format(currently.getPrecipIntensity()) + " " + getContext().getString(
                R.string.unit_in));
      }
      // Pressure defaults to mbar. mmHg is rounded and inHg keeps two decimals. hPa and the mbar
      // fallback both show the raw rounded value, each with its own unit label.
      if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
          .equals(Pressure.mmHg.toString())) {
        pressureText.setText(
            String.valueOf(Math.round(WeatherUtils.mbarToMmHg(currently.getPressure())))
                + " " + getContext().getString(R.string.unit_mmHg));
      } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT",
          Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
        pressureText.setText(
            String.valueOf(new DecimalFormat("#0.00").format(WeatherUtils.mbarToInHg(currently.getPressure())))
                + " " + getContext().getString(R.string.unit_inHg));
      } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT",
          Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
        pressureText.setText(
            String.valueOf(Math.round(currently.getPressure())) + " " + getContext()
                .getString(R.string.unit_hPa));
      } else {
        pressureText.setText(
            String.valueOf(Math.round(currently.getPressure())) + " " + getContext()
                .getString(R.string.unit_mbar));
      }

      // The lists are rebuilt only after the fields they read (hourlyList, dailyList, timeOffset,
      // timezone) have been set above.
      setupHourlyList();
      setupDailyList();

      precipTypeIcon.setImageResource(iconId);

      mainActivity.setHeaderImage(WeatherUtils.getBackgroundResource(currently.getIcon()),
          isBackgroundImageHidden());

      weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
        if (weatherScroll.getScrollY() == 0) {
          swipeRefresh.setEnabled(true);
        } else {
          swipeRefresh.setEnabled(false);
        }
      });

      // Posted so the check runs after the summary has been laid out; the detail button appears
      // only when the summary text is cut off.
      summaryText.post(() -> {
        if (WeatherUtils.isTextTruncated(summaryText)) {
          currentlyDetailLayout.setVisibility(View.VISIBLE);
        } else {
          currentlyDetailLayout.setVisibility(View.GONE);
        }
      });
      scrollHourlyToEnd();
    }
  }

  /**
   * Queued through a Handler on the calling thread's looper, so it runs after the current work,
   * once the new hourly adapter is attached. Only right-to-left layouts are scrolled, to the last
   * position.
   */
  private void scrollHourlyToEnd() {
    Handler handler = new Handler();
    handler.post(() -> {
      if (getContext() != null && isRtl()) {
        try {
          hourlyRecycler.scrollToPosition(hourlyRecycler.getAdapter().getItemCount() - 1);
        } catch (Exception ex) {
          DebugLog.loge(ex);
        }
      }
    });
  }

  /**
   * Wind defaults to km/h. The m/s, knot and ft/s options are converted from the stored speed and
   * rounded, and any other stored value shows the raw rounded speed with the mile label. The
   * number, the unit label and the direction name from the bearing are joined with spaces.
   */
  private void updateWindText() {
    if (currently != null) {
      StringBuilder windSpeed = new StringBuilder();
      if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
          WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
        windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
        windSpeed.append(" ").append(getContext().getString(R.string.distance_km));
      } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
          WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
        windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToMs(currently.getWindSpeed()))));
        windSpeed.append(" ").append(getContext().getString(R.string.distance_ms));
      } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
          WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
        windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToKnot(currently.getWindSpeed()))));
        windSpeed.append(" ").append(getContext().getString(R.string.distance_knot));
      } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
          WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
        windSpeed.append(String.valueOf(Math.round(WeatherUtils.mphToFts(currently.getWindSpeed()))));
        windSpeed.append(" ").append(getContext().getString(R.string.distance_fts));
      } else {
        windSpeed.append(String.valueOf(Math.round(currently.getWindSpeed())));
        windSpeed.append(" ").append(getContext().getString(R.string.distance_mi));
      }
      windText.setText(windSpeed + " " + WeatherUtils.getWindDirectionName(currently.getWindBearing(), getContext()));
    }
  }

  /**
   * Redraws every temperature text from currently and today in the new scale. It then rebuilds the
   * hourly and daily lists, because their adapters, bars and chart were built with the old scale.
   */
  @Override public void onTemperatureUnitChanged() {

    super.onTemperatureUnitChanged();

    if (isFahrenheit()) {
      feelsLikeText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
      tempText.setText(String.valueOf(Math.round(currently.getTemperature())));
      minTempText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
      maxTempText.setText(String.valueOf(Math.round(today.getTemperatureMax())));
      tempTypeText.setText("F");
      dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
    } else {
      dewPointText.setText(
          String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
      feelsLikeText.setText(String.valueOf(
          Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
      minTempText.setText(
          String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))));
      maxTempText.setText(
          String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))));
      tempTypeText.setText("C");
      if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
          & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
        tempText.setText(
            String.valueOf(
                Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
      } else {
        tempText.setText(
            String.valueOf(
                Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
      }
    }
    setupHourlyList();
    setupDailyList();
  }

  /**
   * Uses the same unit rule as updateUi: millimetres by default, otherwise the raw intensity in
   * inches.
   */
  @Override public void onPrecipitationUnitChanged() {
    super.onPrecipitationUnitChanged();
    DecimalFormat df = new DecimalFormat("#0.######");
    if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT",
        Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
      precipitationText.setText(String.valueOf(df.format(
          WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + getContext()
              .getString(R.string.unit_mm)));
    } else {
      precipitationText.setText(
          df.format(currently.getPrecipIntensity()) + " " + getContext().getString(
              R.string.unit_in));
    }
  }

  /**
   * Uses the same pressure rule as updateUi, with mbar as the default.
   */
  @Override public void onPressureUnitChanged() {
    super.onPressureUnitChanged();
    if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
        .equals(Pressure.mmHg.toString())) {
      pressureText.setText(
          String.valueOf(Math.round(WeatherUtils.mbarToMmHg(currently.getPressure())))
              + " " + getContext().getString(R.string.unit_mmHg));
    } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT",
        Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
      pressureText.setText(
          String.valueOf(new DecimalFormat("#0.00").format(WeatherUtils.mbarToInHg(currently.getPressure())))
              + " " + getContext().getString(R.string.unit_inHg));
    } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT",
        Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
      pressureText.setText(
          String.valueOf(Math.round(currently.getPressure())) + " " + getContext()
              .getString(R.string.unit_hPa));
    } else {
      pressureText.setText(
          String.valueOf(Math.round(currently.getPressure())) + " " + getContext()
              .getString(R.string.unit_mbar));
    }
  }

  /**
   * Falls back to the default header only when currently is null. Before any data arrives,
   * currently is an empty object, so its icon is what gets mapped.
   */
  @Override public void onBackgroundChanged() {
    super.onBackgroundChanged();
    if (currently != null) {
      mainActivity.setHeaderImage(WeatherUtils.getBackgroundResource(currently.getIcon()),
          isBackgroundImageHidden());
    } else {
      mainActivity.setHeaderImage(R.drawable.bg1, isBackgroundImageHidden());
    }
  }

  @Override public void onWindSpeedUnitChanged() {
    super.onWindSpeedUnitChanged();
    updateWindText();
  }

  /**
   * Runs only after updateUi has set timezone, which means weatherData is set too. It rewrites
   * sunrise, sunset and the clock, then rebuilds the hourly strip, whose adapter took the time
   * format at construction.
   */
  @Override public void onTimeFormatChanged() {
    super.onTimeFormatChanged();
    if (timezone != null) {
      if (!is12HourFormat()) {
        sunriseText.setText(DateUtils.formatWithPattern(
            weatherData.getDaily().getData().get(0).getSunriseTime()
                * 1000L, timeOffset, "HH:mm"));
        sunsetText.setText(DateUtils.formatWithPattern(
            weatherData.getDaily().getData().get(0).getSunsetTime() * 1000L,
            timeOffset, "HH:mm"));
      } else {
        sunriseText.setText(DateUtils.formatWithPattern(
            weatherData.getDaily().getData().get(0).getSunriseTime()
                * 1000L, timeOffset, "hh:mm a"));
        sunsetText.setText(DateUtils.formatWithPattern(
            weatherData.getDaily().getData().get(0).getSunsetTime() * 1000L,
            timeOffset, "hh:mm a"));
      }
      onTimeTick();
      setupHourlyList();
    }
  }

  /**
   * Uses the current clock at the location's offset, not the observation time that updateUi writes
   * to the same view.
   */
  @Override public void onDateFormatChanged() {
    super.onDateFormatChanged();
    dateText.setText(DateUtils.formatCurrentDate(getContext(), timeOffset));
  }

  /**
   * Stops the dialog and spinner for every request type. For WEATHER_REQUEST it re-enables the
   * location control and shows the message as a toast when it is not empty. The header falls back
   * to the default image for every code except -101.
   */
  @Override public void onWeatherError(WeatherRequestType requestType, int code
      , String message) {
    WeatherUtils.dismissLoadingDialog();
    swipeRefresh.setRefreshing(false);
    Log.e(this.getClass().getSimpleName(), "onError: " + address.getFormatted_address());
    if (requestType.equals(WeatherRequestType.WEATHER_REQUEST)) {
      weatherFetcher.setLoading(false);
      mainActivity.setLocationClickable(true);
      if (code != -101) {
        mainActivity.setHeaderImage(R.drawable.bg1, isBackgroundImageHidden());
      }
      swipeRefresh.setRefreshing(false);
      if (!message.isEmpty()) {
        showToast(message);
      }
    }
    super.onWeatherError(requestType, code, message);
  }

  /**
   * A network-level failure resets the header to the default image and stops the spinner.
   */
  @Override public void onErrorResponse(VolleyError error) {
    super.onErrorResponse(error);
    mainActivity.setHeaderImage(R.drawable.bg1, isBackgroundImageHidden());
    swipeRefresh.setRefreshing(false);
  }

  /**
   * Opens the full daily or hourly screen, with the lists, timezone, offset and address name as
   * arguments, and locks the navigation drawer closed while it is shown. Both buttons check
   * hourlyList, which updateUi fills together with dailyList, so neither opens before the first
   * update.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.llMoreDay:
        if (hourlyList.size() != 0) {
          mainActivity.dailyFragment = new DailyWeatherFragment();
          Bundle args = new Bundle();
          args.putSerializable("KEY_DAY", dailyList);
          args.putString("KEY_TIMEZONE", timezone);
          args.putInt("KEY_OFFSET", timeOffset);
          args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
          mainActivity.dailyFragment.setArguments(args);
          NavigationDrawerFragment.drawerLayout
              .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
          mainActivity.showFragment(mainActivity.dailyFragment, true);
        }
        break;
      case R.id.llMoreHour:
        if (hourlyList.size() != 0) {
          mainActivity.hourlyFragment = new HourlyListFragment();
          Bundle args = new Bundle();
          args.putSerializable("KEY_HOURLY", hourlyList);
          args.putSerializable("KEY_DAY", dailyList);
          args.putString("KEY_TIMEZONE", timezone);
          args.putInt("KEY_OFFSET", timeOffset);
          args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
          mainActivity.hourlyFragment.setArguments(args);
          NavigationDrawerFragment.drawerLayout
              .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
          mainActivity.showFragment(mainActivity.hourlyFragment, true);
        }
        break;
      case R.id.tv_detail_currently:
        // The dialog helper is created on the first detail tap and kept for later ones.
        if (detailDialogs == null) {
          detailDialogs = new WeatherDetailDialogs();
        }
        detailDialogs.showCurrentlyDialog(getContext(), currently, timeOffset, today);
        break;
      case R.id.tv_detail_weather_detail:
        if (detailDialogs == null) {
          detailDialogs = new WeatherDetailDialogs();
        }
        detailDialogs.showWeatherDetailDialog(getContext(), weatherData, currently,
            timeOffset);
        break;
      default:
        break;
    }
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onItemClicked(View v, boolean isLongClick) {

  }

  /**
   * A tap on a day cell opens that day's hourly page: position indexes the daily data, and the
   * day's time goes on with the address name, coordinates and timezone. Nothing happens before
   * weatherData exists. Any exception, such as one from an address without geometry, is logged.
   */
  @Override public void onItemClick(View v, int position, boolean isLongClick) {
    switch (v.getId()) {
      case R.id.rl_day_of_week:
        try {
          if (weatherData != null) {
            String name = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat(),
                lng = address.getGeometry().getLocation().getLng();
            long time = weatherData.getDaily().getData().get(position).getTime();
            mainActivity.dayFragment = HourlyWeatherFragment
                .newInstance(name, timezone, lat, lng, time);
            if (address.isCurrentAddress) {
              mainActivity.dayFragment.setUseCurrentAddress(true);
            }
            mainActivity.dayFragment
                .setDayData(weatherData.getDaily().getData().get(position));
            NavigationDrawerFragment.drawerLayout
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainActivity.showFragment(mainActivity.dayFragment, true);
          }
        } catch (Exception ex) {
          DebugLog.loge(ex);
        }
        break;
      default:
        break;
    }
  }

  @Override public void onItemTouched(View v, int position) {

  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Writes the current time at the location's offset. In 24-hour mode the am/pm view is cleared;
   * in 12-hour mode the hours and the marker go to separate views.
   */
  @Override public void onTimeTick() {
    try {
      if (!is12HourFormat()) {
        timeText.setText(DateUtils.formatCurrentTime(timeOffset, "HH:mm"));
        hourTypeText.setText("");
      } else {
        timeText.setText(DateUtils.formatCurrentTime(timeOffset, "hh:mm"));
        hourTypeText.setText(DateUtils.formatCurrentTime(timeOffset, "a"));
      }
    } catch (Exception ex) {
      DebugLog.loge(ex);
    }
  }
}
