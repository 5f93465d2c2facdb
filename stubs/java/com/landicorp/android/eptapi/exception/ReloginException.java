// Stand-in for the LanDi EPT API's ReloginException: the device service is already logged in.
package com.landicorp.android.eptapi.exception;

public class ReloginException extends Exception {
}
