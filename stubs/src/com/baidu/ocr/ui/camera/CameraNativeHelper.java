// Plain stand-in for Baidu OCR's native camera quality-control helper (nothing native to load).
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {
    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static void init(Context context, String token, CameraNativeInitCallback callback) {
    }

    public static void release() {
    }
}
