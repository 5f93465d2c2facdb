// Stand-in for the LanDi EPT API's SerialPort: a loopback port, what is written to it is read back.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.utils.BytesBuffer;

/**
 * Returns 0 for success and -1 when the port is not open; read and write return byte counts.
 * Line settings and timeouts are accepted but have no effect: looped-back data is there at once.
 */
public class SerialPort {

    private static final int ERROR_NONE = 0;
    private static final int ERROR_NOT_OPEN = -1;

    private final BytesBuffer rx = new BytesBuffer();
    private boolean open;

    /** On a terminal the name picks the port; every stand-in port has its own loopback buffer. */
    public SerialPort(String deviceName) {
    }

    public synchronized int open() {
        open = true;
        return ERROR_NONE;
    }

    public synchronized int init(int baudRate, int parity, int dataBit) {
        return open ? ERROR_NONE : ERROR_NOT_OPEN;
    }

    public synchronized int close() {
        open = false;
        rx.clear();
        return ERROR_NONE;
    }

    public synchronized int read(byte[] rxData, int timeout) {
        return read(rxData, 0, rxData.length, timeout);
    }

    public synchronized int read(byte[] rxData, int startIndex, int readCount, int timeout) {
        if (!open) {
            return ERROR_NOT_OPEN;
        }
        byte[] bytes = rx.take(Math.min(readCount, rxData.length - startIndex));
        System.arraycopy(bytes, 0, rxData, startIndex, bytes.length);
        return bytes.length;
    }

    public synchronized int write(byte[] dataToWrite, int timeout) {
        if (!open) {
            return ERROR_NOT_OPEN;
        }
        rx.append(dataToWrite);
        return dataToWrite.length;
    }

    /** The output buffer is always empty: writes go out at once. */
    public synchronized boolean isBufferEmpty(boolean input) {
        return !input || rx.isEmpty();
    }

    public synchronized int clearInputBuffer() {
        rx.clear();
        return ERROR_NONE;
    }
}
