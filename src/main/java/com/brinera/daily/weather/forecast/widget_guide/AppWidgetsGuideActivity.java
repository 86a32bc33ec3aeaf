/*
 * Shows a two-column grid of sixteen widget previews and opens a paged guide fragment when a
 * preview or the menu action is tapped. onCreate binds the views, fills the preview list and then
 * builds the adapter over that same list, so the first layout already sees all entries. The guide
 * menu action is hidden while the guide is open and shown again on back. The menu reference for
 * this comes from onCreateOptionsMenu. A bottom banner is attached only when ads are enabled in
 * the app config.
 */
package com.brinera.daily.weather.forecast.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brinera.daily.weather.forecast.AppConfig;
import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.util.AdHelper;
import com.brinera.daily.weather.forecast.util.FragmentHelper;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.OnPreviewClickListener {

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.app_bar_layout)
  AppBarLayout appBarLayout;
  @BindView(R.id.rv_app_widgets)
  RecyclerView rvAppWidgets;

  private Context context;
  /**
   * Shared by reference with the adapter, so it must be filled before or together with an adapter
   * notification.
   */
  private List<WidgetPreview> widgets = new ArrayList<>();
  private AppWidgetPreviewAdapter previewAdapter;

  /**
   * Null until onCreateOptionsMenu runs. Every use checks for null, so an early tap skips the
   * visibility change instead of failing.
   */
  private Menu menu;
  private LinearLayout bannerContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_weather_widget);
    context = this;
    // Binding must come before setSupportActionBar, which reads the toolbar field.
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    // Shows the up arrow, whose press arrives in onSupportNavigateUp.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Loading comes first so the adapter built in setupRecyclerView starts with all sixteen
    // entries.
    loadWidgets();
    setupRecyclerView();
  }

  public void setupRecyclerView() {
    previewAdapter = new AppWidgetPreviewAdapter(context, widgets, this);
    // With two columns the sixteen previews fill eight rows.
    rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
    rvAppWidgets.setAdapter(previewAdapter);

    // The banner container is looked up directly, not through the bound fields.
    bannerContainer = (LinearLayout) findViewById(R.id.ll_banner_bottom);
    loadBanner();
  }
  public void loadBanner(){
    if(AppConfig.adsEnabled) {
      DebugLog.loge("");
      AdHelper.attachBanner(bannerContainer, AppConstants.smartBanner);
    }
  }

  private void loadWidgets() {
    // Clearing first keeps a repeated call from doubling the list to thirty-two entries.
    widgets.clear();
    String widgetLabel = getString(R.string.lbl_widget);
    String transparentWidgetLabel = getString(R.string.lbl_transparent_widget);
    // Each entry pairs its own drawable and a size-tagged label with the background from
    // WeatherUtils. The first eight are regular widgets and the last eight are transparent ones,
    // each in sizes 4x1 to 5x4.
    widgets.add(new WidgetPreview(R.drawable.widget_preview_4x1, widgetLabel + " [4x1]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.widget_preview_4x2, widgetLabel + " [4x2]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.widget_preview_4x3, widgetLabel + " [4x3]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.widget_preview_4x4, widgetLabel + " [4x4]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.widget_preview_5x1, widgetLabel + " [5x1]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.widget_preview_5x2, widgetLabel + " [5x2]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.widget_preview_5x3, widgetLabel + " [5x3]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.widget_preview_5x4, widgetLabel + " [5x4]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x1, transparentWidgetLabel + " [4x1]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x2, transparentWidgetLabel + " [4x2]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x3, transparentWidgetLabel + " [4x3]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x4, transparentWidgetLabel + " [4x4]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x1, transparentWidgetLabel + " [5x1]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x2, transparentWidgetLabel + " [5x2]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x3, transparentWidgetLabel + " [5x3]", WeatherUtils.getPreviewBackground()));
    widgets.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x4, transparentWidgetLabel + " [5x4]", WeatherUtils.getPreviewBackground()));
  }

  public synchronized void showGuideFragment() {
    // Pops every back stack entry first, so each open starts from an empty stack rather than
    // piling guides on top of each other.
    FragmentHelper.popAllBackStack(getSupportFragmentManager());
    FragmentHelper
        .replaceFragment(AppWidgetsGuideFragment.newInstance(), true, "AppWidgetsGuideFragment",
            getSupportFragmentManager(), R.id.fragment_container);
    // The guide action stays hidden while the guide is up, and onBackPressed makes it visible
    // again.
    if (menu != null) {
      menu.findItem(R.id.action_widget_guide).setVisible(false);
    }
  }

  /**
   * Every preview opens the same guide, because the tapped item is not passed along.
   */
  @Override
  public void onPreviewClick() {
    showGuideFragment();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
    this.menu = menu;
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_widget_guide) {
      showGuideFragment();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // showGuideFragment is the only place here that adds a fragment, so a back stack entry means
    // the guide is open and its action is restored before super pops it. With an empty stack,
    // super closes the activity.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0 && menu != null) {
      menu.findItem(R.id.action_widget_guide).setVisible(true);
    }
    super.onBackPressed();
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up behaves like back: it closes the guide if it is open and otherwise leaves the activity.
    onBackPressed();
    return super.onSupportNavigateUp();
  }
}
