package com.brinera.daily.weather.forecast.network;

import android.content.Context;
import android.util.Log;

import com.a.a.a.l;
import com.a.a.j;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.u;
import com.brinera.daily.weather.forecast.BaseApplication;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.utility.DebugLog;

public class HttpRequester {
    public void request(final String url, final String requestTag, final boolean cancelAllRequest, final ResponseCallback callback){

        l request = new l(0, url, new p.b_2<String>() {
            @Override
            public void a(String response) {
                 response = WeatherUtils.decodeResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null)
                    callback.onResult(true, response != null ? response : "");
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                if (callback != null)
                    callback.onResult(true, error);

            }
        }) {

            @Override
            protected p<String> a(k response) {
                p result = null;
                try {
                    String parsed = new String(response.b, "UTF-8");
                    result = p.a(parsed, com.a.a.a.g.a(response));
                } catch (Exception e) {
                }
                return result;
            }
        };

        //Set Retry Policy
        request.a(new com.a.a.e(
                5000,
                0,
                0.0F));
        request.a(false);

        try {
            if (cancelAllRequest)
                BaseApplication.getInstance().getRequestQueue().a(requestTag);
            BaseApplication.getInstance().addToRequestQueue(request, requestTag);
        } catch (Exception e) {
        }
    }


    public void requestWithListener(final String url, final String requestTag, final boolean cancelAllRequest, final WeatherListener listener, final WeatherRequestType requestType){

        l request = new l(0, url, new p.b_2<String>() {
            @Override
            public void a(String response) {
                response = WeatherUtils.decodeResponse(response);
                DebugLog.logd("response: " + response);
                if (listener != null)
                    listener.onWeatherSuccess(requestType, response, "");
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                Log.e("VolleyError",  error.toString());
                if (listener != null) {
                    if (error instanceof com.a.a.t) {
                        listener.onWeatherError(requestType,408, "Network Error");
                    } else if (error instanceof com.a.a.l) {
                        listener.onWeatherError(requestType,201, "Network Error");
                    } else if (error instanceof com.a.a.a_2) {
                        listener.onWeatherError(requestType,401, "Network Error");
                    } else if (error instanceof s) {
                        listener.onWeatherError(requestType,100, "Network Error");
                    } else if (error instanceof j) {
                        listener.onWeatherError(requestType,102, "Network Error");
                    } else if (error instanceof m) {
                        listener.onWeatherError(requestType,103, "Network Error");
                    }
                }

            }
        }) {

            @Override
            protected p<String> a(k response) {
                p result = null;
                try {
                    String parsed = new String(response.b, "UTF-8");
                    result = p.a(parsed, com.a.a.a.g.a(response));
                } catch (Exception e) {
                }
                return result;
            }
        };

        //Set Retry Policy
        request.a(new com.a.a.e(
                5000,
                0,
                0.0F));
        request.a(false);

        try {
            if (cancelAllRequest)
                BaseApplication.getInstance().getRequestQueue().a(requestTag);
            BaseApplication.getInstance().addToRequestQueue(request, requestTag);
        } catch (Exception e) {
        }
    }

    public void requestWithListenerAndTag(final String url, final String requestTag, final boolean cancelAllRequest, final WeatherListener listener, final WeatherRequestType requestType, final String extralInfo){

        l request = new l(0, url, new p.b_2<String>() {
            @Override
            public void a(String response) {

                DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));
                if (listener != null)
                    listener.onWeatherSuccess(requestType, WeatherUtils.decodeResponse(response), extralInfo);
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                Log.e("VolleyError",  error.toString());
                if (listener != null) {
                    if (error instanceof com.a.a.t) {
                        listener.onWeatherError(requestType,408, "Network Error");
                    } else if (error instanceof com.a.a.l) {
                        listener.onWeatherError(requestType,201, "Network Error");
                    } else if (error instanceof com.a.a.a_2) {
                        listener.onWeatherError(requestType,401, "Network Error");
                    } else if (error instanceof s) {
                        listener.onWeatherError(requestType,100, "Network Error");
                    } else if (error instanceof j) {
                        listener.onWeatherError(requestType,102, "Network Error");
                    } else if (error instanceof m) {
                        listener.onWeatherError(requestType,103, "Network Error");
                    }
                }

            }
        }) {

            @Override
            protected p<String> a(k response) {
                p result = null;
                try {
                    String parsed = new String(response.b, "UTF-8");
                    result = p.a(parsed, com.a.a.a.g.a(response));
                } catch (Exception e) {
                }
                return result;
            }

        };

        //Set Retry Policy
        request.a(new com.a.a.e(
                5000,
                0,
                0.0F));
        request.a(false);

        try {
            if (cancelAllRequest)
                BaseApplication.getInstance().getRequestQueue().a(requestTag);
            BaseApplication.getInstance().addToRequestQueue(request, requestTag);
        } catch (Exception e) {
        }
    }

    public void requestWithContext(Context context, final String url, final String requestTag, final boolean cancelAllRequest, final ResponseCallback callback){

        l request = new l(0, url, new p.b_2<String>() {
            @Override
            public void a(String response) {
                if (response == null || response.isEmpty()) {
                    if (callback != null)
                        callback.onResult(false, "Server error");
                } else {
                    if (callback != null)
                        callback.onResult(true, response);
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                if (callback != null)
                    callback.onResult(false, String.valueOf(error));
            }
        }) {

            @Override
            protected p<String> a(k response) {
                p result = null;
                try {
                    String parsed = new String(response.b, "UTF-8");
                    result = p.a(parsed, com.a.a.a.g.a(response));
                } catch (Exception e) {
                }
                return result;
            }
        };
        request.a(false);

        try {
            if (cancelAllRequest)
                BaseApplication.getInstance().getRequestQueue().a(requestTag);
            BaseApplication.getInstance().addToRequestQueue(request, requestTag);
        } catch (Exception e) {
        }
    }
}
