package com.brinera.daily.weather.forecast.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brinera.daily.weather.forecast.receiver.LockScreenReceiver;

/**
 * Runs while the lock screen feature is on: screen-on can only be received by a receiver
 * registered at run time, so this service holds the LockScreenReceiver that brings up LockScreen.
 */
public class ServiceLockScreen extends Service {
    private LockScreenReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound. Returning null refuses any binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new LockScreenReceiver();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate must be unregistered here, or Android reports it as
        // leaked when the service ends.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
