// Stand-in for the LanDi EPT API's BTDocker: the dock reached over Bluetooth, one port per name.
package com.landicorp.android.eptapi.dock;

public class BTDocker extends Docker {

    private static final BTDocker INSTANCE = new BTDocker();

    public static BTDocker getInstance() {
        return INSTANCE;
    }
}
