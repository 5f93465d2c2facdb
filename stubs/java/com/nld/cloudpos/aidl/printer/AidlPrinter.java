// Stand-in for the Newland cloud POS AidlPrinter: the printer's AIDL interface, written by hand as
// IInterface + Binder Stub.
package com.nld.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/** Text and QR codes are queued after open() and printed by start(). */
public interface AidlPrinter extends IInterface {

    void open() throws RemoteException;

    void printText(List<PrintItemObj> items) throws RemoteException;

    void printQrCode(int align, int height, String content) throws RemoteException;

    void start(AidlPrinterListener listener) throws RemoteException;

    void paperSkip(int lines) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {

        private static final String DESCRIPTOR = "com.nld.cloudpos.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Only a binder in this process is understood (no transactions); anything else gives null. */
        public static AidlPrinter asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlPrinter ? (AidlPrinter) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
