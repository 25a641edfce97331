// Part of the small working replacement of AMap's route search: one driving route.
package com.amap.api.services.route;

public class DrivePath {
    private final float distance;

    DrivePath(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }
}
