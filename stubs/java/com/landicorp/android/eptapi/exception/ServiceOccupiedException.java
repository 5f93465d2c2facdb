// Stand-in for the LanDi EPT API's ServiceOccupiedException: another app holds the device service.
package com.landicorp.android.eptapi.exception;

public class ServiceOccupiedException extends Exception {
}
