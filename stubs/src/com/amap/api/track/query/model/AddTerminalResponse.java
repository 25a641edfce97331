// Part of the small working replacement of AMap's track service: a terminal creation result.
package com.amap.api.track.query.model;

public class AddTerminalResponse {
    private final boolean success;
    private final long tid;
    private final String errorMsg;

    public AddTerminalResponse(boolean success, long tid, String errorMsg) {
        this.success = success;
        this.tid = tid;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getTid() {
        return tid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
