// Stand-in for the LanDi EPT API's QrCode: a QR code to print.
package com.landicorp.android.eptapi.utils;

public class QrCode {

    private final String content;

    /** The error-correction level only matters to a real print head; it is not kept. */
    public QrCode(String content, int errorLevel) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
