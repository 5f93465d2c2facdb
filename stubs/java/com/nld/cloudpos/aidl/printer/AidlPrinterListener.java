// Stand-in for the Newland cloud POS AidlPrinterListener: the AIDL callback told how a print job
// ended, written by hand as IInterface + Binder Stub.
package com.nld.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {

    void onPrintFinish() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinterListener {

        private static final String DESCRIPTOR = "com.nld.cloudpos.aidl.printer.AidlPrinterListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
