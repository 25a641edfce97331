// Part of the small working replacement of AMap's track service: a track creation result.
package com.amap.api.track.query.model;

public class AddTrackResponse {
    private final boolean success;
    private final long trid;

    public AddTrackResponse(boolean success, long trid) {
        this.success = success;
        this.trid = trid;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getTrid() {
        return trid;
    }
}
