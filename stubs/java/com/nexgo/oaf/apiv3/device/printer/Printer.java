// Stand-in for the XGD (Nexgo) SDK's Printer: queues text and pictures and writes the receipt to
// standard output.
package com.nexgo.oaf.apiv3.device.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * initPrinter() starts a job; text ("as given") and pictures ("[image WxH]") are queued and
 * written by startPrint(), which then reports 0 to the listener. Font size, weight and alignment
 * do not change the output. Methods return 0 for success.
 */
public class Printer {

    private static final int SUCCESS = 0;

    private final List<Runnable> job = new ArrayList<>();
    private boolean atLineStart = true;

    public synchronized int initPrinter() {
        job.clear();
        return SUCCESS;
    }

    public synchronized int appendPrnStr(String text, int fontSize, AlignEnum align, boolean bold) {
        job.add(() -> write(text));
        return SUCCESS;
    }

    public synchronized int appendImage(Bitmap bitmap, AlignEnum align) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        job.add(() -> {
            if (!atLineStart) {
                write("\n");
            }
            write("[image " + width + "x" + height + "]\n");
        });
        return SUCCESS;
    }

    /** rollPaperEnd feeds the printed part out of the printer; the stand-in has no paper. */
    public synchronized int startPrint(boolean rollPaperEnd, OnPrintListener listener) {
        for (Runnable piece : job) {
            piece.run();
        }
        job.clear();
        System.out.flush();
        listener.onPrintResult(SUCCESS);
        return SUCCESS;
    }

    private void write(String text) {
        System.out.print(text);
        if (!text.isEmpty()) {
            atLineStart = text.endsWith("\n");
        }
    }
}
