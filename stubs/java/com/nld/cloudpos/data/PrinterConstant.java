// Stand-in for the Newland cloud POS PrinterConstant: font and alignment codes for the printer.
package com.nld.cloudpos.data;

public class PrinterConstant {

    public static class FontScale {
        /** Normal width and height. */
        public static final int FONTSCALE_W_H = 0;
        /** Double width and double height. */
        public static final int FONTSCALE_DW_DH = 3;
    }

    public static class FontType {
        /** Normal size. */
        public static final int FONTTYPE_N = 0;
        /** Small size. */
        public static final int FONTTYPE_S = 1;
    }

    public static class Align {
        public static final int ALIGN_CENTER = 1;
    }
}
