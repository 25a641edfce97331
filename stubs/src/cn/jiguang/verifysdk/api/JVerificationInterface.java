// Plain stand-in for JVerification (sign-in): one-tap login and number check are unavailable.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {

    public static void init(Context context) {
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void verifyNumber(Context context, String token, String phone, VerifyListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(-1, "verification unavailable", null));
    }
}
