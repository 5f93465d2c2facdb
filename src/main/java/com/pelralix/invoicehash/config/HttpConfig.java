/*
 * Holds two base server URLs as static string constants.
 */
package com.pelralix.invoicehash.config;

public class HttpConfig {
    public static final String BASE_BD_URL = "http://192.168.0.217:17102";
    public static final String BASE_ZS_URL = "https://enterprise.example";
}
