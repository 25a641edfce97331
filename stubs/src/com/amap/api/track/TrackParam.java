// Part of the small working replacement of AMap's track service: the service and terminal to track.
package com.amap.api.track;

public class TrackParam {
    final long sid;
    final long tid;

    public TrackParam(long sid, long tid) {
        this.sid = sid;
        this.tid = tid;
    }
}
