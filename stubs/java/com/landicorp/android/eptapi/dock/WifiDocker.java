// Stand-in for the LanDi EPT API's WifiDocker: the dock reached over Wi-Fi, one port per name.
package com.landicorp.android.eptapi.dock;

import java.util.HashMap;
import java.util.Map;

public class WifiDocker {

    private static final WifiDocker INSTANCE = new WifiDocker();

    private final Map<String, DockPort> ports = new HashMap<>();

    public static WifiDocker getInstance() {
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
