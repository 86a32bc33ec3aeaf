/*
 * FrameLayout base whose constructor stores a BaseActivity context and calls that activity's
 * onBaseReady hook. With any other context, getBaseActivity returns null.
 */
package com.brinera.daily.weather.forecast.ui;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseWidget extends FrameLayout implements WidgetView {
    private BaseActivity activity;
    public BaseWidget(Context context) {
        super(context);
        attachActivity(context);
    }

    private void attachActivity(Context context){
        if( context instanceof BaseActivity){
            activity = (BaseActivity)context;
            activity.onBaseReady();
        }
    }

    protected abstract void initView();

    public BaseActivity getBaseActivity(){
        return activity;
    }
}
