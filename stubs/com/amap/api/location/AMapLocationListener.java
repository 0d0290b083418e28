/*
 * Stand-in for AMap's location listener (a device and location service, not rebuilt here); see
 * AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
