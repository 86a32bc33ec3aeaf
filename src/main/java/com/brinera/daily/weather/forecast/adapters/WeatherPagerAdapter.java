/*
 * Drives a looping pager of HomeWeatherFragment pages, one per saved address. With more than one
 * address it adds a copy page at each end: page 0 repeats the last address and the final page
 * repeats the first, so addresses A, B, C give 5 pages C, A, B, C, A. Fragments are created lazily
 * in getItem and kept in a SparseArray by page. refreshFragment, updateFragment and reloadFragment
 * act on that cache and skip pages not yet created.
 */
package com.brinera.daily.weather.forecast.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.brinera.daily.weather.forecast.fragments.HomeWeatherFragment;
import com.brinera.daily.weather.forecast.models.Location.Address;

import java.util.ArrayList;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Keyed by page position, not by address index. A null value means the page has not been
     * created yet.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean initialized = true;


    public WeatherPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        if(this.addresses == null) {
            this.addresses = new ArrayList<>();
        }
        resetFragments();
    }

    private void resetFragments() {
        fragments.clear();
        int addressCount = addresses.size();
        // Uses the same page count rule as getCount, so every page starts with an empty slot.
        int count = addressCount > 1 ? addressCount + 2 : addressCount;
        for(int i = 0; i < count; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int index = toAddressIndex(position);

        // A cached fragment is returned again, so asking for the same page twice gives the same
        // instance. The second argument is false only for page 1.
        if(fragments.get(position) == null) {
            fragments.put(
                    position,
                    HomeWeatherFragment.newInstance(addresses.get(index), position == 1 ? false : true)
            );
        }
        return fragments.get(position);
    }

    // Page 0 shows the last address and the page after the last address shows the first one again
    public int toAddressIndex(int position) {
        // With a single address there are no copy pages, and page 0 maps to index 1 - 1 = 0.
        int index = addresses.size();
        if(position == 0) {
            index--;
        }
        else if(position == index + 1) {
            index = 0;
        }
        else {
            index = position - 1;
        }
        return index;
    }

    @Override
    public int getCount() {
        int count = addresses.size();
        return count > 1 ? count + 2 : count;
    }

    public void refreshFragment(int position) {
        int addressCount = addresses.size();
        // The copy pages at either end never show the banner; a single address has no copies.
        boolean shouldShowBanner = addressCount == 1 || position != 0 && position != addressCount + 1;

        // With 3 addresses, pages 0 and 4 never get showAdBanner. With one address, page 0 does.
        if(fragments.get(position) != null && shouldShowBanner) {
            ((HomeWeatherFragment) fragments.get(position)).showAdBanner();
        }
    }

    public void updateFragment(int position) {
        int addressCount = addresses.size();
        boolean shouldShowBanner = false;
        if(position == 0) {
            // Here addressCount is reused as the address index; on the copy pages nothing is
            // updated because shouldShowBanner stays false. A single address is page 0 itself.
            addressCount--;
            shouldShowBanner = addressCount == 0;
        }
        else if(position == addressCount + 1) {
            addressCount = 0;
            shouldShowBanner = false;
        }
        else {
            addressCount = position - 1;
            shouldShowBanner = true;
        }

        if(fragments.get(position) != null && shouldShowBanner) {
            ((HomeWeatherFragment) fragments.get(position)).updateAddress(
                    addresses.get(addressCount),
                    addressCount == 0 ? true : false);
            ((HomeWeatherFragment) fragments.get(position)).showAdBanner();
        }
    }

    public void reloadFragment(int position) {
        int addressesCount = addresses.size();
        int index = 0;
        if(position == 0) {
            index = addressesCount - 1;
        }
        else if(position == addressesCount + 1) {
            index = 0;
        }
        else {
            index = position - 1;
        }

        // Unlike updateFragment, copy pages are updated too and showAdBanner is not called. The
        // second argument is true only for the first address.
        if(fragments.get(position) != null) {
            ((HomeWeatherFragment) fragments.get(position)).updateAddress(
                    addresses.get(index), index == 0 ? true : false);
        }
    }

    public int getAddressCount() {
        return addresses == null ? 0 : addresses.size();
    }
}
