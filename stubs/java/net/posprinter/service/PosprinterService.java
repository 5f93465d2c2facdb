// Stand-in for the XPrinter SDK's PosprinterService: the bound service whose binder talks to a
// Bluetooth receipt printer; here the printer writes what it gets to standard output.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Set;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

/**
 * onBind returns one PortBinder per service instance, and its synchronized methods keep a connect
 * and a write from overlapping. Each result goes through report, which posts to the main looper.
 * writeDataByYouself fails unless an earlier connectBtPort matched a paired device; otherwise it
 * joins the non-null commands and hands them to print. print drops ESC @ and ESC a n, turns each
 * GS v 0 into an image line and decodes the remaining bytes as GBK text. atLineStart persists
 * across writes, so an image starts on a fresh line.
 */
public class PosprinterService extends Service {

    private final PortBinder binder = new PortBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The work is done at once; the UiExecute result is posted to the main looper. A connection
     * succeeds for the address of a paired Bluetooth device. Sent commands are written in a
     * readable form: text (GBK) as given, a raster picture as [image WxH]; initialize and
     * alignment print nothing.
     */
    private static class PortBinder extends Binder implements IMyBinder {

        private static final String TAG = "PosprinterService";
        private static final byte ESC = 0x1B;
        private static final byte GS = 0x1D;
        private static final Charset GBK = Charset.forName("GBK");

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String connectedAddress;
        private boolean atLineStart = true;

        @Override
        public synchronized void connectBtPort(String address, UiExecute execute) {
            connectedAddress = isPaired(address) ? address : null;
            report(execute, connectedAddress != null);
        }

        @Override
        public synchronized void writeDataByYouself(UiExecute execute, ProcessData processData) {
            if (connectedAddress == null) {
                report(execute, false);
                return;
            }
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            for (byte[] command : processData.processData()) {
                if (command != null) {
                    sent.write(command, 0, command.length);
                }
            }
            print(sent.toByteArray());
            report(execute, true);
        }

        private void report(UiExecute execute, boolean success) {
            mainHandler.post(() -> {
                if (success) {
                    execute.onsucess();
                } else {
                    execute.onfailed();
                }
            });
        }

        private void print(byte[] data) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            int i = 0;
            while (i < data.length) {
                if (data[i] == ESC && i + 1 < data.length && data[i + 1] == '@') {
                    i += 2;
                } else if (data[i] == ESC && i + 2 < data.length && data[i + 1] == 'a') {
                    i += 3;
                } else if (data[i] == GS && i + 7 < data.length && data[i + 1] == 'v' && data[i + 2] == '0') {
                    int rowBytes = (data[i + 4] & 0xFF) | (data[i + 5] & 0xFF) << 8;
                    int height = (data[i + 6] & 0xFF) | (data[i + 7] & 0xFF) << 8;
                    writeText(text);
                    if (!atLineStart) {
                        System.out.println();
                    }
                    System.out.println("[image " + rowBytes * 8 + "x" + height + "]");
                    atLineStart = true;
                    i += 8 + rowBytes * height;
                } else {
                    text.write(data[i]);
                    i++;
                }
            }
            writeText(text);
            System.out.flush();
        }

        private void writeText(ByteArrayOutputStream bytes) {
            String text = new String(bytes.toByteArray(), GBK);
            bytes.reset();
            System.out.print(text);
            if (!text.isEmpty()) {
                atLineStart = text.endsWith("\n");
            }
        }

        /** Without Bluetooth, or without permission to use it, nothing is paired. */
        private static boolean isPaired(String address) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
                if (bonded != null) {
                    for (BluetoothDevice device : bonded) {
                        if (device.getAddress().equalsIgnoreCase(address)) {
                            return true;
                        }
                    }
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no Bluetooth permission", e);
            }
            return false;
        }
    }
}
