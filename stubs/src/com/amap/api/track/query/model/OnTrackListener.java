// Part of the small working replacement of AMap's track service: query results.
package com.amap.api.track.query.model;

public interface OnTrackListener {
    void onQueryTerminalCallback(QueryTerminalResponse response);

    void onCreateTerminalCallback(AddTerminalResponse response);

    void onDistanceCallback(DistanceResponse response);

    void onHistoryTrackCallback(HistoryTrackResponse response);

    void onQueryTrackCallback(QueryTrackResponse response);

    void onAddTrackCallback(AddTrackResponse response);

    void onLatestPointCallback(LatestPointResponse response);

    void onParamErrorCallback(ParamErrorResponse response);
}
