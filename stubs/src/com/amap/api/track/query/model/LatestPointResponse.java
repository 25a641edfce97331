// Part of the small working replacement of AMap's track service: a terminal's last point.
package com.amap.api.track.query.model;

import com.amap.api.track.query.entity.LatestPoint;

public class LatestPointResponse {
    private final boolean success;
    private final LatestPoint latestPoint;

    public LatestPointResponse(boolean success, LatestPoint latestPoint) {
        this.success = success;
        this.latestPoint = latestPoint;
    }

    public boolean isSuccess() {
        return success;
    }

    public LatestPoint getLatestPoint() {
        return latestPoint;
    }
}
