// Stand-in for the XGD (Nexgo) SDK's DeviceEngine: the terminal's devices, here only the printer.
package com.nexgo.oaf.apiv3;

import com.nexgo.oaf.apiv3.device.printer.Printer;

public class DeviceEngine {

    private final Printer printer = new Printer();

    DeviceEngine() {
    }

    public Printer getPrinter() {
        return printer;
    }
}
