// Stand-in for the ZKC printer SDK's Device: a Bluetooth printer found by a scan.
package com.smartdevice.sdk.printer;

public class Device {

    public String deviceName;
    public String deviceAddress;

    public Device(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }
}
