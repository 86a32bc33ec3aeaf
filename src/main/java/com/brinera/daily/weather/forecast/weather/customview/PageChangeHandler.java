package com.brinera.daily.weather.forecast.weather.customview;

import android.support.v4.view.ViewPager;

import com.brinera.daily.weather.forecast.adapters.WeatherPagerAdapter;
import com.brinera.daily.weather.forecast.custom.CustomViewPager;
import com.brinera.daily.weather.forecast.models.Location.Address;

import java.util.ArrayList;

/**
 * Keeps the home pager looping: a page that comes to rest on one of the two copy pages at the ends
 * is swapped, without animation, for the real page it copies. A selected page is shown with its
 * address and banner.
 */
public class PageChangeHandler implements ViewPager.OnPageChangeListener {
    /**
     * Adapter pages are the addresses plus one copy at each end.
     */
    private final CustomViewPager pager;
    private final WeatherPagerAdapter pagerAdapter;
    private final ArrayList<Address> addresses;

    public PageChangeHandler(CustomViewPager pager, WeatherPagerAdapter pagerAdapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.pagerAdapter = pagerAdapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Called at the start of a settle, before the idle state.
        pagerAdapter.updateFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Acts only when the pager comes to rest; with fewer than two addresses no swap is made.
        if (state != ViewPager.SCROLL_STATE_IDLE || addresses.size() < 2) {
            return;
        }
        // Page 0 copies the last address and the last page copies the first one.
        int position = pager.getCurrentItem();
        // With 3 addresses the pages are 0..4: page 0 jumps to 3, page 4 jumps to 1.
        if (position == 0) {
            // false: no animation, so the jump looks like staying on the same place.
            pager.setCurrentItem(addresses.size(), false);
        } else if (position == addresses.size() + 1) {
            pager.setCurrentItem(1, false);
        }
    }
}
