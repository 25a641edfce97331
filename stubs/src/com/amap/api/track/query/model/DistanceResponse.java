// Part of the small working replacement of AMap's track service: a distance in metres.
package com.amap.api.track.query.model;

public class DistanceResponse {
    private final boolean success;
    private final double distance;

    public DistanceResponse(boolean success, double distance) {
        this.success = success;
        this.distance = distance;
    }

    public boolean isSuccess() {
        return success;
    }

    public double getDistance() {
        return distance;
    }
}
