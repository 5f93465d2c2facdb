// Stand-in for the Sunmi printer SDK's InnerPrinterException: binding to the inner printer failed.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {

    public InnerPrinterException(String message) {
        super(message);
    }
}
