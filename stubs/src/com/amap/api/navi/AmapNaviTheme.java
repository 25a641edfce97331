// Stand-in for AMap navigation's AmapNaviTheme (device).
package com.amap.api.navi;

public enum AmapNaviTheme {
    WHITE, BLACK
}
