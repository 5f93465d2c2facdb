// Stand-in for the XGD (Nexgo) SDK's APIProxy: hands out the terminal's DeviceEngine.
package com.nexgo.oaf.apiv3;

import android.content.Context;

public class APIProxy {

    private static final DeviceEngine ENGINE = new DeviceEngine();

    public static DeviceEngine getDeviceEngine(Context context) {
        return ENGINE;
    }
}
