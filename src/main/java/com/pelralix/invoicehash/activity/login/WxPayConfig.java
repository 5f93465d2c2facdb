/*
 * Holds the app ID as a constant for other classes to read.
 */
package com.pelralix.invoicehash.activity.login;

public class WxPayConfig {
    /**
     * App ID
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";
}
