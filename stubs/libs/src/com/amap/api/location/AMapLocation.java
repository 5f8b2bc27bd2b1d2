// Stand-in for the AMap location SDK, written for this project from its callers.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix and the place it names. errorCode 0 is a good fix; otherwise city, district and ad code
 * are null and errorInfo says why (12: no fix or no permission to read one, 4: the place could
 * not be had from the server).
 */
public class AMapLocation extends Location {
    String city, district, adCode, errorInfo = "success";
    int errorCode;

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getLocationDetail() {
        return errorCode == 0 ? getProvider() + " " + getLatitude() + "," + getLongitude() + " " + city + " " + district + " " + adCode
                : "error " + errorCode + ": " + errorInfo;
    }
}
