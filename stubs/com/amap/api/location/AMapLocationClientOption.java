/*
 * Stand-in for AMap's location options (a device and location service, not rebuilt here): the
 * interval is used by AMapLocationClient; every mode asks both GPS and network providers.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private long interval = 2000;

    /**
     * This stub ignores the mode, unlike AMap, where it picks GPS, network or both.
     */
    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }
}
