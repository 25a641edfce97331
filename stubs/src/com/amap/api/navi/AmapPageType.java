// Stand-in for AMap navigation's AmapPageType (device).
package com.amap.api.navi;

public enum AmapPageType {
    NAVI
}
