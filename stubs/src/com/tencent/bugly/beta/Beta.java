// Stand-in for Bugly's Beta upgrade service: there is no upgrade server, so no newer version is ever known.
package com.tencent.bugly.beta;

public class Beta {
    public static void checkUpgrade() {
    }

    public static UpgradeInfo getUpgradeInfo() {
        return null;
    }
}
