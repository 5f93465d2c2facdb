// Stand-in for the Sunmi inner printer service: writes the receipt to standard output.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

/**
 * Each call prints at once. Alignment and font size do not change the output. The callback
 * arguments are the SDK's result callbacks; the app passes null and they are not called.
 */
public class SunmiPrinterService {

    private boolean atLineStart = true;

    SunmiPrinterService() {
    }

    public String getPrinterSerialNo() throws RemoteException {
        return "SUNMI-STAND-IN-0001";
    }

    public void setAlignment(int alignment, Object callback) throws RemoteException {
    }

    public void setFontSize(float fontSize, Object callback) throws RemoteException {
    }

    public void printText(String text, Object callback) throws RemoteException {
        System.out.print(text);
        if (!text.isEmpty()) {
            atLineStart = text.endsWith("\n");
        }
    }

    public void printQRCode(String data, int moduleSize, int errorLevel, Object callback) throws RemoteException {
        if (!atLineStart) {
            System.out.println();
        }
        System.out.println("[QR " + data + "]");
        atLineStart = true;
    }

    public void lineWrap(int lines, Object callback) throws RemoteException {
        for (int i = 0; i < lines; i++) {
            System.out.println();
        }
        atLineStart = true;
    }

    public void cutPaper(Object callback) throws RemoteException {
        System.out.flush();
    }
}
