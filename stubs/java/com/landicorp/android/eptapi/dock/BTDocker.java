// Stand-in for the LanDi EPT API's BTDocker: the dock reached over Bluetooth, one port per name.
package com.landicorp.android.eptapi.dock;

import java.util.HashMap;
import java.util.Map;

public class BTDocker {

    private static final BTDocker INSTANCE = new BTDocker();

    private final Map<String, DockPort> ports = new HashMap<>();

    public static BTDocker getInstance() {
        return INSTANCE;
    }

    public synchronized DockPort getDockPort(String name) {
        DockPort port = ports.get(name);
        if (port == null) {
            port = new DockPort();
            ports.put(name, port);
        }
        return port;
    }
}
