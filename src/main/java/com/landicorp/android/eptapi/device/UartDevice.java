/*
 * Gives each device name one shared serial-style port object that forwards open, read, write and
 * receive-buffer calls to whichever IOChannel was set last. The constructor starts on a wired
 * channel backed by SerialPort. init can switch to a dock port from WifiDocker or BTDocker. Public
 * methods check their arguments, turn the enums into their stored codes and delegate. Results
 * differ by channel: the wired path passes SerialPort's codes through, while the wireless path
 * reports failure as -1 and success as a byte count.
 */
package com.landicorp.android.eptapi.device;

import android.text.TextUtils;

import com.landicorp.android.eptapi.dock.BTDocker;
import com.landicorp.android.eptapi.dock.DockPort;
import com.landicorp.android.eptapi.dock.WifiDocker;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.Precondition;

import java.util.HashMap;
import java.util.Map;

public class UartDevice {
    /**
     * Keyed by the exact argument given to getInstance, and locked on itself while it is read or
     * filled.
     */
    private static final Map<String, UartDevice> INSTANCES = new HashMap<>();
    public static final int ERROR_NONE = 0;
    public static final String DEVICE_NAME = "USB_CDC_ACM";
    private String deviceName;
    private UartDevice.IOChannel ioChannel;

    /**
     * The check and the insert run under one lock, so two threads asking for a new name get the
     * same object. The key is the raw argument, so null, an empty string and DEVICE_NAME give
     * three separate objects that all address DEVICE_NAME.
     */
    public static UartDevice getInstance(String deviceName) {
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(deviceName)) {
                return INSTANCES.get(deviceName);
            } else {
                UartDevice uartDevice = new UartDevice(deviceName);
                INSTANCES.put(deviceName, uartDevice);
                return uartDevice;
            }
        }
    }

    /**
     * A new object is already bound to a wired channel, so it can be opened without calling init.
     */
    private UartDevice(String deviceName) {
        this.deviceName = TextUtils.isEmpty(deviceName) ? DEVICE_NAME : deviceName;
        this.init(Channel.WIRED);
    }

    /**
     * Replaces the active channel; nothing is done to the previous one here. WIFI or BT builds a
     * wireless channel on that docker's port for this device name, and every other value builds a
     * wired one.
     */
    public void init(Channel channel) {
        Precondition.checkNotNull(channel);
        switch (channel) {
            case WIFI:
            case BT:
                this.ioChannel = UartDevice.WirelessChannel.newChannel(channel, this.deviceName);
                break;
            case WIRED:
            default:
                this.ioChannel = UartDevice.WiredChannel.newChannel(this.deviceName);
        }

    }

    /**
     * Passes each enum's stored code, not the literal setting: BPS_9600 sends 4, parity widens its
     * char to an int so EVEN sends 69, and DataBit sends 7 or 8.
     */
    public int open(BaudRate baudRate, Parity parity, DataBit dataBit) {
        Precondition.checkNotNull(baudRate);
        Precondition.checkNotNull(parity);
        Precondition.checkNotNull(dataBit);
        return this.ioChannel.open(baudRate.value, parity.value, dataBit.value);
    }

    public int close() {
        return this.ioChannel.close();
    }

    public int read(byte[] rxData, int timeout) {
        Precondition.checkNotNull(rxData);
        Precondition.checkArgument(timeout >= 0);
        return this.ioChannel.read(rxData, timeout);
    }

    public int read(byte[] rxData, int startIndex, int readCount, int timeout) {
        Precondition.checkNotNull(rxData);
        Precondition.checkArgument(startIndex >= 0 && readCount >= 0);
        Precondition.checkArgument(timeout >= 0);
        return this.ioChannel.read(rxData, startIndex, readCount, timeout);
    }

    public int write(byte[] dataToWrite, int timeout) {
        Precondition.checkNotNull(dataToWrite);
        Precondition.checkArgument(timeout >= 0);
        return this.ioChannel.write(dataToWrite, timeout);
    }

    public boolean isRxEmpty() {
        return this.ioChannel.isRxEmpty();
    }

    public boolean clearRxBuffer() {
        return this.ioChannel.clearRxBuffer();
    }

    public static enum DataBit {
        DBS_7(7),
        DBS_8(8);

        private int value;

        private DataBit(int value) {
            this.value = value;
        }
    }

    public static enum Parity {
        EVEN('E'),
        ODD('O'),
        NONE('N');

        private char value;

        private Parity(char value) {
            this.value = value;
        }
    }

    /**
     * Each constant holds a code, not its rate, and the codes are not in rate order: BPS_38400 has
     * 10, after BPS_115200's 9.
     */
    public static enum BaudRate {
        BPS_1200(1),
        BPS_2400(2),
        BPS_4800(3),
        BPS_9600(4),
        BPS_19200(7),
        BPS_57600(8),
        BPS_115200(9),
        BPS_38400(10);

        private int value;

        private BaudRate(int value) {
            this.value = value;
        }
    }

    /**
     * Adapts a DockPort to IOChannel, turning any non-zero dock result into -1 and copying
     * buffered bytes into caller arrays.
     */
    private static class WirelessChannel implements UartDevice.IOChannel {
        private DockPort dockPort;

        static UartDevice.WirelessChannel newChannel(Channel channel, String deviceName) {
            // WIFI takes the port from WifiDocker, and any other value from BTDocker.
            DockPort dp = channel == Channel.WIFI ? WifiDocker.getInstance().getDockPort(deviceName) : BTDocker.getInstance().getDockPort(deviceName);
            return new UartDevice.WirelessChannel(dp);
        }

        private WirelessChannel(DockPort dockPort) {
            this.dockPort = dockPort;
        }

        public int open(int baudRate, int parity, int dataBit) {
            return this.dockPort.open(baudRate, parity, dataBit);
        }

        public int close() {
            return this.dockPort.close();
        }

        /**
         * Requests rxData.length bytes into a fresh BytesBuffer and copies only what fits. With a
         * 16-byte array and 10 bytes received, it copies 10 and returns 10. On a dock error,
         * rxData is left untouched.
         */
        public int read(byte[] rxData, int timeout) {
            int readCount = rxData.length;
            BytesBuffer bb = new BytesBuffer();
            int ret = this.dockPort.read(readCount, bb, timeout);
            if (ret != ERROR_NONE) {
                return -1;
            } else {
                byte[] tempBuf = bb.getData();
                int realDataLen = Math.min(tempBuf.length, rxData.length);
                System.arraycopy(tempBuf, 0, rxData, 0, realDataLen);
                return realDataLen;
            }
        }

        /**
         * With startIndex 4, readCount 8 and 5 bytes received, it fills indexes 4 to 8 and returns
         * 5.
         */
        public int read(byte[] rxData, int startIndex, int readCount, int timeout) {
            BytesBuffer bb = new BytesBuffer();
            int ret = this.dockPort.read(readCount, bb, timeout);
            if (ret != ERROR_NONE) {
                return -1;
            } else {
                byte[] tempBuf = bb.getData();
                int realDataLen = Math.min(tempBuf.length, readCount);
                System.arraycopy(tempBuf, 0, rxData, startIndex, realDataLen);
                return realDataLen;
            }
        }

        /**
         * Success reports the whole array length, because the dock call returns only a status.
         */
        public int write(byte[] dataToWrite, int timeout) {
            int ret = this.dockPort.write(dataToWrite, timeout);
            return ret != ERROR_NONE ? -1 : dataToWrite.length;
        }

        public boolean isRxEmpty() {
            return this.dockPort.isBufferEmpty();
        }

        public boolean clearRxBuffer() {
            return this.dockPort.clearBuffer() == ERROR_NONE;
        }
    }

    private static class WiredChannel implements UartDevice.IOChannel {
        private SerialPort serialPort;

        static UartDevice.WiredChannel newChannel(String deviceName) {
            return new UartDevice.WiredChannel(deviceName);
        }

        private WiredChannel(String deviceName) {
            this.serialPort = new SerialPort(deviceName);
        }

        /**
         * Line settings are applied only after the port opens with ERROR_NONE; otherwise the open
         * error is returned unchanged.
         */
        public int open(int baudRate, int parity, int dataBit) {
            int retCode = this.serialPort.open();
            if (retCode != ERROR_NONE) {
                return retCode;
            } else {
                return this.serialPort.init(baudRate, parity, dataBit);
            }
        }

        public int close() {
            return this.serialPort.close();
        }

        public int read(byte[] rxData, int timeout) {
            return this.serialPort.read(rxData, timeout);
        }

        public int read(byte[] rxData, int startIndex, int readCount, int timeout) {
            return this.serialPort.read(rxData, startIndex, readCount, timeout);
        }

        public int write(byte[] dataToWrite, int timeout) {
            return this.serialPort.write(dataToWrite, timeout);
        }

        public boolean isRxEmpty() {
            return this.serialPort.isBufferEmpty(true);
        }

        public boolean clearRxBuffer() {
            return this.serialPort.clearInputBuffer() == ERROR_NONE;
        }
    }

    /**
     * Both transports implement this, so UartDevice can switch between them without changing its
     * public methods.
     */
    private interface IOChannel {
        int open(int baudRate, int parity, int dataBit);

        int close();

        int read(byte[] rxData, int timeout);

        int read(byte[] rxData, int startIndex, int readCount, int timeout);

        int write(byte[] dataToWrite, int timeout);

        boolean isRxEmpty();

        boolean clearRxBuffer();
    }
}
