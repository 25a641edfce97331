// Stand-in for AMap's location options (device).
package com.amap.api.location;

public class AMapLocationClientOption {
    private long interval = 2000;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean locationCacheEnable = true;

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    /**
     * Only stored: the client here always asks GPS and network, whereas in AMap the mode picks the
     * sources.
     */
    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    public void setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
    }
}
