// Stand-in for the AMap location SDK's AMapLocation: a device fix (android.location.Location)
// with the error code and street address that the app reads.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** The fix is good. */
    public static final int LOCATION_SUCCESS = 0;
    /** No position could be had: no provider is enabled or the app may not use it. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private int errorCode = LOCATION_SUCCESS;
    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
