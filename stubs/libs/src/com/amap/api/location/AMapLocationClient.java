// Stand-in for the AMap location SDK, written for this project from its callers.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Takes the fix from Android's LocationManager (last known GPS, else network; with gpsFirst and
 * none at hand, the next fix within gpsFirstTimeout) and has the stand-in server name its place
 * (GET /amap/regeo). Once, or every interval until stopped. Results reach the listener on the main
 * thread; the public methods are meant to be called there too.
 */
public class AMapLocationClient {
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LocationListener waiter = this::onFix;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    /** Bumped on each start and stop, so a late answer to an older attempt is dropped. */
    private int generation;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        cancel();
        started = true;
        attempt(false);
    }

    public boolean isStarted() {
        return started;
    }

    public void stopLocation() {
        cancel();
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void cancel() {
        generation++;
        manager.removeUpdates(waiter);
        main.removeCallbacksAndMessages(null);
    }

    private void attempt(boolean waited) {
        Location fix;
        try {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (fix == null && option.gpsFirst && !waited) {
                for (String p : manager.getProviders(true)) manager.requestLocationUpdates(p, 0, 0, waiter, Looper.getMainLooper());
                main.postDelayed(() -> {
                    manager.removeUpdates(waiter);
                    attempt(true);
                }, option.gpsFirstTimeout);
                return;
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(12, "no permission to read the location: " + e.getMessage()), generation);
            return;
        }
        if (fix == null) deliver(new AMapLocation(12, "no location fix"), generation);
        else name(fix);
    }

    private void onFix(Location fix) {
        manager.removeUpdates(waiter);
        main.removeCallbacksAndMessages(null);
        name(fix);
    }

    private void name(Location fix) {
        int g = generation, timeout = (int) option.httpTimeOut;
        new Thread(() -> {
            AMapLocation loc = new AMapLocation(fix);
            try {
                JSONObject o = StandInServer.get("/amap/regeo?lat=" + fix.getLatitude() + "&lng=" + fix.getLongitude(), timeout);
                String city = o.getString("city"), district = o.getString("district"), adCode = o.getString("adcode");
                loc.city = city;
                loc.district = district;
                loc.adCode = adCode;
            } catch (Exception e) {
                loc.errorCode = 4;
                loc.errorInfo = "could not name the place: " + e;
            }
            deliver(loc, g);
        }, "AMapLocationClient").start();
    }

    private void deliver(AMapLocation loc, int g) {
        main.post(() -> {
            if (g != generation || !started) return;
            if (option.onceLocation) started = false;
            else main.postDelayed(() -> attempt(false), option.interval);
            if (listener != null) listener.onLocationChanged(loc);
        });
    }
}
