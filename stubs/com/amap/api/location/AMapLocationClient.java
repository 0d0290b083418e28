/*
 * Stand-in for AMap's AMapLocationClient, a device and location service that is not rebuilt
 * here: it hands on to Android's LocationManager, asking the GPS and network providers for
 * updates at the set interval and passing each fix to the listener with error code 0 until
 * stopLocation. Without the location permission the listener gets one location with AMap's
 * permission error code instead.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Fixes are passed on in the device's own coordinates; AMap's client reports
                // GCJ-02 coordinates inside mainland China.
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, fixListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(LocationManager.NETWORK_PROVIDER,
                        AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, e.getMessage()));
            }
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(fixListener);
    }
}
