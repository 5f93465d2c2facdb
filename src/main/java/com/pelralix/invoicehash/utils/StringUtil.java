package com.pelralix.invoicehash.utils;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * null, "" and text made only of whitespace count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
