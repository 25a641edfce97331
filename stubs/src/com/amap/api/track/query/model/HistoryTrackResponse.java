// Part of the small working replacement of AMap's track service: the answer to a history query
// (its caller reads nothing from it).
package com.amap.api.track.query.model;

public class HistoryTrackResponse {
}
