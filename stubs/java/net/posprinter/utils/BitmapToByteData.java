// Stand-in for the XPrinter SDK's BitmapToByteData: turns a bitmap into raster rows of dots.
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapToByteData {

    /** How a pixel becomes a dot: Threshold prints the dark, opaque pixels. */
    public enum BmpType {
        Threshold
    }

    /**
     * Where the picture sits across the paper: Center puts it in the middle of the row, Right at
     * its right end.
     */
    public enum AlignType {
        Center, Right
    }

    /**
     * Rows of rowBytes bytes each, one bit per dot (1 prints), the leftmost dot in the high bit.
     * A picture wider than the row is scaled down to fit.
     */
    static byte[] rasterRows(Bitmap bitmap, BmpType bmpType, AlignType alignType, int rowBytes) {
        int rowDots = rowBytes * 8;
        if (bitmap.getWidth() > rowDots) {
            int height = Math.max(1, bitmap.getHeight() * rowDots / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, rowDots, height, false);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int offset = alignType == AlignType.Center ? (rowDots - width) / 2 : rowDots - width;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rows = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isDark(pixels[y * width + x])) {
                    int dot = offset + x;
                    rows[y * rowBytes + dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
        }
        return rows;
    }

    private static boolean isDark(int pixel) {
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) >= 128 && luminance < 128;
    }
}
