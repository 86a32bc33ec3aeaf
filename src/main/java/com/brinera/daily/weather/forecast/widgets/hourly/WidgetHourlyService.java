/*
 * Returns an HourlyWidgetFactory built from this service and the binding intent for a widget's
 * hourly list.
 */
package com.brinera.daily.weather.forecast.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyWidgetFactory(this, intent);
    }
}
