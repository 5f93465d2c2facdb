// Stand-in for the LanDi EPT API's Precondition: argument checks.
package com.landicorp.android.eptapi.utils;

public final class Precondition {

    private Precondition() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
