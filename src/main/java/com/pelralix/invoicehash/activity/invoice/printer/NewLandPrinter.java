/*
 * Prints the same e-invoice pickup slip through a separately installed device service reached over
 * AIDL. The caller first runs getPrinter, which binds to that service through the application
 * context. The ServiceConnection stores the service handle when it connects and clears it on
 * disconnect. initPrinter asks that handle for the printer, queues a header list, the QR code and
 * a body list, then starts the job. The listener callbacks and the failure branches it handles
 * call releasePrinter. All of this lives on one shared instance, so its fields are shared by every
 * caller.
 */
package com.pelralix.invoicehash.activity.invoice.printer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.nld.cloudpos.aidl.AidlDeviceService;
import com.nld.cloudpos.aidl.printer.AidlPrinter;
import com.nld.cloudpos.aidl.printer.AidlPrinterListener;
import com.nld.cloudpos.aidl.printer.PrintItemObj;
import com.nld.cloudpos.data.PrinterConstant;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewLandPrinter {

    /**
     * Set only by the connection callbacks. It is null until the bind completes and again after
     * the service disconnects, and initPrinter treats null as no printer.
     */
    private AidlDeviceService     aidlDeviceService = null;
    /**
     * Fetched again at the start of each initPrinter call, and used by the print listener when the
     * job ends.
     */
    private AidlPrinter aidlPrinter;
    /** Holds the bind from getPrinter until the print job that follows it ends; null when unbound. */
    private Context boundContext;

    private static class Holder {
        private static final NewLandPrinter INSTANCE = new NewLandPrinter();
    }

    public static NewLandPrinter getInstance() {
        return Holder.INSTANCE;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            aidlDeviceService = null;
        }
    };


    //链接打印机
    public void getPrinter(Activity activity) {
        // The bind is asynchronous. getPrinter must be called, and the connection completed,
        // before initPrinter. It is held by the application, not the activity, until the job ends.
        Intent intent = new Intent("nld_cloudpos_device_service");
        // resolveService returns null when no installed service answers this action, and the next
        // line then throws NullPointerException. The component is set explicitly from the match
        // because bindService needs an explicit intent.
        ResolveInfo info = activity.getPackageManager().resolveService(intent, 0);
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        boundContext = activity.getApplicationContext();
        boundContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The null check makes a second call harmless, which matters because both error paths and
     * listener callbacks call it. Without clearing boundContext, a later call would make
     * unbindService throw IllegalArgumentException for a connection that is no longer bound.
     */
    private void releasePrinter() {
        if (boundContext != null) {
            boundContext.unbindService(serviceConnection);
            boundContext = null;
        }
    }

    // 进行系列打印操作
    public void initPrinter(String urlStr, String amount, String remark, int day) {
        try {
            // Before the service connects, or after it disconnects, there is no printer.
            aidlPrinter = aidlDeviceService == null ? null : AidlPrinter.Stub.asInterface(aidlDeviceService.getPrinter());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Finding no printer also releases the bind, so getPrinter must be called again before the
        // next attempt.
        if (aidlPrinter == null) {
            LogUtils.e("TAG", "打印机未连接");
            releasePrinter();
            return;
        }
        String comName = SPUtils.getInstance().getString("companyName");
        // There are two lists because the QR code is printed between them. headerData holds the
        // heading before the QR code, and bodyData holds everything after it.
        List<PrintItemObj> headerData = new ArrayList<>();
        List<PrintItemObj> bodyData = new ArrayList<>();

        // The company name uses its own scale and type constants. Every body item below repeats
        // FONTSCALE_W_H, FONTTYPE_N and left alignment, so changing the body style means changing
        // each item.
        PrintItemObj printCompanyName = new PrintItemObj(comName,
                PrinterConstant.FontScale.FONTSCALE_DW_DH,
                PrinterConstant.FontType.FONTTYPE_S,
                PrintItemObj.ALIGN.CENTER,
                false,
                6);
        headerData.add(printCompanyName);

        PrintItemObj printText1 = new PrintItemObj("\n\n电子发票领取方式:\n\n",
                PrinterConstant.FontScale.FONTSCALE_W_H,
                PrinterConstant.FontType.FONTTYPE_N,
                PrintItemObj.ALIGN.LEFT,
                false,
                6);
        bodyData.add(printText1);

        PrintItemObj printText2 = new PrintItemObj("微信扫描二维码，可快速领取电子发票\n\n",
                PrinterConstant.FontScale.FONTSCALE_W_H,
                PrinterConstant.FontType.FONTTYPE_N,
                PrintItemObj.ALIGN.LEFT,
                false,
                6);
        bodyData.add(printText2);

        String endDate = getEndDate(day);
        PrintItemObj printText3 = new PrintItemObj("开票截止日期:" + endDate,
                PrinterConstant.FontScale.FONTSCALE_W_H,
                PrinterConstant.FontType.FONTTYPE_N,
                PrintItemObj.ALIGN.LEFT,
                false,
                6);

        bodyData.add(printText3);

        // amount must have at most two fractional digits: "8" prints as 8.00, but "8.125" throws
        // ArithmeticException, which leaves initPrinter before anything is queued.
        BigDecimal decimal = new BigDecimal(amount);
        decimal = decimal.setScale(2);

        PrintItemObj printText4 = new PrintItemObj("\n\n本次开票金额: " + decimal,
                PrinterConstant.FontScale.FONTSCALE_W_H,
                PrinterConstant.FontType.FONTTYPE_N,
                PrintItemObj.ALIGN.LEFT,
                false,
                6);

        bodyData.add(printText4);

        PrintItemObj printText5 = new PrintItemObj("\n\n" + "商户批注: " + remark,
                PrinterConstant.FontScale.FONTSCALE_W_H,
                PrinterConstant.FontType.FONTTYPE_N,
                PrintItemObj.ALIGN.LEFT,
                false,
                6);

        bodyData.add(printText5);

        PrintItemObj printText6 = new PrintItemObj("\n\n步骤一:使用微信扫描开票二维码\n",
                PrinterConstant.FontScale.FONTSCALE_W_H,
                PrinterConstant.FontType.FONTTYPE_N,
                PrintItemObj.ALIGN.LEFT,
                false,
                6);

        bodyData.add(printText6);

        PrintItemObj printText7 = new PrintItemObj("步骤二:关注公众号进入领取页面\n",
                PrinterConstant.FontScale.FONTSCALE_W_H,
                PrinterConstant.FontType.FONTTYPE_N,
                PrintItemObj.ALIGN.LEFT,
                false,
                6);

        bodyData.add(printText7);

        PrintItemObj printText8 = new PrintItemObj("步骤三:开票完成，收到开具完成短信\n",
                PrinterConstant.FontScale.FONTSCALE_W_H,
                PrinterConstant.FontType.FONTTYPE_N,
                PrintItemObj.ALIGN.LEFT,
                false,
                6);

        bodyData.add(printText8);

        PrintItemObj printText9 = new PrintItemObj("步骤四:微信消息里打开，加入卡包或下载电子发票",
                PrinterConstant.FontScale.FONTSCALE_W_H,
                PrinterConstant.FontType.FONTTYPE_N,
                PrintItemObj.ALIGN.LEFT,
                false,
                6);

        bodyData.add(printText9);

        // The calls queue content in paper order: open first, then the heading, the QR code and
        // the body. start then begins the job and reports the outcome to the listener.
        try {
            aidlPrinter.open();
            aidlPrinter.printText(headerData);

            aidlPrinter.printQrCode(PrinterConstant.Align.ALIGN_CENTER,300,urlStr);

            aidlPrinter.printText(bodyData);
            aidlPrinter.start(new AidlPrinterListener.Stub() {
                @Override
                public void onPrintFinish() throws RemoteException {
                    // Feeds extra paper after the last body line, then drops the bind, since this
                    // job was its last use.
                    aidlPrinter.paperSkip(2);
                    releasePrinter();
                }

                @Override
                public void onError(int errorCode) {
                    LogUtils.e("TAG", "打印错误" + errorCode);
                    releasePrinter();
                }
            });
        } catch (RemoteException e) {
            // A remote failure at any queueing step also releases the bind, even if part of the
            // job was already queued.
            e.printStackTrace();
            releasePrinter();
        }

    }

    /**
     * Today plus day days as yyyyMMdd, so day 0 prints the current date.
     */
    private String getEndDate(int day) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        c.add(Calendar.DATE, day);
        return simpleDateFormat.format(c.getTime());
    }


}
