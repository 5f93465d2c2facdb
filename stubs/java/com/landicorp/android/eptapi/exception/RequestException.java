// Stand-in for the LanDi EPT API's RequestException: a request to the device service failed.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
