package com.brinera.daily.weather.forecast.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brinera.daily.weather.forecast.MainActivity;

/**
 * Opened by a tap on a widget: starts the app at the widget's place (KEY_LOCATION_WIDGET, none
 * for a widget without a place).
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("KEY_HAS_WIDGET", true);
        // A widget without a place passes null through unchanged.
        intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getStringExtra("KEY_LOCATION_WIDGET"));
        startActivity(intent);
        // Finishes at once, so this screen never stays in the back stack.
        finish();
    }
}
