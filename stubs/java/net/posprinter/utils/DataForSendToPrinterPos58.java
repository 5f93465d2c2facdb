// Stand-in for the XPrinter SDK's DataForSendToPrinterPos58: ESC/POS commands for a 58 mm printer.
package net.posprinter.utils;

import android.graphics.Bitmap;

public class DataForSendToPrinterPos58 {

    private static final byte LF = 0x0A;
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    /** ESC @: clears the buffer and resets the settings. */
    public static byte[] initializePrinter() {
        return new byte[] {ESC, '@'};
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] selectAlignment(int n) {
        return new byte[] {ESC, 'a', (byte) n};
    }

    /** LF: prints the buffer and feeds one line. */
    public static byte[] printAndFeedLine() {
        return new byte[] {LF};
    }

    /**
     * GS v 0 m xL xH yL yH d...: a raster picture pageWidth dots wide (rounded up to whole bytes),
     * the bitmap placed in it by alignType. m is the scaling mode (0 normal).
     */
    public static byte[] printRasterBmp(int m, Bitmap bitmap, BitmapToByteData.BmpType bmpType,
            BitmapToByteData.AlignType alignType, int pageWidth) {
        int rowBytes = (pageWidth + 7) / 8;
        byte[] rows = BitmapToByteData.rasterRows(bitmap, bmpType, alignType, rowBytes);
        int height = rows.length / rowBytes;
        byte[] command = new byte[8 + rows.length];
        command[0] = GS;
        command[1] = 'v';
        command[2] = '0';
        command[3] = (byte) m;
        command[4] = (byte) rowBytes;
        command[5] = (byte) (rowBytes >> 8);
        command[6] = (byte) height;
        command[7] = (byte) (height >> 8);
        System.arraycopy(rows, 0, command, 8, rows.length);
        return command;
    }
}
