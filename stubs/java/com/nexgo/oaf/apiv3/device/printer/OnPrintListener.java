// Stand-in for the XGD (Nexgo) SDK's OnPrintListener: told how a print job ended.
package com.nexgo.oaf.apiv3.device.printer;

public interface OnPrintListener {

    /** 0 when printed. */
    void onPrintResult(int resultCode);
}
