/*
 * Reads screen facts from resources and the window manager: tablet size class, real and usable
 * heights, width, and the status bar height, all in px.
 */
package com.brinera.daily.weather.forecast.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplayUtils {

    public static boolean isTablet(Resources resources) {
        // The mask keeps only the size bits, so both large and xlarge screens count as tablets.
        return (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The whole screen height in px, navigation bar included.
     */
    public static int getScreenHeight(Context context) {
        // getRealSize includes the system bars, unlike heightPixels below.
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    /**
     * The height in px that apps can use.
     */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such dimen resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
