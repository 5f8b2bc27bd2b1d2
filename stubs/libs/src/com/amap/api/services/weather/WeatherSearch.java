// Stand-in for the AMap search SDK weather classes, written for this project from their callers.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.StandInServer;

import java.net.URLEncoder;

/**
 * Asks the stand-in server (GET /amap/weather?adcode=...) for the live weather of the query's
 * place, off the main thread; the listener hears on the main thread: code 1000 with the result,
 * or another code and null on failure.
 */
public class WeatherSearch {
    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private OnWeatherSearchListener listener;
    private WeatherSearchQuery query;

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void searchWeatherAsyn() {
        WeatherSearchQuery q = query;
        OnWeatherSearchListener l = listener;
        new Thread(() -> {
            LocalWeatherLiveResult result = null;
            int code = 1000;
            try {
                result = new LocalWeatherLiveResult(new LocalWeatherLive(
                        StandInServer.get("/amap/weather?adcode=" + URLEncoder.encode(q.city, "UTF-8"), 10000)));
            } catch (Exception e) {
                code = 1900;
            }
            LocalWeatherLiveResult r = result;
            int c = code;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (l != null) l.onWeatherLiveSearched(r, c);
            });
        }, "WeatherSearch").start();
    }
}
