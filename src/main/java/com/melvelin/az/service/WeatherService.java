/*
 * Polls the AMap weather search for live weather at the current location and shares each result.
 * From creation on, a timer calls requestGDMapWeather every 1.5 seconds. That method reads the
 * location from MyLocationClient and, when an area code is known, starts an asynchronous live
 * query with this service as the listener. onWeatherLiveSearched stores the result in the static
 * liveResult and broadcasts it under act_weather with the extra "weather".
 */
package com.melvelin.az.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.melvelin.az.MyLocationClient;

import java.util.Timer;
import java.util.TimerTask;

public class WeatherService extends Service implements WeatherSearch.OnWeatherSearchListener {

    /**
     * Broadcast action that receivers register for to get live weather updates.
     */
    public static final String act_weather = "com.zjy.m.service.weather";

    @Override
    public void onCreate() {
        super.onCreate();
        startTask();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private Timer timer = new Timer();
    private TimerTask task;
    {
        task = new TimerTask() {
            @Override
            public void run() {
                requestGDMapWeather();
            }
        };
    }
    private void requestGDMapWeather() {
        AMapLocation locationInfo = MyLocationClient.getSingleton().getCurLoc();
        // Without a location or an area code this tick is skipped, and the next one tries again
        // 1.5 seconds later.
        if (locationInfo == null || TextUtils.isEmpty(locationInfo.getAdCode())) {
            return;
        }
        WeatherSearchQuery query = new WeatherSearchQuery(
                locationInfo.getAdCode(), WeatherSearchQuery.WEATHER_TYPE_LIVE);
        WeatherSearch weatherSearch = new WeatherSearch(this);
        weatherSearch.setOnWeatherSearchListener(this);
        weatherSearch.setQuery(query);
        weatherSearch.searchWeatherAsyn();
    }
    /**
     * A TimerTask can be scheduled only once, so a second call throws IllegalStateException;
     * onCreate makes the call.
     */
    public void startTask() {
        timer.schedule(task, 0, 1500);
    }

    /**
     * Latest live result, which other code can read without a broadcast receiver; it is null until
     * the first search with a result.
     */
    public static LocalWeatherLive liveResult;

    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
        // Null results are dropped. rCode is not checked.
        if (localWeatherLiveResult == null
                || localWeatherLiveResult.getLiveResult() == null) {
            return;
        }
        LocalWeatherLive live = localWeatherLiveResult.getLiveResult();
        Intent intent = new Intent();
        intent.setAction(act_weather);
        intent.putExtra("weather", live);
        liveResult = live;
        sendBroadcast(intent);
    }

    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {
        if (localWeatherForecastResult != null) {
            localWeatherForecastResult.getForecastResult();
        }
    }
}
