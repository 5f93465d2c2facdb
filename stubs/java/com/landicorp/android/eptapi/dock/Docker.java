// Stand-in for what the LanDi EPT API's dockers share: one loopback DockPort per name.
package com.landicorp.android.eptapi.dock;

import java.util.HashMap;
import java.util.Map;

public abstract class Docker {

    private final Map<String, DockPort> ports = new HashMap<>();

    public synchronized DockPort getDockPort(String name) {
        DockPort port = ports.get(name);
        if (port == null) {
            port = new DockPort();
            ports.put(name, port);
        }
        return port;
    }
}
