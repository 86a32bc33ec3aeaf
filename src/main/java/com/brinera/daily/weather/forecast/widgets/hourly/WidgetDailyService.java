/*
 * Returns a DailyWidgetFactory built from this service and the binding intent for a widget's daily
 * list.
 */
package com.brinera.daily.weather.forecast.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DailyWidgetFactory(this, intent);
    }
}
