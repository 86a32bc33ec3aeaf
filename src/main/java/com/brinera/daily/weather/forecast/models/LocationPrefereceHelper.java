/*
 * Saves and reads one int location index under the key POSITION, handing both directions to
 * PreferenceHelper with the caller's Context.
 */
package com.brinera.daily.weather.forecast.models;

import android.content.Context;

import com.brinera.daily.weather.forecast.database.PreferenceHelper;

public class LocationPrefereceHelper
{

    private static final String POSITION_KEY = "POSITION";

    public void setLocationPosition(int index, Context context)
    {

        PreferenceHelper.saveIntSPR(POSITION_KEY, index, context);
    }

    public int getLocationPosition(Context context)
    {


        return PreferenceHelper.getIntSPR(POSITION_KEY, context);
    }
}
