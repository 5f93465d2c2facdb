/*
 * Lets the merchant key in an amount, requests an invoice code for it from the server, and hands
 * the returned data to a printer. initEventAndData runs initView, which loads the validity days
 * and builds the progress dialog, then initCallback, which wires the keypad. Each key goes to
 * getPrintMsg, which edits the printPrice buffer and mirrors it into atvPrice. The print key shows
 * the dialog and calls invoicePrint; it checks the amount and tax rate, posts the request, and on
 * success calls selectedPrinter. selectedPrinter picks a printer by manufacturer or by the saved
 * Bluetooth choice, then resets the form. The day field feeds both the end time sent to the server
 * and the end date that is printed.
 */
package com.pelralix.invoicehash.activity.invoice;

import android.content.ComponentName;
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
import com.pelralix.invoicehash.activity.invoice.printer.LanDiPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.NewLandPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.SmallBluetoothPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.SunMiPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.XPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.XgdPrinter;
import com.pelralix.invoicehash.base.BaseActivity;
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
 * 自助开票页面
 */
public class InvoiceMakeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown when printing starts; each outcome handled in invoicePrint and selectedPrinter
     * dismisses it.
     */
    private CircleProgressDialog mDialog;
    /**
     * Its text is what the printers receive as the remark, and what getPrintString prints as the
     * merchant note.
     */
    private AppCompatEditText aetEdit;
    /**
     * Its text is the remark sent to the server in the request.
     */
    private AppCompatEditText aetEditRemark;
    /**
     * The amount on screen; invoicePrint, selectedPrinter and getPrintString all read the price
     * from here, not from printPrice.
     */
    private AppCompatTextView atvPrice;
    /**
     * Keypad buffer: at most one dot, at most two decimals, no leading zero before a digit other
     * than in "0."; emptied after each print.
     */
    private StringBuilder printPrice = new StringBuilder();
    /**
     * Number of days the invoice stays valid; 3 when "validDay" is not stored.
     */
    private int day;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invoice_make;
    }

    @Override
    public void initEventAndData() {
        initView();
        initCallback();
    }

    private void initView() {
        AppCompatTextView atvTitle = findViewById(R.id.atv_title);
        atvTitle.setText("自助开票");
        atvPrice = findViewById(R.id.atv_price);
        aetEdit = findViewById(R.id.aet_edit);
        aetEditRemark = findViewById(R.id.aet_edit_remark);
        String validDay = SPUtils.getInstance().getString("validDay");
        if (StringUtils.isEmpty(validDay)) {
            day = 3;
        } else {
            // The stored value must be a decimal integer, or parseInt throws.
            day = Integer.parseInt(validDay);
        }
        mDialog = new CircleProgressDialog(this);
        mDialog.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        mDialog.setText("打印中...");
    }

    private void initCallback() {
        findViewById(R.id.aiv_back).setOnClickListener(v -> finish());
        findViewById(R.id.atv_0).setOnClickListener(this);
        findViewById(R.id.atv_1).setOnClickListener(this);
        findViewById(R.id.atv_2).setOnClickListener(this);
        findViewById(R.id.atv_3).setOnClickListener(this);
        findViewById(R.id.atv_4).setOnClickListener(this);
        findViewById(R.id.atv_5).setOnClickListener(this);
        findViewById(R.id.atv_6).setOnClickListener(this);
        findViewById(R.id.atv_7).setOnClickListener(this);
        findViewById(R.id.atv_8).setOnClickListener(this);
        findViewById(R.id.atv_9).setOnClickListener(this);
        findViewById(R.id.atv_c).setOnClickListener(this);
        findViewById(R.id.atv_dot).setOnClickListener(this);
        findViewById(R.id.atv_invoice_print).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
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
            case R.id.atv_c:
                getPrintMsg("c");
                break;
            case R.id.atv_dot:
                getPrintMsg(".");
                break;
            case R.id.atv_invoice_print:
                // The dialog is shown before any check, so each failure branch below must dismiss
                // it.
                mDialog.showDialog();
                aetEdit.clearFocus();
                aetEditRemark.clearFocus();
                String device = DeviceUtils.getManufacturer();
                if (!StringUtils.isEmpty(device)) {
                    // On a Newland device the printer is obtained here, before the request;
                    // selectedPrinter's Newland branch then calls initPrinter on the same
                    // singleton.
                    if (device.equals(Devices.newland.name())) {
                        NewLandPrinter.getInstance().getPrinter(this);
                    }
                }
                invoicePrint();
                break;
            default:
                break;
        }
    }

    /**
     * 开票
     */
    private void invoicePrint() {
        String price = atvPrice.getText().toString().trim();
        // compareTo ignores scale, so "0", "0.0" and "0.00" all count as zero and stop here.
        if (new BigDecimal(price).compareTo(BigDecimal.ZERO) <= 0) {
            ToastUtils.showShort("输入的金额为 0");
            mDialog.dismiss();
            return;
        }
        // "sl" is stored as a fraction and sent as a percent: "0.03" times 100 gives 3.00, sent as
        // "3.00".
        String sl = SPUtils.getInstance().getString("sl");
        if (!StringUtils.isEmpty(sl)) {
            BigDecimal taxRate = new BigDecimal(sl).multiply(new BigDecimal("100"));
            String remark = Objects.requireNonNull(aetEditRemark.getText()).toString().trim();
            Map<String, String> map = new HashMap<>(5);
            map.put("goodsName", SPUtils.getInstance().getString("defaultGoods"));
            map.put("goodsPrice", price);
            map.put("goodsNum", "1");
            map.put("taxRate", taxRate.toString());
            // The end time is now plus day days, formatted "yyyy-MM-dd HH:mm:ss".
            map.put("endTime", getDayAfter());
            map.put("remark", remark);

            RxHttpUtils.createApi(Api.class)
                    .getQrCode(map)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new CommonObserver<String>() {
                        @Override
                        protected void onError(String errorMsg) {
                            mDialog.dismiss();
                            ToastUtils.showShort(errorMsg);
                        }

                        @Override
                        protected void onSuccess(String data) {
                            JSONObject jsonObject = JSON.parseObject(data);
                            // Only a true status goes on to printing; its "data" string is what
                            // each printer class receives.
                            if (jsonObject.getBoolean("status")) {
                                selectedPrinter(jsonObject);
                            } else {
                                mDialog.dismiss();
                                ToastUtils.showShort(jsonObject.getString("message"));
                            }
                        }

                        @Override
                        protected boolean isHideToast() {
                            return true;
                        }
                    });
        } else {
            ToastUtils.showShort("您未设置默认商品，无法使用打印功能");
            mDialog.dismiss();
        }
    }

    /**
     * 选择打印机
     */
    private void selectedPrinter(JSONObject jsonObject) {
        // With isSetting false, the built-in printer is chosen by the device manufacturer. With it
        // true, the saved Bluetooth manufacturer decides. Names are compared exactly with the
        // Devices constant names, case included.
        boolean setting = SPUtils.getInstance().getBoolean("isSetting");
        String price = atvPrice.getText().toString().trim();
        // The printed remark comes from aetEdit, while the server got aetEditRemark's text.
        String remark = Objects.requireNonNull(aetEdit.getText()).toString().trim();
        if (!setting) {
            String device = DeviceUtils.getManufacturer();
            if (!StringUtils.isEmpty(device)) {
                if (device.equals(Devices.SUNMI.name())) {
                    try {
                        // A printer exception is logged and shown; the form is still reset below.
                        SunMiPrinter.getInstance().initPrinter(this, jsonObject.getString("data"), price, remark, day);
                    } catch (InnerPrinterException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("未发现内置打印机，请前往设置选择蓝牙打印");
                    }
                } else if (device.equals(Devices.LANDI.name())) {
                    LanDiPrinter.getInstance().initPrinter(this, jsonObject.getString("data"), price, remark, day);
                } else if (device.equals(Devices.newland.name())) {
                    NewLandPrinter.getInstance().initPrinter(jsonObject.getString("data"), price, remark, day);
                } else if (device.equals(Devices.XGD.name())) {
                    XgdPrinter.getInstance().initPrinter(this, jsonObject.getString("data"), price, remark, day);
                } else {
                    // An unknown manufacturer prints nothing; an empty manufacturer string skips
                    // even this toast.
                    ToastUtils.showShort("尚未适配您的机型，无法正常打印");
                }
            }
        } else {
            String manufacturer = SPUtils.getInstance().getString("manufacturer");
            if (!StringUtils.isEmpty(manufacturer)) {
                if (manufacturer.equals(Devices.智谷电.name())) {
                    SmallBluetoothPrinter.getInstance().initPrinter(jsonObject.getString("data"), price, remark, day);
                } else if (manufacturer.equals(Devices.芯烨热敏票据打印机.name())) {
                    XPrinter.getInstance().initPrinter(jsonObject.getString("data"), price, remark, day);
                }
            } else {
                ToastUtils.showShort("尚未适配您的机型，无法正常打印");
            }
        }
        // The reset runs after every branch above, including when nothing was printed, so the next
        // entry always starts from an empty buffer.
        atvPrice.setText(getString(R.string.text_0));
        aetEdit.setText("");
        aetEditRemark.setText("");
        if (printPrice.length() > 0) {
            printPrice.delete(0, printPrice.length());
        }
        mDialog.dismiss();
    }

    /**
     * 联迪打印机
     */
    private void initLanDiPrinter(String data) {
        String companyName = SPUtils.getInstance().getString("companyName");
        // Renders the data string as a 380×380 QR bitmap, then encodes it as PNG (the quality
        // argument has no effect for PNG) and then as Base64 text.
        Bitmap qrImage = QrCodeUtils.createQRImage(data, 380, 380);
        Intent intent = new Intent();
        // Starts another app's activity by explicit component and passes the whole request as one
        // JSON string under "REQUEST".
        intent.setComponent(new ComponentName("com.allinpay.usdk", "com.allinpay.usdk.MainActivity"));
        Bundle bundle = new Bundle();
        JSONObject jsonObject = new JSONObject();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        qrImage.compress(Bitmap.CompressFormat.PNG, 0, baos);
        String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        jsonObject.put("BUSINESS_ID", "900300003");
        jsonObject.put("PRINT_APPEND_PAGE", "1");
        jsonObject.put("PRINT_VERSION", "1");
        // The appended content is a JSON array of three entries: the company name, the QR picture
        // and the text from getPrintString.
        jsonObject.put("PRINT_APPEND_CONTENT", "[{\"PRINT_APPEND_LOCATE\":\"3\",\"PRINT_APPEND_TEXT\":\"" + companyName
                + "\n\n\"},{\"PRINT_APPEND_PIC\":\"" + base64
                + "\"},{\"PRINT_APPEND_TEXT\":\"" + getPrintString() + "\"}]");
        bundle.putSerializable("REQUEST", jsonObject.toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 拼接输入的金额
     */
    private void getPrintMsg(String msg) {
        // "c" deletes the last character; on an empty buffer it does nothing.
        if ("c".equals(msg)) {
            if (printPrice.length() != 0) {
                printPrice.delete(printPrice.length() - 1, printPrice.length());
            }
        } else if ("0".equals(msg)) {
            // A zero is not added to a buffer that already starts with "0": "0" then "0" stays
            // "0". The next check still lets zeros be added after "0.", so "0.5" then "0" gives
            // "0.50".
            if (!printPrice.toString().startsWith("0")) {
                printPrice.append(msg);
            }
            if (printPrice.toString().startsWith("0.")) {
                printPrice.append(msg);
            }
            // A third decimal is removed again, as for the other digits: "1.20" followed by "0"
            // stays "1.20".
            int index = printPrice.indexOf(".");
            if (index >= 0 && printPrice.length() - index - 1 > 2) {
                printPrice.delete(printPrice.length() - 1, printPrice.length());
            }
        } else if (".".equals(msg)) {
            // A dot is added only once and never to an empty buffer, so "0" must come first to get
            // "0.".
            if (!printPrice.toString().contains(".")) {
                if (printPrice.length() > 0) {
                    printPrice.append(msg);
                }
            }
        } else {
            // A lone leading zero is replaced: "0" then "5" gives "5", while "0.5" is kept.
            if (printPrice.toString().startsWith("0")) {
                if (!printPrice.toString().startsWith("0.")) {
                    printPrice.delete(0, printPrice.length());
                }
            }
            if (printPrice.toString().contains(".")) {
                // subStr is the last character before the append. Right after the dot, one decimal
                // cannot exceed the limit; otherwise a third decimal is removed again, so "1.25"
                // then "7" stays "1.25".
                String subStr = printPrice.toString().substring(printPrice.length() - 1, printPrice.length());
                printPrice.append(msg);
                if (!".".equals(subStr)) {
                    int index = printPrice.indexOf(".");
                    String substring = printPrice.toString().substring(index + 1, printPrice.length());
                    if (substring.length() > 2) {
                        printPrice.delete(printPrice.length() - 1, printPrice.length());
                    }
                }
            } else {
                printPrice.append(msg);
            }
        }
        // An empty buffer shows the text_0 resource instead of nothing.
        if (printPrice.length() == 0) {
            atvPrice.setText(getString(R.string.text_0));
        } else {
            atvPrice.setText(printPrice);
        }
    }

    /**
     * 拼接打印文字
     */
    private String getPrintString() {
        String priceString = atvPrice.getText().toString().trim();
        // setScale(2) without a rounding mode throws if the amount has more than two decimals,
        // which the keypad prevents: "5" becomes "5.00" and "0.5" becomes "0.50".
        BigDecimal price = new BigDecimal(priceString).setScale(2);
        String remark = aetEdit.getText().toString().trim();
        return "\n\n电子发票领取方式:\n" +
                "微信扫描二维码，可快速领取电子发票\n\n" +
                "开票截止日期:" + getEndDate() + "\n\n" +
                "本次开票金额: " + price + "\n\n" +
                "商户批注: " + remark + "\n\n" +
                "步骤一:使用微信扫描开票二维码\n" +
                "步骤二:关注公众号进入领取页面\n" +
                "步骤三:填写发票抬头\n" +
                "步骤四:开票完成，收到开具完成短信\n" +
                "步骤五:微信消息里打开，加入卡包或下载电子发票";
    }

    /**
     * 获取 有效天数后的日期
     */
    private String getEndDate() {
        // Adds day days to the current time and keeps only "yyyyMMdd"; this is the printed end
        // date.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        calendar.add(Calendar.DATE, day);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * 获取 指定天数后的日期
     */
    private String getDayAfter() {
        // Same offset as getEndDate, with the full "yyyy-MM-dd HH:mm:ss" time, sent as endTime.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendar.add(Calendar.DATE, day);
        return simpleDateFormat.format(calendar.getTime());
    }

}
