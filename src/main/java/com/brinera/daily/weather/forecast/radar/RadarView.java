/*
 * Screen calls made by RadarPresenter, together with the type-selection callback inherited from
 * RadarPage.
 */
package com.brinera.daily.weather.forecast.radar;

import com.brinera.daily.weather.forecast.models.AppSettings;
import com.brinera.daily.weather.forecast.models.Location.Address;
import com.brinera.daily.weather.forecast.ui.MvpView;

public interface RadarView extends MvpView, RadarPage {
    void showSettings(AppSettings settings);

    void showAddress(Address address);

    void showRadarPage(String html);
}
