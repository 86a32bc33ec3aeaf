/*
 * Single-method callback: a success flag plus a payload whose type depends on the caller.
 */
package com.brinera.daily.weather.forecast.network;

public interface ResponseCallback {
    void onResult(boolean isSuccess, Object data);

}
