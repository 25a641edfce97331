// Part of the small working replacement of AMap's track service: a history query.
package com.amap.api.track.query.model;

public class HistoryTrackRequest {
    public HistoryTrackRequest(long sid, long tid, long startTime, long endTime, int correction, int recoup,
                               int gap, int order, int page, int pageSize, String accuracy) {
    }
}
