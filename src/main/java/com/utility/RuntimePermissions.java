package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RuntimePermissions {
    public static boolean checkAccessLocationPermission(Context context) {
        // Checks fine location only, though the request asks for coarse too.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context must be an activity; its onRequestPermissionsResult gets the answer as request
     * 1004.
     */
    public static void requestLocationPermission(Context context) {
        // The cast throws when the context is not an activity. Both permissions share one dialog
        // and one result.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                1004);
    }

    /**
     * Drawing over other apps is allowed without asking before Android 6.
     */
    public static boolean checkOverlayPermission(Context context) {
        // canDrawOverlays exists only from Android 6, and the version test before it keeps it from
        // running on older systems.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user allows drawing over other apps.
     */
    public static void requestOverlayPermission(Activity activity) {
        // Below Android 6 this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The package: URI opens this app's own entry rather than the full list.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }
}
