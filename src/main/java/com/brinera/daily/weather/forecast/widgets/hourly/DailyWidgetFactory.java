package com.brinera.daily.weather.forecast.widgets.hourly;

import android.content.Context;
import android.content.Intent;

import com.brinera.daily.weather.forecast.widgets.transparent.TransparentWidgetViewsFactory;

/**
 * Supplies the rows of the 4x4 widget's day list: five days a page, as the transparent widgets'
 * day list does.
 */
public class DailyWidgetFactory extends TransparentWidgetViewsFactory {

    public DailyWidgetFactory(Context context, Intent intent) {
        // Adds nothing; the rows and paging all come from TransparentWidgetViewsFactory.
        super(context, intent);
    }
}
