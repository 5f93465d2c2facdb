/*
 * Turns an amount typed on an on-screen keypad into a printed receipt carrying an invoice QR code.
 * Digit, dot and backspace buttons edit the printPrice buffer through getPrintMsg, which mirrors
 * it into atvPrice. The print button sends the amount, the stored default goods and tax rate, a
 * deadline `day` days ahead and a remark to the server. When the reply's status is true,
 * selectedPrinter hands the returned QR data to a built-in or stored Bluetooth printer, then
 * clears every input. The progress dialog opens on the print tap and is dismissed on a zero
 * amount, a missing tax rate, a failed or refused request, or after the printer hand-off.
 */
package com.pelralix.invoicehash.activity.landscape;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.Base64;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.activity.invoice.Devices;
import com.pelralix.invoicehash.activity.invoice.printer.NewLandPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.SmallBluetoothPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.SunMiPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.XPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.XgdPrinter;
import com.pelralix.invoicehash.base.BaseFragment;
import com.pelralix.invoicehash.utils.QrCodeUtils;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.syd.oden.circleprogressdialog.core.CircleProgressDialog;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 横向点击订单打印的 Fragment
 */

public class InvoiceMakeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shows the typed amount. invoicePrint, selectedPrinter and getPrintString read the amount
     * back from this text, not from printPrice.
     */
    private AppCompatTextView atvPrice;
    /**
     * The note handed to the printers and printed as the merchant note comes from this field,
     * while the request's remark comes from aetEditRemark.
     */
    private AppCompatEditText aetEdit;
    private AppCompatEditText aetEditRemark;
    /**
     * Days the invoice stays claimable: parsed from the stored "validDay" string, or 3 when that
     * is unset. It sets both the endTime request field and the printed deadline.
     */
    private int day;
    private Context mContext;
    private CircleProgressDialog mDialog;
    /**
     * Keypad buffer: no leading zeros, at most one dot and at most two decimals. It is cleared
     * after each print attempt that reaches selectedPrinter.
     */
    private StringBuilder printPrice = new StringBuilder();

    @Override
    protected void initEventAndData(View view) {
        // Must be set before initView, which builds the progress dialog with this context.
        mContext = view.getContext();
        initView(view);
        initListener(view);
    }

    private void initView(View view) {
        atvPrice = view.findViewById(R.id.atv_price);
        aetEdit = view.findViewById(R.id.aet_edit);
        aetEditRemark = view.findViewById(R.id.aet_edit_remark);
        // A stored value that is not a whole number makes Integer.parseInt throw here.
        String validDay = SPUtils.getInstance().getString("validDay");
        if (StringUtils.isEmpty(validDay)) {
            day = 3;
        } else {
            day = Integer.parseInt(validDay);
        }
        mDialog = new CircleProgressDialog(mContext);
        mDialog.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        mDialog.setText("打印中...");
    }

    private void initListener(View view) {
        view.findViewById(R.id.atv_0).setOnClickListener(this);
        view.findViewById(R.id.atv_1).setOnClickListener(this);
        view.findViewById(R.id.atv_2).setOnClickListener(this);
        view.findViewById(R.id.atv_3).setOnClickListener(this);
        view.findViewById(R.id.atv_4).setOnClickListener(this);
        view.findViewById(R.id.atv_5).setOnClickListener(this);
        view.findViewById(R.id.atv_6).setOnClickListener(this);
        view.findViewById(R.id.atv_7).setOnClickListener(this);
        view.findViewById(R.id.atv_8).setOnClickListener(this);
        view.findViewById(R.id.atv_9).setOnClickListener(this);
        view.findViewById(R.id.atv_c).setOnClickListener(this);
        view.findViewById(R.id.atv_dot).setOnClickListener(this);
        view.findViewById(R.id.atv_invoice_print).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Keypad buttons pass a one-character string to getPrintMsg, with "c" meaning backspace;
        // only the print button starts a request.
        switch (v.getId()) {
            case R.id.atv_0:
                getPrintMsg("0");
                break;
            case R.id.atv_1:
                getPrintMsg("1");
                break;
            case R.id.atv_2:
                getPrintMsg("2");
                break;
            case R.id.atv_3:
                getPrintMsg("3");
                break;
            case R.id.atv_4:
                getPrintMsg("4");
                break;
            case R.id.atv_5:
                getPrintMsg("5");
                break;
            case R.id.atv_6:
                getPrintMsg("6");
                break;
            case R.id.atv_7:
                getPrintMsg("7");
                break;
            case R.id.atv_8:
                getPrintMsg("8");
                break;
            case R.id.atv_9:
                getPrintMsg("9");
                break;
            case R.id.atv_dot:
                getPrintMsg(".");
                break;
            case R.id.atv_c:
                getPrintMsg("c");
                break;
            case R.id.atv_invoice_print:
                mDialog.showDialog();
                aetEdit.clearFocus();
                aetEditRemark.clearFocus();
                String manufacturer = DeviceUtils.getManufacturer();
                // On Newland devices the printer is obtained with the activity before the request,
                // ahead of the initPrinter call made in selectedPrinter.
                if (!StringUtils.isEmpty(manufacturer) && manufacturer.equals(Devices.newland.name())) {
                    NewLandPrinter.getInstance().getPrinter(mActivity);
                }
                invoicePrint();
                break;
            default:
                break;
        }
    }

    private void invoicePrint() {
        final String price = atvPrice.getText().toString().trim();
        // The display holds keypad text such as "12.5" or "7.", which BigDecimal parses as given.
        BigDecimal priceBig = new BigDecimal(price);

        // A zero or negative amount ends here without a request.
        if (priceBig.compareTo(BigDecimal.ZERO) <= 0) {
            ToastUtils.showShort("输入的金额为 0");
            mDialog.dismiss();
        } else {
            // Stored tax rate as a fraction; without it no default goods are set up, so printing
            // is refused.
            String sl = SPUtils.getInstance().getString("sl");
            if (StringUtils.isEmpty(sl)) {
                mDialog.dismiss();
                ToastUtils.showShort("您未设置默认商品，无法使用打印功能");
                return;
            }
            // A stored "0.03" times 100 gives 3.00, sent as the string "3.00".
            final BigDecimal taxRate = new BigDecimal(sl).multiply(new BigDecimal("100"));
            final String remark = Objects.requireNonNull(aetEditRemark.getText()).toString().trim();
            Map<String, String> map = new HashMap<>(5);
            map.put("goodsName", SPUtils.getInstance().getString("defaultGoods"));
            map.put("goodsPrice", price);
            map.put("goodsNum", "1");
            map.put("taxRate", taxRate.toString());
            // The deadline is today plus `day` days, down to the second.
            map.put("endTime", getDayAfter());
            map.put("remark", remark);

            // The callbacks below touch views, so they rely on the library's scheduler transformer
            // to deliver results back on the main thread.
            RxHttpUtils
                    .createApi(Api.class)
                    .getQrCode(map)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new CommonObserver<String>() {
                        @Override
                        protected void onError(String errorMsg) {
                            mDialog.dismiss();
                            ToastUtils.showShort(errorMsg);
                        }

                        @Override
                        protected void onSuccess(String o) {
                            JSONObject jsonObject = JSON.parseObject(o);
                            // Only a true status prints; a false one just closes the dialog, with
                            // no message shown.
                            if (jsonObject.getBoolean("status")) {
                                selectedPrinter(jsonObject);
                            } else {
                                mDialog.dismiss();
                            }
                        }

                        @Override
                        protected boolean isHideToast() {
                            return true;
                        }
                    });
        }
    }

    private void selectedPrinter(JSONObject jsonObject) {
        // False means the device's own printer is used; true means a Bluetooth printer model was
        // stored in settings.
        boolean isSetting = SPUtils.getInstance().getBoolean("isSetting");
        String price = atvPrice.getText().toString().trim();
        String remark = aetEdit.getText().toString().trim();
        if (!isSetting) {//安卓厂商打印机
            // The manufacturer must equal the Devices constant's name exactly, case included, or
            // the "not adapted" toast is shown.
            String manufacturer = DeviceUtils.getManufacturer();
            if (manufacturer.equals(Devices.SUNMI.name())) {
                try {
                    SunMiPrinter.getInstance().initPrinter(
                            mContext,
                            jsonObject.getString("data"),
                            price,
                            remark,
                            day);
                } catch (InnerPrinterException e) {
                    e.printStackTrace();
                    // No built-in printer was found, so the user is pointed to the Bluetooth
                    // printer setting.
                    ToastUtils.showShort("未发现内置打印机，请前往设置选择蓝牙打印");
                }
            } else if (manufacturer.equals(Devices.LANDI.name())) {
                // LANDI devices print through another app, started with an explicit intent.
                initLanDiPrinter(jsonObject.getString("data"));
            } else if (manufacturer.equals(Devices.newland.name())) {
                NewLandPrinter.getInstance().initPrinter(
                        jsonObject.getString("data"),
                        price,
                        remark,
                        day);
            } else if (manufacturer.equals(Devices.XGD.name())) {
                XgdPrinter.getInstance().initPrinter(
                        mActivity,
                        jsonObject.getString("data"),
                        price,
                        remark,
                        day);
            } else {
                ToastUtils.showShort("尚未适配您的机型，无法正常打印");
            }
        } else {
            String manufacturer = SPUtils.getInstance().getString("manufacturer");
            if (!StringUtils.isEmpty(manufacturer)) {
                // A stored name that matches neither model prints nothing and shows no toast,
                // though the inputs below are still reset.
                if (manufacturer.equals(Devices.智谷电.name())) {
                    SmallBluetoothPrinter.getInstance().initPrinter(
                            jsonObject.getString("data"),
                            price,
                            remark,
                            day
                    );
                } else if (manufacturer.equals(Devices.芯烨热敏票据打印机.name())) {
                    XPrinter.getInstance().initPrinter(
                            jsonObject.getString("data"),
                            price,
                            remark,
                            day
                    );
                }
            } else {
                ToastUtils.showShort("尚未适配您的机型，无法正常打印");
            }
        }

        // Runs on every path above, even after an error toast. Clearing printPrice lets the next
        // keypad entry start empty instead of appending to the last amount.
        atvPrice.setText(getString(R.string.text_0));
        aetEdit.setText("");
        aetEditRemark.setText("");
        if (printPrice.length() > 0) {
            printPrice.delete(0, printPrice.length());
        }
        mDialog.dismiss();
    }

    /**
     * Builds a QR image from the server data and sends it with the company name and the receipt
     * text, as one JSON request, to the external printing app's main activity.
     */
    private void initLanDiPrinter(String data) {
        String companyName = SPUtils.getInstance().getString("companyName");
        // The QR code is 380 by 380 pixels.
        Bitmap qrImage = QrCodeUtils.createQRImage(data, 380, 380);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.allinpay.usdk", "com.allinpay.usdk.MainActivity"));
        Bundle bundle = new Bundle();
        JSONObject paramJson = new JSONObject();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 is ignored.
        qrImage.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] bitmapByte = stream.toByteArray();

        // Base64.DEFAULT wraps the encoded text with line breaks.
        String bitmapString = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
        paramJson.put("BUSINESS_ID", "900300003");
        paramJson.put("PRINT_APPEND_PAGE", "1");
        paramJson.put("PRINT_VERSION", "1");
        // A three-entry JSON array built by concatenation: the company name with a location field,
        // the QR picture, then the receipt text from getPrintString.
        paramJson.put("PRINT_APPEND_CONTENT", "[{\"PRINT_APPEND_LOCATE\":\"3\",\"PRINT_APPEND_TEXT\":\"" + companyName + "\n\n\"},{\"PRINT_APPEND_PIC\":\"" + bitmapString + "\"},{\"PRINT_APPEND_TEXT\":\"" + getPrintString() + "\"}]");
        // The whole parameter object goes as one string under the "REQUEST" key.
        bundle.putSerializable("REQUEST", paramJson.toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private String getPrintString() {
        String priceText = atvPrice.getText().toString().trim();
        // setScale(2) without a rounding mode pads values: "5" gives 5.00 and "5.1" gives 5.10. It
        // works because the keypad allows at most two decimals; a third would throw
        // ArithmeticException.
        BigDecimal bigDecimal = new BigDecimal(priceText).setScale(2);
        // The merchant note printed here comes from aetEdit.
        String remarkText = aetEdit.getText().toString().trim();
        return "\n\n电子发票领取方式:\n微信扫描二维码，可快速领取电子发票\n\n开票截止日期:" + getEndDate()
                + "\n\n本次开票金额: " + bigDecimal
                + "\n\n商户批注: " + remarkText
                + "\n\n步骤一:使用微信扫描开票二维码\n"
                + "步骤二:关注公众号进入领取页面\n"
                + "步骤三:填写发票抬头\n"
                + "步骤四:开票完成，收到开具完成短信\n"
                + "步骤五:微信消息里打开，加入卡包或下载电子发票";
    }

    /**
     * 获取小票打印的金额
     */
    private void getPrintMsg(String msg) {
        // Backspace removes the last character and does nothing on an empty buffer.
        if ("c".equals(msg)) {
            if (printPrice.length() != 0) {
                printPrice.delete(printPrice.length() - 1, printPrice.length());
            }
        } else if ("0".equals(msg)) {
            // Appends only when the buffer does not start with "0": "" gives "0", "12" gives
            // "120", "1.5" gives "1.50", and "0" stays "0".
            if (!printPrice.toString().startsWith("0")) {
                printPrice.append(msg);
            }
            // After "0." zeros are appended, so amounts like "0.05" can be typed.
            if (printPrice.toString().startsWith("0.")) {
                printPrice.append(msg);
            }
            // Two decimals at most, as for the other digits: "5.12" plus "0" stays "5.12".
            int indexOf = printPrice.indexOf(".");
            if (indexOf >= 0 && printPrice.length() - indexOf - 1 > 2) {
                printPrice.delete(printPrice.length() - 1, printPrice.length());
            }
        } else if (".".equals(msg)) {
            // A dot is accepted only once and never first, so "" plus "." stays empty and "3" plus
            // "." gives "3.".
            if (!printPrice.toString().contains(".") && printPrice.length() > 0) {
                printPrice.append(msg);
            }
        } else {
            // A lone leading zero is replaced by the digit: "0" plus "5" gives "5", while "0.5" is
            // kept.
            if (printPrice.toString().startsWith("0") && !printPrice.toString().startsWith("0.")) {
                printPrice.delete(0, printPrice.length());
            }
            // After a dot the digit is appended and trimmed back if it makes three decimals:
            // "5.12" plus "3" stays "5.12".
            if (printPrice.toString().contains(".")) {
                String substring = printPrice.toString()
                        .substring(printPrice.length() - 1, printPrice.length());
                printPrice.append(msg);
                // If the last character was the dot, the new digit is the first decimal, so no
                // check is needed.
                if (!".".equals(substring)) {
                    int indexOf = printPrice.indexOf(".");
                    String substring1 = printPrice.toString().substring(indexOf + 1, printPrice.length());
                    if (substring1.length() > 2) {
                        printPrice.delete(printPrice.length() - 1, printPrice.length());
                    }
                }
            } else {
                printPrice.append(msg);
            }
        }
        // An empty buffer shows R.string.text_0 instead of an empty text.
        if (printPrice.length() == 0) {
            atvPrice.setText(getString(R.string.text_0));
        } else {
            atvPrice.setText(printPrice);
        }
    }

    /**
     * 获得n天后的时间
     *
     * @return 返回n天后的时间
     */
    private String getEndDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        // Uses the stored `day`, so the printed date matches the deadline sent with the request.
        calendar.add(Calendar.DATE, day);
        // Formatted with the device's default time zone and locale, without separators, for the
        // printed receipt.
        return sf.format(calendar.getTime());
    }

    /**
     * 获取n天后的当前时间
     *
     * @return 返回n天后的当前时间
     */
    private String getDayAfter() {
        Calendar calendar = Calendar.getInstance();
        // The same offset as getEndDate, but with the time of day, for the "endTime" request
        // field.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendar.add(Calendar.DATE, day);
        // The same default time zone applies, so endTime is `day` days from now in local time; a
        // `day` of 3 gives this time of day three days ahead.
        return sf.format(calendar.getTime());
    }

    @Override
    protected int getLayoutId() {
        // Inflates fragment_make, which holds the keypad buttons, amount display and both text
        // fields found in initView.
        return R.layout.fragment_make;
    }
}
