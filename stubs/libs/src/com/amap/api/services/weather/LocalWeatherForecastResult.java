// Stand-in for the AMap search SDK weather classes, written for this project from their callers.
package com.amap.api.services.weather;

/** Forecasts: the stand-in server serves none, so WeatherSearch never reports one. */
public class LocalWeatherForecastResult {
    private LocalWeatherForecastResult() {
    }

    public Object getForecastResult() {
        return null;
    }
}
