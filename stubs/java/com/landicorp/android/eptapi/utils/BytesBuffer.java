// Stand-in for the LanDi EPT API's BytesBuffer: a growable byte buffer.
package com.landicorp.android.eptapi.utils;

import java.util.Arrays;

public class BytesBuffer {

    private byte[] data = new byte[0];

    /** A copy of the bytes held. */
    public byte[] getData() {
        return data.clone();
    }

    public void append(byte[] bytes) {
        byte[] joined = Arrays.copyOf(data, data.length + bytes.length);
        System.arraycopy(bytes, 0, joined, data.length, bytes.length);
        data = joined;
    }

    /** Removes and returns up to count bytes from the front. */
    public byte[] take(int count) {
        int n = Math.max(0, Math.min(count, data.length));
        byte[] head = Arrays.copyOfRange(data, 0, n);
        data = Arrays.copyOfRange(data, n, data.length);
        return head;
    }

    public boolean isEmpty() {
        return data.length == 0;
    }

    public void clear() {
        data = new byte[0];
    }
}
