// Stand-in for the AMap search SDK weather classes, written for this project from their callers.
package com.amap.api.services.weather;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** Live weather of one place, as the stand-in server reports it. */
public class LocalWeatherLive implements Parcelable {
    /**
     * City, wind direction, wind power, humidity and report time are stored and parcelled but have
     * no getters here, unlike the AMap SDK's LocalWeatherLive, which has them.
     */
    private final String city, weather, temperature, windDirection, windPower, humidity, reportTime;

    LocalWeatherLive(JSONObject o) throws org.json.JSONException {
        this(o.getString("city"), o.getString("weather"), o.getString("temperature"), o.optString("windDirection"),
                o.optString("windPower"), o.optString("humidity"), o.optString("reportTime"));
    }

    private LocalWeatherLive(String... f) {
        city = f[0];
        weather = f[1];
        temperature = f[2];
        windDirection = f[3];
        windPower = f[4];
        humidity = f[5];
        reportTime = f[6];
    }

    public String getWeather() {
        return weather;
    }

    /** Degrees Celsius as text. */
    public String getTemperature() {
        return temperature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[]{city, weather, temperature, windDirection, windPower, humidity, reportTime});
    }

    public static final Creator<LocalWeatherLive> CREATOR = new Creator<LocalWeatherLive>() {
        @Override
        public LocalWeatherLive createFromParcel(Parcel in) {
            return new LocalWeatherLive(in.createStringArray());
        }

        @Override
        public LocalWeatherLive[] newArray(int size) {
            return new LocalWeatherLive[size];
        }
    };
}
