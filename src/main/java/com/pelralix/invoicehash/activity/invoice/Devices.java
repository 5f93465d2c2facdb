/*
 * Names six device kinds as bare enum constants, with no fields or methods.
 */
package com.pelralix.invoicehash.activity.invoice;

/**
 * 设备枚举
 */
public enum Devices {

    SUNMI,
    LANDI,
    newland,
    XGD,
    智谷电,
    芯烨热敏票据打印机

}
