/*
 * Wraps fragment back stack operations: clearing the whole stack and replacing a container's
 * fragment.
 */
package com.brinera.daily.weather.forecast.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

    public static void popAllBackStack(FragmentManager fragmentManager) {
        // A null name with INCLUSIVE pops every entry, and does it synchronously before returning.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag,
                                       FragmentManager fragmentManager, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToBackStack) {
            // The tag also names the back stack entry.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
