package com.brinera.daily.weather.forecast.network;

/**
 * Receives a result's raw text or an error code, tagged by request type.
 */
public interface WeatherListener {
     void onWeatherSuccess(WeatherRequestType type, String data, String extraInfo);

     void onWeatherError(WeatherRequestType type, int error, String message);

}
