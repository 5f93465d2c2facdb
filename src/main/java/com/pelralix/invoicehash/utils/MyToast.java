/*
 * Wraps ToastUtils so callers show a long toast with one static call.
 */
package com.pelralix.invoicehash.utils;

import com.blankj.utilcode.util.ToastUtils;

public class MyToast {

    private MyToast() {
    }

    /**
     * 长时间显示的普通提示
     */
    public static void showNomalLong(String msg) {
        ToastUtils.showLong(msg);
    }
}
