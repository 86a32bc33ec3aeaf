package com.brinera.daily.weather.forecast.ui;

/**
 * Declares no methods; it links BaseActivity and WidgetView to MvpView.
 */
public interface ActivityView extends MvpView {
}
