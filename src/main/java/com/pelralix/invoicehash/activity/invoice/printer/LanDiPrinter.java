/*
 * Prints an e-invoice pickup slip on the terminal's built-in printer. initPrinter logs in to the
 * device service, then builds an ordered list of print steps and hands them to a Printer.Progress
 * job. The steps are the company name, a QR code for the given URL, a blank line, the pickup text
 * with deadline, amount and remark, and a four-line feed. Each step is a lambda that captures the
 * arguments and only touches the printer once progress.start() runs it. One shared instance is
 * reached through getInstance.
 */
package com.pelralix.invoicehash.activity.invoice.printer;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.landicorp.android.eptapi.utils.QrCode;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 描述：联迪内置打印机
 */
public class LanDiPrinter {

    /**
     * The nested holder creates the single instance on the first getInstance call, and class
     * loading guarantees that this happens once.
     */
    private static class Holder {
        private static final LanDiPrinter INSTANCE = new LanDiPrinter();
    }

    public static LanDiPrinter getInstance() {
        return Holder.INSTANCE;
    }

    // 每次开始打印之前登录设备服务，然后进行系列打印操作
    public void initPrinter(Context context, String urlStr, String amount, String remark, int day) {
        // Each login failure is only printed, so the job is still built and started after a failed
        // login.
        try {
            DeviceService.login(context);
        } catch (ServiceOccupiedException e) {
            e.printStackTrace();
        } catch (ReloginException e) {
            e.printStackTrace();
        } catch (UnsupportMultiProcess unsupportMultiProcess) {
            unsupportMultiProcess.printStackTrace();
        } catch (RequestException e) {
            e.printStackTrace();
        }
        // Steps run in the order they are added here, which is the top-to-bottom order on the
        // paper.
        final List<Printer.Step> stepList = new ArrayList<>();
        //开始打印流程  打印公司名称
        Printer.Step companyNameStep = (printer) -> {
            String comName = SPUtils.getInstance().getString("companyName");
            Printer.Format mFormat = new Printer.Format();
            mFormat.setAscScale(Printer.Format.ASC_SC1x1);
            mFormat.setAscSize(Printer.Format.ASC_DOT24x12);
            mFormat.setHzScale(Printer.Format.HZ_SC1x2);
            mFormat.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(mFormat);
            printer.printMid(comName + "\n");
        };
        stepList.add(companyNameStep);
        //打印二维码
        Printer.Step printQrCode = (printer) -> {
            printer.printQrCode(Printer.Alignment.CENTER, new QrCode(urlStr, 2), 360);
        };
        stepList.add(printQrCode);
        //走纸一行
        Printer.Step space = (printer) -> {
            printer.feedLine(1);
        };
        stepList.add(space);
        //打印截止日期、金额、批注及领取步骤
        Printer.Step bodyTextStep = (printer) -> {
            String endDate = getEndDate(day);
            // This runs at print time. amount must be a decimal string with at most two fractional
            // digits: "12.5" becomes 12.50, but "12.345" makes setScale(2) throw
            // ArithmeticException because no rounding mode is given. A null or non-numeric string
            // throws even earlier.
            BigDecimal decimal = new BigDecimal(amount);
            decimal = decimal.setScale(2);
            Printer.Format mFormat = new Printer.Format();
            mFormat.setAscScale(Printer.Format.ASC_SC1x1);
            mFormat.setAscSize(Printer.Format.ASC_DOT24x12);
            mFormat.setHzScale(Printer.Format.HZ_SC1x1);
            mFormat.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(mFormat);
            printer.printText(Printer.Alignment.LEFT, "电子发票领取方式:" + "\n");
            printer.setAutoTrunc(false);
            printer.printText(Printer.Alignment.LEFT, "微信扫描二维码，可快速领取电子发票" + '\n' + '\n');
            printer.printText(Printer.Alignment.LEFT, "开票截止日期:" + endDate);
            printer.printText(Printer.Alignment.LEFT, "\n\n本次开票金额: " + decimal);
            printer.setAutoTrunc(false);
            printer.printText(Printer.Alignment.LEFT, "\n\n" + "商户批注: " + remark);
            printer.printText(Printer.Alignment.LEFT, "\n\n步骤一:使用微信扫描开票二维码" + "\n");
            printer.printText(Printer.Alignment.LEFT, "步骤二:关注公众号进入领取页面" + "\n");
            printer.setAutoTrunc(false);
            printer.printText(Printer.Alignment.LEFT, "步骤三:开票完成，收到开具完成短信" + "\n");
            printer.setAutoTrunc(false);
            printer.printText(Printer.Alignment.LEFT, "步骤四:微信消息里打开，加入卡包或下载电子发票");
        };
        stepList.add(bodyTextStep);
        Printer.Step space1 = (printer) -> {
            printer.feedLine(4);
        };
        stepList.add(space1);
        //创建进度条回调实体类
        Printer.Progress progress = new Printer.Progress() {
            //打印完成
            @Override
            public void onFinish(int errorCode) {
                // Both outcomes empty the local list once the job ends; by then the loop below has
                // already added every step to the progress.
                stepList.clear();
            }

            @Override
            public void onCrash() {
                stepList.clear();
            }

            @Override
            public void doPrint(Printer printer) {
            }
        };
        //循环添加
        for (Printer.Step step : stepList) {
            progress.addStep(step);
        }
        // A RequestException from starting the job is printed and swallowed, so the caller gets no
        // sign that nothing was printed.
        try {
            progress.start();
        } catch (RequestException e) {
            e.printStackTrace();
        }

    }


    /**
     * Adds day days to the current date and formats it as yyyyMMdd. Calendar rolls over months and
     * years, so adding 3 days to the 30th of a 31-day month gives the 2nd of the next month, and a
     * negative day counts backwards.
     */
    private String getEndDate(int day) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        c.add(Calendar.DATE, day);
        return simpleDateFormat.format(c.getTime());
    }

}
