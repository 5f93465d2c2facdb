// Stand-in for the Newland cloud POS device service (a system app on the terminal): binding to
// it gives an AidlDeviceService whose printer writes the receipt to standard output.
package com.nld.cloudpos.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.nld.cloudpos.aidl.AidlDeviceService;
import com.nld.cloudpos.aidl.printer.AidlPrinter;
import com.nld.cloudpos.aidl.printer.AidlPrinterListener;
import com.nld.cloudpos.aidl.printer.PrintItemObj;

import java.util.ArrayList;
import java.util.List;

public class CloudPosDeviceService extends Service {

    /** The action the app binds with. */
    public static final String ACTION = "nld_cloudpos_device_service";

    private final StandInPrinter printer = new StandInPrinter();

    private final AidlDeviceService.Stub deviceService = new AidlDeviceService.Stub() {
        @Override
        public IBinder getPrinter() {
            return printer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return deviceService;
    }

    /**
     * open() starts a job; text ("as given") and QR codes ("[QR content]") are queued and written
     * by start(), which then calls onPrintFinish. start() without open() reports onError.
     */
    private static class StandInPrinter extends AidlPrinter.Stub {

        private static final int ERROR_NOT_OPEN = 1;

        private final List<Runnable> job = new ArrayList<>();
        private boolean open;
        private boolean atLineStart = true;

        @Override
        public synchronized void open() {
            open = true;
            job.clear();
        }

        @Override
        public synchronized void printText(List<PrintItemObj> items) {
            for (PrintItemObj item : items) {
                String text = item.getText();
                job.add(() -> write(text));
            }
        }

        @Override
        public synchronized void printQrCode(int align, int height, String content) {
            job.add(() -> {
                if (!atLineStart) {
                    write("\n");
                }
                write("[QR " + content + "]\n");
            });
        }

        @Override
        public synchronized void start(AidlPrinterListener listener) throws RemoteException {
            if (!open) {
                listener.onError(ERROR_NOT_OPEN);
                return;
            }
            for (Runnable piece : job) {
                piece.run();
            }
            job.clear();
            open = false;
            System.out.flush();
            listener.onPrintFinish();
        }

        @Override
        public synchronized void paperSkip(int lines) {
            for (int i = 0; i < lines; i++) {
                write("\n");
            }
        }

        private void write(String text) {
            System.out.print(text);
            if (!text.isEmpty()) {
                atLineStart = text.endsWith("\n");
            }
        }
    }
}
