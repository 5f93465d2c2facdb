// Stand-in for the LanDi EPT API's WifiDocker: the dock reached over Wi-Fi, one port per name.
package com.landicorp.android.eptapi.dock;

public class WifiDocker extends Docker {

    private static final WifiDocker INSTANCE = new WifiDocker();

    public static WifiDocker getInstance() {
        return INSTANCE;
    }
}
