// Stand-in for AMap navigation's page request (device): keeps what the caller sets.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    private final Poi start;
    private final List<Poi> wayPoints;
    private final Poi end;
    private final AmapNaviType naviType;
    private final AmapPageType pageType;
    private boolean needDestroyDriveManagerInstanceWhenNaviExit;
    private AmapNaviTheme theme = AmapNaviTheme.BLACK;
    private boolean multipleRouteNaviMode;
    private int routeStrategy;
    private boolean useInnerVoice;

    public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType) {
        this(start, wayPoints, end, naviType, AmapPageType.NAVI);
    }

    public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        this.start = start;
        this.wayPoints = wayPoints;
        this.end = end;
        this.naviType = naviType;
        this.pageType = pageType;
    }

    public boolean getNeedDestroyDriveManagerInstanceWhenNaviExit() {
        return needDestroyDriveManagerInstanceWhenNaviExit;
    }

    public void setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean need) {
        needDestroyDriveManagerInstanceWhenNaviExit = need;
    }

    public AmapNaviTheme getTheme() {
        return theme;
    }

    public void setTheme(AmapNaviTheme theme) {
        this.theme = theme;
    }

    public boolean getMultipleRouteNaviMode() {
        return multipleRouteNaviMode;
    }

    public void setMultipleRouteNaviMode(boolean mode) {
        multipleRouteNaviMode = mode;
    }

    public int getRouteStrategy() {
        return routeStrategy;
    }

    public void setRouteStrategy(int strategy) {
        routeStrategy = strategy;
    }

    public boolean isUseInnerVoice() {
        return useInnerVoice;
    }

    public void setUseInnerVoice(boolean use) {
        useInnerVoice = use;
    }
}
