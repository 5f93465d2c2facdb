// Stand-in for the LanDi EPT API's Channel: how a UART device is reached.
package com.landicorp.android.eptapi.device;

public enum Channel {
    WIRED, BT, WIFI
}
