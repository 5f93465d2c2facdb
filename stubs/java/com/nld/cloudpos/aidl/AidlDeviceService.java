// Stand-in for the Newland cloud POS AidlDeviceService: the device service's AIDL interface,
// written by hand as IInterface + Binder Stub.
package com.nld.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {

    /** The printer's binder, for AidlPrinter.Stub.asInterface. */
    IBinder getPrinter() throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {

        private static final String DESCRIPTOR = "com.nld.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Only a binder in this process is understood (no transactions); anything else gives null. */
        public static AidlDeviceService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlDeviceService ? (AidlDeviceService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
