// Stand-in for the LanDi EPT API's DockPort: a loopback serial port on a dock, what is written to
// it is read back.
package com.landicorp.android.eptapi.dock;

import com.landicorp.android.eptapi.utils.BytesBuffer;

/**
 * Returns 0 for success and -1 when the port is not open. Line settings and timeouts are accepted
 * but have no effect: looped-back data is there at once.
 */
public class DockPort {

    private static final int ERROR_NONE = 0;
    private static final int ERROR_NOT_OPEN = -1;

    private final BytesBuffer rx = new BytesBuffer();
    private boolean open;

    DockPort() {
    }

    public synchronized int open(int baudRate, int parity, int dataBit) {
        open = true;
        return ERROR_NONE;
    }

    public synchronized int close() {
        open = false;
        rx.clear();
        return ERROR_NONE;
    }

    /** Moves up to readCount received bytes into out. */
    public synchronized int read(int readCount, BytesBuffer out, int timeout) {
        if (!open) {
            return ERROR_NOT_OPEN;
        }
        out.append(rx.take(readCount));
        return ERROR_NONE;
    }

    public synchronized int write(byte[] data, int timeout) {
        if (!open) {
            return ERROR_NOT_OPEN;
        }
        rx.append(data);
        return ERROR_NONE;
    }

    public synchronized boolean isBufferEmpty() {
        return rx.isEmpty();
    }

    public synchronized int clearBuffer() {
        rx.clear();
        return ERROR_NONE;
    }
}
