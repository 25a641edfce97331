// Part of the small working replacement of AMap's track service: the distance a terminal went in a
// time span (of one track when trackId is not 0).
package com.amap.api.track.query.model;

public class DistanceRequest {
    private final long sid;
    private final long tid;
    private final long startTime;
    private final long endTime;
    private final long trackId;

    public DistanceRequest(long sid, long tid, long startTime, long endTime, long trackId) {
        this.sid = sid;
        this.tid = tid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.trackId = trackId;
    }

    public DistanceRequest(long sid, long tid, long startTime, long endTime, long trackId,
                           int correction, int recoup, int gap) {
        this(sid, tid, startTime, endTime, trackId);
    }

    public long getSid() {
        return sid;
    }

    public long getTid() {
        return tid;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTrackId() {
        return trackId;
    }
}
