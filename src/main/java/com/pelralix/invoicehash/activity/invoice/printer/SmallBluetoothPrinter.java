/*
 * Prints the pickup slip on a Bluetooth printer through the PrintService singleton. It sends the
 * company name, a QR code bitmap of the URL, a caption and two text blocks, in that order. It only
 * proceeds when an address is stored under "bluetooth"; otherwise it shows a toast and prints
 * nothing.
 */
package com.pelralix.invoicehash.activity.invoice.printer;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.utils.QrCodeUtils;
import com.smartdevice.sdk.printer.PrintService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 描述：蓝牙小型打印机
 */
public class SmallBluetoothPrinter {

    private static class Holder {
        private static final SmallBluetoothPrinter INSTANCE = new SmallBluetoothPrinter();
    }

    public static SmallBluetoothPrinter getInstance() {
        return Holder.INSTANCE;
    }

    public void initPrinter(String urlStr, String amount, String remark, int day) {

        String address = SPUtils.getInstance().getString("bluetooth");

        // The stored address is only checked for emptiness; the print calls below never use it.
        if (StringUtils.isEmpty(address)) {
            ToastUtils.showShort("未连接蓝牙打印机，请到设置界面连接蓝牙设备");
        } else {
            String comName = SPUtils.getInstance().getString("companyName");
            Bitmap bitmap = QrCodeUtils.createQRImage(urlStr, 380, 380);
            // amount must have at most two decimals or setScale(2) throws, and this happens before
            // anything is sent to the printer.
            BigDecimal decimal = new BigDecimal(amount);
            decimal = decimal.setScale(2);
            String endDate = getEndDate(day);
            // Leading spaces stand in for centring, since these text calls take no alignment
            // argument.
            PrintService.pl().printText("            " + comName + "\n");
            PrintService.pl().printImage(bitmap);
            PrintService.pl().printText("\n           关注领取电票\n");
            PrintService.pl().printText("电子发票领取方式:\n"
                    + "微信扫描二维码，可以快速领取电子发票"
                    + "\n\n"
                    + "开票截止日期:"
                    + endDate
                    + "\n\n"
                    + "本次开票金额: "
                    + decimal
                    + "\n\n"
                    + "商户批注: "
                    + remark
                    + "\n\n");

            // This block lists five steps, including one for filling in the invoice title that the
            // built-in printers do not print.
            PrintService.pl().printText("步骤一: 使用微信扫描开票二维码"
                    + "\n"
                    + "步骤二:关注公众号进入领取页面"
                    + "\n"
                    + "步骤三:填写发票抬头"
                    + "\n"
                    + "步骤四:开票完成，收到开具完成短信"
                    + "\n"
                    + "步骤五:微信消息里打开，加入卡包或下载电子发票"
                    + "\n\n\n");
        }


    }


    private String getEndDate(int day) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        c.add(Calendar.DATE, day);
        return simpleDateFormat.format(c.getTime());
    }

}
