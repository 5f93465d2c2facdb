// Stand-in for the Sunmi printer SDK's InnerPrinterManager: binds to the terminal's inner printer.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InnerPrinterManager {

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    private final SunmiPrinterService service = new SunmiPrinterService();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Like a real bind, the connection arrives later: onConnected is posted to the main looper.
     */
    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("context and callback are required");
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(service));
        return true;
    }

    /** Releases the binding that bindService made for this callback. */
    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("context and callback are required");
        }
    }
}
