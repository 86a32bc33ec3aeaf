/*
 * Wraps Volley GET requests behind four entry points that differ only in how results reach the
 * caller: a generic ResponseCallback, a WeatherListener with integer error codes, a
 * WeatherListener that also gets caller-supplied extra info back, and a context variant that
 * rejects empty bodies. Each one builds a StringRequest that reads the body as UTF-8, turns off
 * the Volley cache and adds the request to the application's shared queue under a tag. When
 * cancelAllRequest is true, requests already queued with the same tag are cancelled first, so only
 * the newest request for that tag delivers a result. The first three methods make a single 5
 * second attempt; the context variant keeps Volley's default retry policy.
 */
package com.brinera.daily.weather.forecast.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.brinera.daily.weather.forecast.BaseApplication;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.utility.DebugLog;

public class HttpRequester {
    /**
     * On success the callback receives the decoded body as a String, or an empty string if
     * decoding yields null. On failure it receives the VolleyError object itself, so callers
     * cannot assume data is always a String.
     */
    public void request(final String url, final String requestTag, final boolean cancelAllRequest, final ResponseCallback callback){

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                 // The decoded text, not the raw body, is both logged and delivered.
                 response = WeatherUtils.decodeResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null)
                    callback.onResult(true, response != null ? response : "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onResult(false, error);

            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // StringRequest's own parsing takes the charset from the Content-Type header; this
                // override always reads the bytes as UTF-8 and keeps Volley's cache metadata
                // parsed from the headers.
                Response result = null;
                try {
                    String parsed = new String(response.data, "UTF-8");
                    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return result;
            }
        };

        //Set Retry Policy
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0.0F));
        // With the policy above (5000 ms timeout, zero retries, backoff multiplier 0) and caching
        // off, each call makes exactly one network attempt, and a slow server fails after about
        // five seconds.
        request.setShouldCache(false);

        try {
            // Cancelling before adding keeps the new request alive: only requests already queued
            // under requestTag are dropped, and Volley delivers nothing to the listeners of
            // cancelled requests.
            if (cancelAllRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            BaseApplication.getInstance().addToRequestQueue(request, requestTag);
        } catch (Exception e) {
        }
    }


    /**
     * Sets up the request like request(), but turns errors into integer codes for the
     * WeatherListener, and the success call passes an empty extra-info string.
     */
    public void requestWithListener(final String url, final String requestTag, final boolean cancelAllRequest, final WeatherListener listener, final WeatherRequestType requestType){

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = WeatherUtils.decodeResponse(response);
                DebugLog.logd("response: " + response);
                if (listener != null)
                    listener.onWeatherSuccess(requestType, response, "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError",  error.toString());
                if (listener != null) {
                    // Order matters because in Volley NoConnectionError is a subclass of
                    // NetworkError, so it must be tested before NetworkError to get 201 rather
                    // than 102. Every code carries the same "Network Error" text, so only the
                    // number tells the cases apart. A VolleyError of any other type matches no
                    // branch, and the listener is not called.
                    if (error instanceof com.android.volley.TimeoutError) {
                        listener.onWeatherError(requestType,408, "Network Error");
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        listener.onWeatherError(requestType,201, "Network Error");
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        listener.onWeatherError(requestType,401, "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onWeatherError(requestType,100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onWeatherError(requestType,102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onWeatherError(requestType,103, "Network Error");
                    }
                }

            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response result = null;
                try {
                    String parsed = new String(response.data, "UTF-8");
                    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return result;
            }
        };

        //Set Retry Policy
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0.0F));
        request.setShouldCache(false);

        try {
            if (cancelAllRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            BaseApplication.getInstance().addToRequestQueue(request, requestTag);
        } catch (Exception e) {
        }
    }

    /**
     * Same as requestWithListener, except that extraInfo is handed back unchanged in
     * onWeatherSuccess, so the caller can match a result to the call that asked for it.
     */
    public void requestWithListenerAndTag(final String url, final String requestTag, final boolean cancelAllRequest, final WeatherListener listener, final WeatherRequestType requestType, final String extraInfo){

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // decodeResponse runs twice here, once for the log line and once for delivery, and
                // a null result is passed on as is, unlike in request().
                DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));
                if (listener != null)
                    listener.onWeatherSuccess(requestType, WeatherUtils.decodeResponse(response), extraInfo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError",  error.toString());
                if (listener != null) {
                    if (error instanceof com.android.volley.TimeoutError) {
                        listener.onWeatherError(requestType,408, "Network Error");
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        listener.onWeatherError(requestType,201, "Network Error");
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        listener.onWeatherError(requestType,401, "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onWeatherError(requestType,100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onWeatherError(requestType,102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onWeatherError(requestType,103, "Network Error");
                    }
                }

            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response result = null;
                try {
                    String parsed = new String(response.data, "UTF-8");
                    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return result;
            }

        };

        //Set Retry Policy
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0.0F));
        request.setShouldCache(false);

        try {
            if (cancelAllRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            BaseApplication.getInstance().addToRequestQueue(request, requestTag);
        } catch (Exception e) {
        }
    }

    /**
     * The context argument is not used. Success needs a non-empty body; an empty or null body is
     * reported as a failure with the text "Server error". A Volley failure arrives as the error's
     * string form, so data is always a String here.
     */
    public void requestWithContext(Context context, final String url, final String requestTag, final boolean cancelAllRequest, final ResponseCallback callback){

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null || response.isEmpty()) {
                    if (callback != null)
                        callback.onResult(false, "Server error");
                } else {
                    if (callback != null)
                        callback.onResult(true, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onResult(false, String.valueOf(error));
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response result = null;
                try {
                    String parsed = new String(response.data, "UTF-8");
                    result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return result;
            }
        };
        // No retry policy is set, so Volley's default timeout and retry count apply, unlike the
        // other three methods.
        request.setShouldCache(false);

        try {
            if (cancelAllRequest)
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            BaseApplication.getInstance().addToRequestQueue(request, requestTag);
        } catch (Exception e) {
        }
    }
}
