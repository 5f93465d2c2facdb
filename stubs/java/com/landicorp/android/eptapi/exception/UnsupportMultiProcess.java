// Stand-in for the LanDi EPT API's UnsupportMultiProcess: the device service was called from a second process.
package com.landicorp.android.eptapi.exception;

public class UnsupportMultiProcess extends Exception {
}
