// Stand-in for AMap navigation's AmapNaviType (device).
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
