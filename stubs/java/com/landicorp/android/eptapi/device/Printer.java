// Stand-in for the LanDi EPT API's Printer: runs a print job's steps and writes the receipt to
// standard output.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Format, alignment and truncation do not change the output: text is written as given, a QR code
 * as [QR content].
 */
public class Printer {

    private static final Printer DEVICE = new Printer();

    private boolean atLineStart = true;

    private Printer() {
    }

    public void setFormat(Format format) {
    }

    public void setAutoTrunc(boolean autoTrunc) {
    }

    public void printMid(String text) {
        write(text);
    }

    public void printText(Alignment alignment, String text) {
        write(text);
    }

    public void printQrCode(Alignment alignment, QrCode qrCode, int height) {
        if (!atLineStart) {
            System.out.println();
        }
        System.out.println("[QR " + qrCode.getContent() + "]");
        atLineStart = true;
    }

    public void feedLine(int lines) {
        for (int i = 0; i < lines; i++) {
            System.out.println();
        }
        atLineStart = true;
    }

    private void write(String text) {
        System.out.print(text);
        if (!text.isEmpty()) {
            atLineStart = text.endsWith("\n");
        }
    }

    /** One part of a print job. */
    public interface Step {
        void doPrint(Printer printer);
    }

    /**
     * A print job: start() runs doPrint, then the added steps in order, then onFinish. A step
     * that throws ends the job with onCrash. Starting without a DeviceService login is refused.
     */
    public abstract static class Progress implements Step {

        private static final int ERROR_NONE = 0;

        private final List<Step> steps = new ArrayList<>();

        public void addStep(Step step) {
            steps.add(step);
        }

        public void start() throws RequestException {
            if (!DeviceService.isLoggedIn()) {
                throw new RequestException("not logged in to the device service");
            }
            try {
                doPrint(DEVICE);
                for (Step step : new ArrayList<>(steps)) {
                    step.doPrint(DEVICE);
                }
            } catch (RuntimeException e) {
                System.out.flush();
                onCrash();
                return;
            }
            System.out.flush();
            onFinish(ERROR_NONE);
        }

        public abstract void onFinish(int errorCode);

        public abstract void onCrash();
    }

    public enum Alignment {
        LEFT, CENTER
    }

    /** Font settings: scale and dot size for ASCII and for Hanzi characters. */
    public static class Format {

        public static final int ASC_SC1x1 = 0;
        public static final int ASC_DOT24x12 = 24;
        public static final int HZ_SC1x1 = 0;
        public static final int HZ_SC1x2 = 1;
        public static final int HZ_DOT24x24 = 24;

        public void setAscScale(int ascScale) {
        }

        public void setAscSize(int ascSize) {
        }

        public void setHzScale(int hzScale) {
        }

        public void setHzSize(int hzSize) {
        }
    }
}
