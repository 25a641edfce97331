// Stand-in for AMap navigation's AMapNaviRouteNotifyData (device): a type of a navigation event this stand-in never sends.
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
}
