// Stand-in for the AMap search SDK weather classes, written for this project from their callers.
package com.amap.api.services.weather;

/** Which place (ad code) to ask about; the stand-in server serves live weather only. */
public class WeatherSearchQuery {
    public static final int WEATHER_TYPE_LIVE = 1;

    final String city;
    final int type;

    public WeatherSearchQuery(String city, int type) {
        this.city = city;
        this.type = type;
    }
}
