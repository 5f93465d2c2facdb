/*
 * Tags naming the scanner, goods-pick and goods-edit callback events.
 */
package com.pelralix.invoicehash.callback;

public enum CallbackType {

    /*-------当返回数据时被回调--------*/
    TAG_SCAN_PRINTER, //扫码枪监听
    /*-------从对话框中选取商品列表--------*/
    TAG_GOODS_CLICK,
    TAG_GOODS_EDIT
}
