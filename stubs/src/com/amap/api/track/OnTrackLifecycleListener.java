// Part of the small working replacement of AMap's track service: start and stop results.
package com.amap.api.track;

public interface OnTrackLifecycleListener {
    void onBindServiceCallback(int status, String message);

    void onStartGatherCallback(int status, String message);

    void onStartTrackCallback(int status, String message);

    void onStopGatherCallback(int status, String message);

    void onStopTrackCallback(int status, String message);
}
