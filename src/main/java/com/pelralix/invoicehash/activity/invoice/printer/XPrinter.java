/*
 * Prints an invoice-claim slip on a Bluetooth receipt printer through the binder held by
 * MainActivity, as a list of command byte arrays built with DataForSendToPrinterPos58. initPrinter
 * checks that a Bluetooth device is stored in SPUtils. It then hands the binder a callback that
 * builds the list in print order: reset, centred company name, QR code, then left-aligned
 * instructions with the due date and amount. getPrintByteName and getPrintByte encode the text as
 * GBK. A single lazily created instance is shared through getInstance.
 */
package com.pelralix.invoicehash.activity.invoice.printer;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.utils.QrCodeUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos58;

public class XPrinter {

    public static XPrinter getInstance() {
        return Holder.INSTANCE;
    }

    public void initPrinter(String qrString, String amount, String remark, int day) {
        // An empty or null stored value means no printer has been chosen, so nothing is sent and
        // the user is told to connect one in settings.
        String bluetooth = SPUtils.getInstance().getString("bluetooth");
        if(!StringUtils.isEmpty(bluetooth)){
            // Both result callbacks are empty, so neither a successful nor a failed write is
            // reported to the user.
            MainActivity.binder.writeDataByYouself(new UiExecute() {
                @Override
                public void onsucess() {

                }

                @Override
                public void onfailed() {

                }
            }, () -> {
                // Order matters because each alignment command applies to the data after it. The
                // name and QR code print centred, and everything after selectAlignment(0) prints
                // left-aligned.
                List<byte[]> list = new ArrayList<>();
                list.add(DataForSendToPrinterPos58.initializePrinter());// 初始化打印机
                // 文字居中
                list.add(DataForSendToPrinterPos58.selectAlignment(1));
                list.add(getPrintByteName());
                // 转行
                list.add(DataForSendToPrinterPos58.printAndFeedLine());

                // 打印二维码
                list.add(DataForSendToPrinterPos58.printRasterBmp(0,
                        QrCodeUtils.createQRImage(qrString,380,380),
                        BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Center, 384));

                // 回车
                list.add(DataForSendToPrinterPos58.printAndFeedLine());
                // 文字居左
                list.add(DataForSendToPrinterPos58.selectAlignment(0));

                list.add(getPrintByte(amount, remark, day));

                list.add(DataForSendToPrinterPos58.printAndFeedLine());

                return list;
            });
        } else {
            ToastUtils.showShort("未连接蓝牙打印机，请到设置界面连接蓝牙设备");
        }
    }

    private byte[] getPrintByte(String amount, String remark, int day) {
        // setScale(2) with no rounding mode pads but never rounds: "12.5" prints as 12.50, "1.234"
        // throws ArithmeticException, and a non-numeric amount throws NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(amount).setScale(2);
        String printString =
                "电子发票领取方式:\n" +
                        "微信扫描二维码，可以快速领取电子发票\n\n" +
                        "开票截止日期:"+getEndDate(day) + "\n\n" +
                        "本次开票金额: " + bigDecimal + "\n\n" +
                        "商户批注: " + remark + "\n\n" +
                        "步骤一: 使用微信扫描开票二维码\n" +
                        "步骤二:关注公众号进入领取页面\n" +
                        "步骤三:填写发票抬头\n" +
                        "步骤四:开票完成，收到开具完成短信\n" +
                        "步骤五:微信消息里打开，加入卡包或下载电子发票\n" +
                        "\n\n";
        byte[] buffer = null;
        try {
            buffer = printString.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If GBK is unsupported the method returns null, and initPrinter adds that null to the
            // print list as it is.
            buffer = null;
        }
        return buffer;
    }

    private byte[] getPrintByteName() {
        // The company name is read from SPUtils on every print, so a name changed in settings
        // appears on the next slip.
        String companyName = SPUtils.getInstance().getString("companyName");
        byte[] buffer = null;
        try {
            buffer = companyName.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            buffer = null;
        }
        return buffer;
    }

    /**
     * Adds `day` days to today, whatever the number, and formats the result as yyyyMMdd. Three
     * days from the 30th of a 31-day month gives the 2nd of the next month. A negative value goes
     * back in time.
     */
    private String getEndDate(int day) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        calendar.add(Calendar.DAY_OF_MONTH,day);
        return format.format(calendar.getTime());
    }

    /**
     * The instance is created when Holder is first loaded, which happens on the first getInstance
     * call. JVM class initialisation ensures it is created once.
     */
    private static class Holder {
        private static final XPrinter INSTANCE = new XPrinter();
    }
}
