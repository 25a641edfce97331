// Stand-in for AMap navigation view options (renderer): the settings, kept as set.
package com.amap.api.navi;

import android.graphics.Bitmap;

public class AMapNaviViewOptions {
    private boolean layoutVisible = true;
    private int tilt;
    private boolean autoChangeZoom;
    private boolean autoDrawRoute = true;
    private boolean compassEnabled = true;
    private boolean trafficLayerEnabled = true;
    private boolean trafficLine = true;
    private boolean trafficBarEnabled = true;
    private boolean settingMenuEnabled = true;
    private boolean screenAlwaysBright;
    private boolean routeListButtonShow;
    private boolean modeCrossDisplayShow = true;
    private boolean autoLockCar = true;
    private boolean laneInfoShow = true;
    private boolean cameraInfoUpdateEnabled = true;
    private boolean trafficInfoUpdateEnabled = true;
    private double pointToCenterX = .5;
    private double pointToCenterY = .5;
    private Bitmap carBitmap;
    private Bitmap startPointBitmap;
    private Bitmap endPointBitmap;

    public boolean isLayoutVisible() { return layoutVisible; }
    public void setLayoutVisible(boolean visible) { layoutVisible = visible; }
    public int getTilt() { return tilt; }
    public void setTilt(int tilt) { this.tilt = tilt; }
    public boolean isAutoChangeZoom() { return autoChangeZoom; }
    public void setAutoChangeZoom(boolean enabled) { autoChangeZoom = enabled; }
    public boolean isAutoDrawRoute() { return autoDrawRoute; }
    public void setAutoDrawRoute(boolean enabled) { autoDrawRoute = enabled; }
    public boolean isCompassEnabled() { return compassEnabled; }
    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public boolean isTrafficLayerEnabled() { return trafficLayerEnabled; }
    public void setTrafficLayerEnabled(boolean enabled) { trafficLayerEnabled = enabled; }
    public boolean isTrafficLine() { return trafficLine; }
    public void setTrafficLine(boolean enabled) { trafficLine = enabled; }
    public boolean isTrafficBarEnabled() { return trafficBarEnabled; }
    public void setTrafficBarEnabled(boolean enabled) { trafficBarEnabled = enabled; }
    public boolean isSettingMenuEnabled() { return settingMenuEnabled; }
    public void setSettingMenuEnabled(boolean enabled) { settingMenuEnabled = enabled; }
    public boolean isScreenAlwaysBright() { return screenAlwaysBright; }
    public void setScreenAlwaysBright(boolean enabled) { screenAlwaysBright = enabled; }
    public boolean isRouteListButtonShow() { return routeListButtonShow; }
    public void setRouteListButtonShow(boolean show) { routeListButtonShow = show; }
    public boolean isModeCrossDisplayShow() { return modeCrossDisplayShow; }
    public void setModeCrossDisplayShow(boolean show) { modeCrossDisplayShow = show; }
    public boolean isAutoLockCar() { return autoLockCar; }
    public void setAutoLockCar(boolean enabled) { autoLockCar = enabled; }
    public boolean isLaneInfoShow() { return laneInfoShow; }
    public void setLaneInfoShow(boolean show) { laneInfoShow = show; }
    public boolean isCameraInfoUpdateEnabled() { return cameraInfoUpdateEnabled; }
    public void setCameraInfoUpdateEnabled(boolean enabled) { cameraInfoUpdateEnabled = enabled; }
    public boolean isTrafficInfoUpdateEnabled() { return trafficInfoUpdateEnabled; }
    public void setTrafficInfoUpdateEnabled(boolean enabled) { trafficInfoUpdateEnabled = enabled; }

    public void setPointToCenter(double x, double y) {
        pointToCenterX = x;
        pointToCenterY = y;
    }

    public void setCarBitmap(Bitmap bitmap) { carBitmap = bitmap; }
    public void setStartPointBitmap(Bitmap bitmap) { startPointBitmap = bitmap; }
    public void setEndPointBitmap(Bitmap bitmap) { endPointBitmap = bitmap; }
}
