// Stand-in for Bugly's description of a newer version; the stand-in never has one.
package com.tencent.bugly.beta;

public class UpgradeInfo {
}
