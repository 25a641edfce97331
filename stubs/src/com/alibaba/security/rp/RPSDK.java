// Plain stand-in for the Alibaba real-person face check: there is no camera check here, so it never passes.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {
    public enum AUDIT {
        AUDIT_PASS, AUDIT_FAIL, AUDIT_IN_AUDIT, AUDIT_NOT
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code, String message);
    }

    public static void initialize(Context context) {
    }

    public static void start(String token, Context context, RPCompletedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuditResult(AUDIT.AUDIT_FAIL, "-1", "face check unavailable"));
    }
}
