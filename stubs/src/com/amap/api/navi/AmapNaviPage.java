// Stand-in for AMap navigation's built-in page (device): there is no navigation engine, so a
// request is answered on the main thread with onInitNaviFailure and no page opens.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onInitNaviFailure);
    }

    public void exitRouteActivity() {
    }
}
