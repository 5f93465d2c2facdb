// Stand-in for the LanDi EPT API's DeviceService: the login every device call needs first.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class DeviceService {

    private static boolean loggedIn;

    /**
     * Logging in again is allowed (the app logs in before every receipt). A null context is a
     * failed request.
     */
    public static void login(Context context)
            throws ServiceOccupiedException, ReloginException, UnsupportMultiProcess, RequestException {
        if (context == null) {
            throw new RequestException("login needs a context");
        }
        loggedIn = true;
    }

    /** Whether a print job may start (used by Printer.Progress). */
    public static boolean isLoggedIn() {
        return loggedIn;
    }
}
