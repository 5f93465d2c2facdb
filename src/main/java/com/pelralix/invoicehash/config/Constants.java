/*
 * App-wide constants: a true flag, a Bugly app ID and a database name.
 */
package com.pelralix.invoicehash.config;

public class Constants {

    public static final boolean IS_TRUE = true;
    //bugly appId
    public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
    //数据库名称
    public static final String DATABASE_NAME = "goodssource_v1.0.12";
}
