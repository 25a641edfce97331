// Stand-in for AMap navigation's AMapNaviCameraInfo (device): a type of a navigation event this stand-in never sends.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
