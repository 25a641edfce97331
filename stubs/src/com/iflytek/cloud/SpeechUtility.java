// Plain stand-in for iFlytek's speech service set-up (no speech engine).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) utility = new SpeechUtility();
        return utility;
    }
}
