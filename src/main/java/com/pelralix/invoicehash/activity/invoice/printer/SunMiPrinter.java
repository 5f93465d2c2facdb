/*
 * Prints the pickup slip on the terminal's built-in printer service. initPrinter binds to that
 * service and does all the work in the onConnected callback. There it reads the printer serial
 * number, then prints the company name and QR code and the body from getPrintString, switching
 * alignment and font size between them. It then feeds and cuts the paper and unbinds.
 */
package com.pelralix.invoicehash.activity.invoice.printer;

import android.content.Context;
import android.os.RemoteException;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 描述：商米内置打印机
 */
public class SunMiPrinter {

    private static class Holder {
        private static final SunMiPrinter INSTANCE = new SunMiPrinter();
    }

    public static SunMiPrinter getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * Each call binds again. Printing happens later in onConnected, not before this method
     * returns, and the binding is released there once the job has been sent.
     */
    public void initPrinter(Context context, String urlStr, String amount, String remark, int day) throws InnerPrinterException {
        InnerPrinterManager.getInstance().bindService(context, new InnerPrinterCallback() {
            @Override
            protected void onConnected(SunmiPrinterService service) {
                // An empty or unreadable serial number counts as no built-in printer, so a
                // RemoteException here ends in the same toast branch.
                String serialNo = null;
                try {
                    serialNo = service.getPrinterSerialNo();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (StringUtils.isEmpty(serialNo)) {
                    ToastUtils.showShort("未发现内置打印机，请前往设置选择蓝牙打印");
                } else {
                    try {
                        String comName = SPUtils.getInstance().getString("companyName");
                        service.setAlignment(1, null);
                        // Font sizes are given in pixels and converted to sp with the screen
                        // density before they are sent.
                        service.setFontSize(ConvertUtils.px2sp(60f), null);
                        service.printText(comName + "\n\n", null);
                        service.printQRCode(urlStr, 8, 3, null);
                        service.setAlignment(0, null);
                        service.setFontSize(ConvertUtils.px2sp(50f), null);
                        service.printText(getPrintString(amount, remark, day), null);
                        service.lineWrap(4, null);
                        service.cutPaper(null);
                    } catch (RemoteException e) {
                        // A failure mid-job skips the remaining calls, so the slip may be partly
                        // printed and uncut.
                        e.printStackTrace();
                        ToastUtils.showShort("打印失败");
                    }

                }
                try {
                    // Unbinding sits outside both branches, so it runs whether or not anything was
                    // printed. this is the same callback that was bound.
                    InnerPrinterManager.getInstance().unBindService(context, this);
                } catch (InnerPrinterException e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onDisconnected() {

            }
        });
    }

    /**
     * Builds the whole body as one string. amount must have at most two decimals or setScale(2)
     * throws ArithmeticException. Since this runs inside onConnected and only RemoteException is
     * caught there, that exception also skips the unbind.
     */
    private String getPrintString(String amount, String remark, int day) {
        BigDecimal decimal = new BigDecimal(amount);
        decimal = decimal.setScale(2);
        return "\n\n" + "电子发票领取方式:\n" + "微信扫描二维码，可快速领取电子发票" + "\n\n"
                + "开票截止日期:" + getEndDate(day) + "\n\n" + "本次开票金额: " + decimal + "\n\n" + "商户批注: " + remark + "\n\n"
                + "步骤一:使用微信扫描开票二维码" + "\n" + "步骤二:关注公众号进入领取页面" + "\n" + "步骤三:开票完成，收到开具完成短信" + "\n" + "步骤四:微信消息里打开，加入卡包或下载电子发票";
    }

    /**
     * Current date moved by day days, formatted as yyyyMMdd.
     */
    private String getEndDate(int day) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        c.add(Calendar.DATE, day);
        return simpleDateFormat.format(c.getTime());
    }

}
