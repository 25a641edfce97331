// Stand-in for AMap's navigation view (renderer): a plain FrameLayout that draws no map.
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

public class AMapNaviView extends FrameLayout {
    private final AMap map = new AMap();
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private int naviMode;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    /**
     * Stored only; AMap's view applies them.
     */
    public void setViewOptions(AMapNaviViewOptions options) {
        viewOptions = options;
    }

    public int getNaviMode() {
        return naviMode;
    }

    public void setNaviMode(int mode) {
        naviMode = mode;
    }

    /**
     * Empty here; AMap's view runs its map lifecycle through these.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
