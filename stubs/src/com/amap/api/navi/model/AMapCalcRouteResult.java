// Stand-in for AMap navigation's route calculation result (device): never produced by this stand-in.
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
