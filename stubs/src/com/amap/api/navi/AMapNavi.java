// Stand-in for AMap's navigator (device): there is no navigation engine, so no route is calculated
// and guidance never starts.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void setUseInnerVoice(boolean use) {
    }

    /**
     * Returns 0 whatever the flags; AMap computes a strategy code from them.
     */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        return 0;
    }

    /**
     * Both overloads return false; AMap starts a route calculation instead.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        return false;
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        return false;
    }

    public boolean startNavi(int naviType) {
        return false;
    }

    public void stopNavi() {
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
    }

    public void destroy() {
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
