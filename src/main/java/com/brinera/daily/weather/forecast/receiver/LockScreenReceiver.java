/*
 * Decides after each broadcast whether the LockScreen service should run. If the lock screen is
 * disabled, it is dismissed at once. Otherwise the call-state flags are refreshed when phone-state
 * permission is granted, and the service is stopped. It is then started again only for screen-on
 * or boot-completed actions, with a network connection, no call in progress, KEY_LOCK_SCREEN set
 * and at least one saved address; in every other case the lock screen is dismissed.
 */
package com.brinera.daily.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.brinera.daily.weather.forecast.database.ApplicationModules;
import com.brinera.daily.weather.forecast.database.PreferenceHelper;
import com.brinera.daily.weather.forecast.service.LockScreen;
import com.brinera.daily.weather.forecast.util.PermissionHelper;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.utility.DebugLog;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * These are instance fields, so they carry over between broadcasts only when the same receiver
     * object handles them. Without phone-state permission they keep their earlier values.
     */
    public volatile boolean isRinging = false;
    public volatile boolean isOffHook = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            WeatherUtils.dismissLockScreen(context);
        } else {
            String action = intent.getAction();

            // Track the call state so the lock screen is not shown during a call
            if (PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        DebugLog.loge("CALL_STATE_RINGING");
                        isRinging = true;
                        break;
                    // Answering a call clears ringing and sets off-hook, so either flag alone is
                    // enough to block the lock screen.
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        DebugLog.loge("CALL_STATE_OFFHOOK");
                        isOffHook = true;
                        isRinging = false;
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        DebugLog.loge("CALL_STATE_IDLE");
                        isRinging = false;
                        isOffHook = false;
                        break;
                }
            }

            // The service is always stopped first, so a qualifying event starts a fresh instance
            // and any other event leaves it stopped.
            Intent iService = new Intent(context, LockScreen.class);
            context.stopService(iService);
            if (WeatherUtils.isNetworkConnected(context)
                    && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED)) && !isOffHook && !isRinging && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                try {
                    // If the address lookup throws, the error is logged and the service stays
                    // stopped, and dismissLockScreen is not called.
                    if (!ApplicationModules.getAddressList(context).isEmpty()) {
                        context.startService(iService);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            } else {
                WeatherUtils.dismissLockScreen(context);
            }
        }
    }
}
