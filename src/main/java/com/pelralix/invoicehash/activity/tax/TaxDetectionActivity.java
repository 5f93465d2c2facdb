/*
 * Runs a tax-device check screen that fills in four status rows from four separate requests:
 * device connection, goods info, remaining invoice counts and default goods. `initEventAndData`
 * looks up the views first, wires the back button, and then starts all four requests. Each request
 * runs through `Transformer.switchSchedulers()`, so the callbacks update views once the responses
 * arrive, in whatever order they come back. On success, each callback hides that row's parent
 * container, shows the row's icon, and sets the icon to `icon_open` or `icon_close`. Failures stay
 * silent, because toasts are suppressed and `onError` is empty, so the row's container stays as
 * the layout left it.
 */
package com.pelralix.invoicehash.activity.tax;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;

/**
 * 税盘检测
 */
public class TaxDetectionActivity extends BaseActivity {

    /**
     * Status icons, one per check; each is made visible only inside its request's `onSuccess`.
     */
    private AppCompatImageView aivDeviceState, aivGoodsInfo, aivInvoice, aivDefaultGoods;
    private AppCompatTextView atvDeviceTime, atvInvoice;
    /**
     * Row containers that the matching `onSuccess` hides before it shows the icon.
     */
    private LinearLayoutCompat deviceParent, goodsParent, enabledParent, defaultParent;


    @Override
    public void initEventAndData() {

        // `initView` must run before `initData`, because the asynchronous callbacks write to the
        // view fields it assigns.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ((AppCompatTextView) findViewById(R.id.atv_title)).setText("税盘检测");
        aivDeviceState = findViewById(R.id.aiv_device_state);
        atvDeviceTime = findViewById(R.id.atv_device_time);
        aivGoodsInfo = findViewById(R.id.aiv_goods_info);
        atvInvoice = findViewById(R.id.atv_enabled_invoice);
        aivInvoice = findViewById(R.id.aiv_enabled_invoice);
        deviceParent = findViewById(R.id.device_parent);
        goodsParent = findViewById(R.id.goods_info_parent);
        enabledParent = findViewById(R.id.enabled_parent);
        aivDefaultGoods = findViewById(R.id.aiv_default_goods);
        defaultParent = findViewById(R.id.default_goods_parent);
    }

    private void initListener() {
        findViewById(R.id.aiv_back).setOnClickListener(v -> finish());
    }

    private void initData() {
        initDeviceState();
        initGoodsInfo();
        initInvoice();
        initDefaultGoods();
    }

    /**
     * 默认项目信息
     */
    private void initDefaultGoods() {
        // Asks for default goods for the company code stored under "companyCode" in `SPUtils`
        // preferences.
        RxHttpUtils.createApi(Api.class).getDefaultGoods(SPUtils.getInstance().getString("companyCode")).compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected boolean isHideToast() {
                        // Returning true opts this observer out of the library's toast messages.
                        return true;
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(String response) {
                        // This response is read as a bare JSON array, unlike the other three,
                        // which are objects with a "status" flag.
                        JSONArray array = JSON.parseArray(response);
                        defaultParent.setVisibility(View.GONE);
                        aivDefaultGoods.setVisibility(View.VISIBLE);
                        // Any element means default goods exist: for example, `[]` shows
                        // `icon_close` and `[{...}]` shows `icon_open`.
                        if (array.size() > 0) {
                            aivDefaultGoods.setImageDrawable(ContextCompat.getDrawable(TaxDetectionActivity.this, R.mipmap.icon_open));
                        } else {
                            aivDefaultGoods.setImageDrawable(ContextCompat.getDrawable(TaxDetectionActivity.this, R.mipmap.icon_close));
                        }
                    }
                });
    }

    /**
     * 可开发票数量
     */
    private void initInvoice() {
        // Fetches how many invoices of each kind can still be issued.
        RxHttpUtils.createApi(Api.class).getInvoiceNum()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(String response) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        enabledParent.setVisibility(View.GONE);
                        aivInvoice.setVisibility(View.VISIBLE);
                        // "status" false leaves `data` unread and falls back to the string
                        // resource text with a closed icon.
                        if (jsonObject.getBoolean("status")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Only the electronic invoice count ("dzfp") decides the icon: for
                            // example, 0 or a negative value shows `icon_close`, and 5 shows
                            // `icon_open`.
                            int dzfp = data.getInteger("dzfp");
                            if (dzfp <= 0) {
                                aivInvoice.setImageDrawable(ContextCompat.getDrawable(TaxDetectionActivity.this, R.mipmap.icon_close));
                            } else {
                                aivInvoice.setImageDrawable(ContextCompat.getDrawable(TaxDetectionActivity.this, R.mipmap.icon_open));
                            }
                            // Builds three lines showing the remaining electronic, ordinary and
                            // special invoices; each count is read with `getString`, so the raw
                            // JSON value is shown as it is.
                            String invoiceStock = "电子发票" + ":余量" + data.getString("dzfp") + "张" + '\n' +
                                    "普通发票:余量" + data.getString("ptfp") + "张" + '\n' +
                                    "专用发票:余量" + data.getString("zyfp") + "张";
                            atvInvoice.setText(invoiceStock);
                        } else {
                            atvInvoice.setText(getString(R.string.text_invoice_num));
                            aivInvoice.setImageDrawable(ContextCompat.getDrawable(TaxDetectionActivity.this, R.mipmap.icon_close));
                        }

                    }
                });
    }

    /**
     * 商品信息检测
     */
    private void initGoodsInfo() {
        // Passes the literal string "type" to the goods-info request.
        RxHttpUtils.createApi(Api.class).getGoodsInfo("type")
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(String response) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        goodsParent.setVisibility(View.GONE);
                        aivGoodsInfo.setVisibility(View.VISIBLE);
                        // A failed status and an empty "data" array both lead to `icon_close`;
                        // only a non-empty array shows `icon_open`.
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.size() > 0) {
                                aivGoodsInfo.setImageDrawable(ContextCompat.getDrawable(TaxDetectionActivity.this, R.mipmap.icon_open));
                            } else {
                                aivGoodsInfo.setImageDrawable(ContextCompat.getDrawable(TaxDetectionActivity.this, R.mipmap.icon_close));
                            }
                        } else {
                            aivGoodsInfo.setImageDrawable(ContextCompat.getDrawable(TaxDetectionActivity.this, R.mipmap.icon_close));
                        }
                    }
                });
    }

    /**
     * 设备连接状态
     */
    private void initDeviceState() {
        // Checks whether the tax device is online.
        RxHttpUtils.createApi(Api.class)
                .getDeviceState()
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(String response) {
                        JSONObject jsonObject = JSON.parseObject(response);
                        Boolean status = jsonObject.getBoolean("status");
                        deviceParent.setVisibility(View.GONE);
                        aivDeviceState.setVisibility(View.VISIBLE);
                        // Online hides the time text; offline shows it again with the message that
                        // the device is not online.
                        if (status) {
                            aivDeviceState.setImageDrawable(ContextCompat.getDrawable(TaxDetectionActivity.this, R.mipmap.icon_open));
                            atvDeviceTime.setVisibility(View.GONE);
                        } else {
                            aivDeviceState.setImageDrawable(ContextCompat.getDrawable(TaxDetectionActivity.this, R.mipmap.icon_close));
                            atvDeviceTime.setVisibility(View.VISIBLE);
                            atvDeviceTime.setText("该设备不在线");
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout for this screen, which the base class is expected to inflate.
        return R.layout.activity_tax_detection;
    }
}
