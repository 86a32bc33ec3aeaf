/*
 * Runs a four-page walkthrough on adding app widgets, with a dot indicator and a button that reads
 * next until the last page and then acts as finish. onViewCreated fills the step list, builds the
 * pager adapter over it with the child fragment manager, links the indicator, and keeps the button
 * in step with page selection. On the last page, tapping the button sends a back press to the
 * activity, which pops this fragment and restores its menu action. Views are bound in onCreateView
 * and released in onDestroyView.
 */
package com.brinera.daily.weather.forecast.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {

  @BindView(R.id.pager_widget_guide)
  ViewPager pagerWidgetGuide;
  @BindView(R.id.circle_pager)
  CirclePageIndicatorLockScreen circlePager;
  @BindView(R.id.tv_next_guide)
  TextView tvNextGuide;
  @BindView(R.id.iv_next_guide)
  AppCompatImageView ivNextGuide;


  private List<GuideStep> steps = new ArrayList<>();
  private GuidePagerAdapter adapter;
  private Context context;
  /**
   * Set by bind in onCreateView and used in onDestroyView to release the view fields.
   */
  private Unbinder unbinder;

  public static AppWidgetsGuideFragment newInstance() {
    Bundle args = new Bundle();
    AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    circlePager.setStrokeColor(Color.BLUE);
    circlePager.setFillColor(Color.BLUE);
    // Steps must be loaded before the adapter is built, because the adapter's page count is the
    // list size.
    loadSteps();
    // The child fragment manager is used because the pages are fragments nested inside this one.
    adapter = new GuidePagerAdapter(getChildFragmentManager(), steps);
    pagerWidgetGuide.setAdapter(adapter);
    circlePager.setViewPager(pagerWidgetGuide);
    // No selection event fires for the starting page, so the button is set for page 0 by hand.
    updateNextButton(0);
    pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int page) {
        updateNextButton(page);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void loadSteps() {
    // onViewCreated runs again whenever the view is recreated, so clearing keeps the list at four
    // steps instead of growing to eight.
    steps.clear();
    steps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_0),
        R.drawable.guide_step_0));
    steps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_1),
        R.drawable.guide_step_1));
    steps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_2),
        R.drawable.guide_step_2));
    steps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_3),
        R.drawable.guide_step_3));
  }

  private void updateNextButton(int pos) {
    // With four steps the last index is 3. Pages 0 to 2 show the next label with an arrow, and
    // page 3 shows the got-it label with a check.
    if (pos == steps.size() - 1) {
      tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
      ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
    } else {
      tvNextGuide.setText(getString(R.string.lbl_next));
      ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
    }
  }

  @OnClick(R.id.ll_next_page)
  void onNextGuide() {
    if (pagerWidgetGuide.getCurrentItem() == steps.size() - 1) {
      // The last page exits through the activity's back handling rather than popping directly, so
      // the guide menu action is shown again.
      getActivity().onBackPressed();
    } else {
      pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
    }
  }

  // Consumes clicks on the container.
  @OnClick(R.id.rl_container)
  void fakeClick(){

  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the bound fields so they don't keep the destroyed view alive.
    unbinder.unbind();
  }
}
