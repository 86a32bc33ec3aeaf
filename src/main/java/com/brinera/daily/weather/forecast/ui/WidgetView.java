/*
 * Empty interface implemented by BaseWidget; it adds nothing to ActivityView.
 */
package com.brinera.daily.weather.forecast.ui;

public interface WidgetView extends ActivityView {
}
