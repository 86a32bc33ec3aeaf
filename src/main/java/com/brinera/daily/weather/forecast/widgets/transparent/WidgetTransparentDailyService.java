/*
 * Gives the host a TransparentWidgetViewsFactory built from this service and the requesting
 * intent.
 */
package com.brinera.daily.weather.forecast.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService{
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {

		return new TransparentWidgetViewsFactory(this, intent);
	}
}
