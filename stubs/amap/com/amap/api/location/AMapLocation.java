// Stand-in for the AMap location SDK (not served): a fix as the device gives it; tests build one with Location's setters;
// AMapLocationClient names it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private int locationType;
    String aoiName;
    String address;
    String city;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }
}
