/*
 * Base screen that hides the soft keyboard on taps outside a focused text field, passes activity
 * results on to fragments and offers dialog helpers. It registers with DailyWeatherLoader and
 * CurrentWeatherLoader in onCreate and unregisters in onDestroy, so each instance stays listed
 * only while it is alive. The weather listener hooks are empty so that subclasses can override
 * them.
 */
package com.brinera.daily.weather.forecast.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.listeners.alerts.AlertWeatherListener;
import com.brinera.daily.weather.forecast.weather.listeners.daily.DailyWeatherListener;
import com.brinera.daily.weather.forecast.weather.CurrentWeatherLoader;
import com.brinera.daily.weather.forecast.weather.DailyWeatherLoader;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements ActivityView, DailyWeatherListener, AlertWeatherListener {
    private ProgressDialog progressDialog;
    private MaterialDialog loadingDialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatching because handling the touch can move it; the keyboard
        // logic runs only if a text field had focus when the touch began.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns raw screen coordinates into the view's parent coordinates so they can be
            // compared with getLeft and getRight. With the view at screen x 100, left 20 and a
            // touch at raw x 50, x = 50 + 20 - 100 = -30, which is left of 20 and so outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            // The position where the finger lifts decides, so a touch that ends inside the field
            // keeps the keyboard.
            if (event.getAction() == MotionEvent.ACTION_UP)
                if ((x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        initLoadingDialog();
        DailyWeatherLoader.register(this);
        CurrentWeatherLoader.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Each non-null fragment receives every result, whatever the request code, before the
        // activity's own handling.
        for (Fragment fragment : fragments) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initLoadingDialog() {
        loadingDialog = WeatherUtils.createLoadingDialog(this);
    }

    /**
     * BaseWidget calls this when a widget is created with this activity as its context; it does
     * nothing here.
     */
    public void onBaseReady() {

    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onBackgroundChanged() {

    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their references are dropped, so no dialog window stays
        // attached after the activity is destroyed.
        hideProgress();
        hideLoadingDialog();
        loadingDialog = null;
        progressDialog = null;

        DailyWeatherLoader.unregister(this);
        CurrentWeatherLoader.unregister(this);

        super.onDestroy();
    }
}
