// Stand-in for the AMap location SDK's AMapLocationListener: receives the fixes of an
// AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
