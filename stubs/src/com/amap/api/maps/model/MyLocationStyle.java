// Stand-in for AMap's MyLocationStyle (renderer): the settings of the location dot, kept as given.
package com.amap.api.maps.model;

/**
 * Fields start at 0, false or null, unlike AMap, whose style sets its own defaults.
 */
public class MyLocationStyle {
    private int myLocationType;
    private long interval;
    private float strokeWidth;
    private int radiusFillColor;
    private boolean showMyLocation;
    private BitmapDescriptor myLocationIcon;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }
}
