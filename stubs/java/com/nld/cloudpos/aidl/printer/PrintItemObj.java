// Stand-in for the Newland cloud POS PrintItemObj: one piece of text to print with its font,
// alignment and spacing.
package com.nld.cloudpos.aidl.printer;

public class PrintItemObj {

    private final String text;

    /** Font, alignment, weight and spacing only matter to a real print head; they are not kept. */
    public PrintItemObj(String text, int fontScale, int fontType, ALIGN align, boolean bold, int lineSpacing) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public enum ALIGN {
        LEFT, CENTER
    }
}
