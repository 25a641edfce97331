// Stand-in for Bugly (crash report and upgrade service): the served 1.4.5 fails bytecode verification on Java 17
// under Robolectric, so init only keeps the application context.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static Context applicationContext;

    public static void init(Context context, String appId, boolean debug) {
        applicationContext = context.getApplicationContext();
    }
}
