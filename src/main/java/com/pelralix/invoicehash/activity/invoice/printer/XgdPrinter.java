/*
 * Prints the same invoice-claim slip on the device's built-in printer through the Nexgo device
 * engine, instead of sending command bytes over Bluetooth. initPrinter resets the printer and
 * queues the company name at size 32 and the QR code, both centred. It then queues the
 * instructions at size 24, left-aligned, and only startPrint sends the queued content. One lazily
 * created instance is shared through getInstance.
 */
package com.pelralix.invoicehash.activity.invoice.printer;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.utils.QrCodeUtils;
import com.nexgo.oaf.apiv3.APIProxy;
import com.nexgo.oaf.apiv3.device.printer.AlignEnum;
import com.nexgo.oaf.apiv3.device.printer.Printer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class XgdPrinter {

    public static XgdPrinter getInstance() {
        return Holder.INSTANCE;
    }

    public void initPrinter(Context context, String qrString, String amount, String remark, int day) {
        Printer printer = APIProxy.getDeviceEngine(context.getApplicationContext()).getPrinter();
        printer.initPrinter();
        printer.appendPrnStr(SPUtils.getInstance().getString("companyName"), 32, AlignEnum.CENTER, false);
        printer.appendImage(QrCodeUtils.createQRImage(qrString, 380, 380), AlignEnum.CENTER);
        printer.appendPrnStr("电子发票领取方式:\n", 24, AlignEnum.LEFT, false);
        printer.appendPrnStr("微信扫描二维码，可快速领取电子发票\n\n", 24, AlignEnum.LEFT, false);
        // This string has no trailing newline, so the next two appended strings start with "\n" to
        // put the amount and remark on their own lines.
        printer.appendPrnStr("开票截止日期:"+getEndDate(day), 24, AlignEnum.LEFT, false);
        // The setScale(2) rule is the same as on the Bluetooth slip: "12.5" prints as 12.50, and
        // an amount like "1.234" throws ArithmeticException.
        printer.appendPrnStr("\n本次开票金额: " + new BigDecimal(amount).setScale(2), 24, AlignEnum.LEFT, false);
        printer.appendPrnStr("\n商户批注: " + remark, 24, AlignEnum.LEFT, false);
        printer.appendPrnStr("\n步骤一:使用微信扫描开票二维码\n", 24, AlignEnum.LEFT, false);
        printer.appendPrnStr("步骤二:关注公众号进入领取页面\n", 24, AlignEnum.LEFT, false);
        printer.appendPrnStr("步骤三:开票完成，收到开具完成短信\n", 24, AlignEnum.LEFT, false);
        printer.appendPrnStr("步骤四:微信消息里打开，加入卡包或下载电子发票\n\n", 24, AlignEnum.LEFT, false);
        printer.startPrint(true, errorCode -> {
            // Only error code -1001 is handled, with a prompt to use a Bluetooth printer instead;
            // any other code passes silently.
            if (errorCode == -1001) {
                ToastUtils.showShort("您的设备暂无内置打印机，你前往设置使用蓝牙连接外设打印");
            }
        });
    }

    private String getEndDate(int day) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        calendar.add(Calendar.DAY_OF_MONTH,day);
        return format.format(calendar.getTime());
    }

    private static class Holder {
        private static final XgdPrinter INSTANCE = new XgdPrinter();
    }

}
