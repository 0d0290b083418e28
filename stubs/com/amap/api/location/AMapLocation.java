/*
 * Stand-in for AMap's AMapLocation: one fix handed on from Android's LocationManager, with AMap's
 * error code (0 for a fix) and error text.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** AMap's code for a missing location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    public AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The fix's source, as Android's provider name. */
    public String getLocationType() {
        // Returns Android's provider name here, unlike AMap, whose getLocationType returns an int
        // code.
        return getProvider();
    }
}
