// Part of the small working replacement of AMap's track service: a terminal look-up result.
package com.amap.api.track.query.model;

public class QueryTerminalResponse {
    private final boolean success;
    private final long tid;
    private final String errorMsg;

    public QueryTerminalResponse(boolean success, long tid, String errorMsg) {
        this.success = success;
        this.tid = tid;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isTerminalExist() {
        return tid > 0;
    }

    public long getTid() {
        return tid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
