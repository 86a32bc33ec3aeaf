/*
 * Serves one page fragment per guide step, created on demand from the step at that position. The
 * page count follows the size of the shared step list, which is held by reference.
 */
package com.brinera.daily.weather.forecast.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends FragmentPagerAdapter {

  List<GuideStep> steps;

  public GuidePagerAdapter(FragmentManager fm, List<GuideStep> steps) {
    super(fm);
    this.steps = steps;
  }

  @Override
   public Fragment getItem(int position) {
    // position runs from 0 to getCount() minus 1, so it always indexes a valid step.
    return PagerWidgetGuideItem.newInstance(steps.get(position));
  }

  @Override
  public int getCount() {
    return steps.size();
  }
}
