/*
 * Wraps one AMap location client in a shared instance. startLocation builds the options and client
 * on first use. The client's listener stores each fix that carries an ad code and requests a
 * single new fix otherwise; getCurLoc returns the last stored fix. destroy stops and releases the
 * client, so a later startLocation builds a new one with the same options. isOpen reports whether
 * GPS or network location is enabled.
 */
package com.melvelin.az;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class MyLocationClient {
    private final  String TAG="MyLocationClient";

    private volatile static MyLocationClient instance;

    private MyLocationClient() {
    }
    AMapLocation curLoc;

    public static MyLocationClient getSingleton() {
        if (instance == null) {
            synchronized (MyLocationClient.class) {
                if (instance == null) {
                    instance = new MyLocationClient();
                }
            }
        }
        return instance;
    }

    public AMapLocation getCurLoc() {
        return curLoc;
    }

    private AMapLocationClient locationClient;
    private AMapLocationClientOption option;

    private void initClient() {
        if (locationClient == null) {
            // Built from the application object held by LzApplication rather than from an
            // activity.
            locationClient = new AMapLocationClient(LzApplication.getInstance());
            locationClient.setLocationOption(option);
            // 设置默认定位监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation curLoc) {
                    // A fix that is null or has a null ad code is discarded, and one single-shot
                    // location is requested in its place.
                    if (curLoc != null && curLoc.getAdCode() != null&&curLoc.getAdCode() != null) {
                    } else {
                        //没有定位到，需要重新定位
                        startLocation(true);
                        return;
                    }
                    // The parameter shadows the field, so the field is set through instance.
                    instance.curLoc = curLoc;

                    Log.d(TAG, "onLocationChanged: " + curLoc.getLocationDetail());
                }
            });
        };
    }

    private void initOptions() {
        if (option == null) {
            //初始化定位参数
            option = new AMapLocationClientOption();
//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置定位间隔,单位毫秒
            option.setInterval(10000);
//设置定位请求超时时间
            option.setHttpTimeOut(10000);
//设置是否gps优先
            option.setGpsFirst(true);
//设置gps首次定位超时时间
            option.setGpsFirstTimeout(10000);
        }
    }

    public void startLocation(boolean once) {
        try {
            // Options are built before the client because initClient hands option to the new
            // client.
            if (locationClient == null) {
                initOptions();
                initClient();
            }
            //设置本次定位是否是单次定位
            option.setOnceLocation(once);
            locationClient.startLocation();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void destroy()
    {
        if (locationClient.isStarted()) {
            locationClient.stopLocation();
        }
        locationClient.onDestroy();
        locationClient = null;

    }


    //如果不打开定位服务就无法定位
    public static final boolean isOpen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.
                isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置
        boolean network = locationManager.
                isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is enabled.
        return gps || network;
    }
}
