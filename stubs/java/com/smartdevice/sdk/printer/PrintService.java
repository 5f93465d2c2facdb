// Stand-in for the ZKC printer SDK's PrintService: a Bluetooth receipt printer link that writes
// what it prints to standard output.
package com.smartdevice.sdk.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A scan finds Android's paired Bluetooth devices. Each one is added to the device list and sent
 * to the scan handler given to PrinterInit as a message (what 1, obj the Device), one message
 * per device through that handler's queue; without a scan handler the list is filled at once.
 * connect succeeds for the address of a paired device; getState is 3 while connected, else 0.
 * Text is printed as given and a picture as [image WxH], only while connected.
 */
public class PrintService {

    private static final String TAG = "PrintService";
    private static final int MESSAGE_DEVICE_FOUND = 1;
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTED = 3;

    private static final PrintService INSTANCE = new PrintService();

    private final List<Device> devices = new ArrayList<>();
    private Handler scanHandler;
    private boolean open;
    private boolean scanning;
    private int state = STATE_NONE;
    private boolean atLineStart = true;

    public static PrintService pl() {
        return INSTANCE;
    }

    /** Opens the service. The state handler is not used: the app does nothing with its messages. */
    public static void PrinterInit(int printerType, Context context, Handler stateHandler, Handler scanHandler) {
        synchronized (INSTANCE) {
            INSTANCE.scanHandler = scanHandler;
            INSTANCE.open(context);
        }
    }

    public synchronized void open(Context context) {
        open = true;
    }

    public synchronized boolean IsOpen() {
        return open;
    }

    public synchronized void scan() {
        devices.clear();
        scanning = true;
        for (Device device : pairedDevices()) {
            if (scanHandler == null) {
                devices.add(device);
            } else {
                scanHandler.post(() -> report(device));
            }
        }
    }

    public synchronized void stopScan() {
        scanning = false;
    }

    /** The devices found by the last scan so far, as a copy. */
    public synchronized List<Device> getDeviceList() {
        return new ArrayList<>(devices);
    }

    public synchronized boolean connect(String address) {
        for (Device device : pairedDevices()) {
            if (device.deviceAddress.equalsIgnoreCase(address)) {
                state = STATE_CONNECTED;
                return true;
            }
        }
        return false;
    }

    public synchronized void disconnect() {
        state = STATE_NONE;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void printText(String text) {
        if (isConnected()) {
            System.out.print(text);
            System.out.flush();
            if (!text.isEmpty()) {
                atLineStart = text.endsWith("\n");
            }
        }
    }

    public synchronized void printImage(Bitmap bitmap) {
        if (isConnected()) {
            if (!atLineStart) {
                System.out.println();
            }
            System.out.println("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
            atLineStart = true;
        }
    }

    private boolean isConnected() {
        if (state != STATE_CONNECTED) {
            Log.w(TAG, "no printer connected, nothing printed");
        }
        return state == STATE_CONNECTED;
    }

    private synchronized void report(Device device) {
        if (scanning) {
            devices.add(device);
            scanHandler.obtainMessage(MESSAGE_DEVICE_FOUND, device).sendToTarget();
        }
    }

    /** Without Bluetooth, or without permission to use it, nothing is paired. */
    private static List<Device> pairedDevices() {
        List<Device> paired = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    String name = device.getName();
                    paired.add(new Device(name == null ? "" : name, device.getAddress()));
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no Bluetooth permission", e);
        }
        return paired;
    }
}
