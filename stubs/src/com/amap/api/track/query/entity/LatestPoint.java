// Part of the small working replacement of AMap's track service: a terminal's last position.
package com.amap.api.track.query.entity;

public class LatestPoint {
    private final Point point;

    public LatestPoint(Point point) {
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }
}
