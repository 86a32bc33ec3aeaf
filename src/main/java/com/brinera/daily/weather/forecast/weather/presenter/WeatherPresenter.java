package com.brinera.daily.weather.forecast.weather.presenter;

import com.brinera.daily.weather.forecast.fragments.ForecastBaseFragment;

/**
 * The presenter of a forecast screen; it only keeps its screen.
 */
public class WeatherPresenter {
    /**
     * Held strongly, so a presenter kept longer keeps its screen in memory.
     */
    private final ForecastBaseFragment view;

    public WeatherPresenter(ForecastBaseFragment view) {
        this.view = view;
    }
}
