// Plain stand-in for JPush's client (no push channel): records the alias set for this device.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String alias;

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    // Hook for runs and tests: the alias last set.
    public static String getAlias() {
        return alias;
    }
}
