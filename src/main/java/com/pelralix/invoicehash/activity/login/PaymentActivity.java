/*
 * Shows the purchasable terms fetched from the server in a three-column grid, lets the user pick
 * one and enter a promotion code, and submits an order either for WeChat payment or for offline
 * confirmation. Picking a term sets selectedBean and price together. A valid promotion code is
 * kept in the "sale" preference and subtracted from the term price, both when the code arrives and
 * on later picks. Paying posts the order, and for WeChat a second request fetches payment info
 * that is handed to PaymentHelper. The "sale" preference is cleared on destroy.
 */
package com.pelralix.invoicehash.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentActivity extends BaseActivity implements TextWatcher {
    private AppCompatEditText appCompatEditText;
    private AppCompatTextView atvPrice;
    private RecyclerView mRecyclerView;
    /**
     * Term the user last picked; null until a grid item is tapped, and both pay buttons refuse to
     * proceed while it is null.
     */
    private PaymentBean selectedBean;
    /**
     * Amount to charge as a decimal string: the picked term's price minus any stored discount,
     * assigned at the same time as selectedBean.
     */
    String price;

    public static void start(Activity activity) {
        Intent starter = new Intent(activity, PaymentActivity.class);
        activity.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_payment;
    }

    @Override
    public void initEventAndData() {
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.aiv_back).setOnClickListener(v -> finish());
        AppCompatTextView atvTitle = findViewById(R.id.atv_title);
        atvTitle.setText("购买应用");
        AppCompatTextView atvAppName = findViewById(R.id.atv_app_name);
        atvAppName.setText(AppUtils.getAppName());
        appCompatEditText = findViewById(R.id.aet_promotion_code);
        atvPrice = findViewById(R.id.atv_all_price);
        mRecyclerView = findViewById(R.id.payment_recycler);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        AppCompatTextView atvGoPay = findViewById(R.id.atv_go_pay);
        atvGoPay.setOnClickListener(v -> {
            if (selectedBean != null) {
                wxPayment(1, atvGoPay);
            } else {
                ToastUtils.showShort("您未选择任何期限");
            }
        });
        // Every edit of the promotion code field runs initPromotionCode through afterTextChanged,
        // so each keystroke can send a lookup request.
        appCompatEditText.addTextChangedListener(this);

        AppCompatTextView atvOfflinePay = findViewById(R.id.atv_offline_pay);
        atvOfflinePay.setOnClickListener(v -> {
            if (selectedBean != null) {
                // Type 2 submits the same order but skips WeChat, leaving the user to confirm
                // payment with staff.
                wxPayment(2, atvOfflinePay);
            } else {
                ToastUtils.showShort("您未选择任何期限");
            }
        });
    }

    /**
     * Type 1 leads on to WeChat payment; any other value finishes the screen once the order is
     * accepted. The tapped button is passed in so it can be disabled while the request is pending.
     */
    private void wxPayment(int type, AppCompatTextView atvGoPay) {
        // Ordering needs a registered user; getBoolean yields false when the "Register" key was
        // never stored.
        boolean isRegister = SPUtils.getInstance().getBoolean("Register");
        if (!isRegister) {
            ToastUtils.showShort("您还没有注册用户，请先注册");
            return;
        }
        // Stays unclickable until onError or onSuccess re-enables it, which guards against
        // duplicate orders from repeated taps.
        atvGoPay.setClickable(false);
        Map<String, Object> param = new HashMap<>();
        param.put("appName", AppUtils.getAppName());
        param.put("appCode", "2134");
        // The same discounted amount goes into both amount and price; selectedBean is non-null
        // here because both callers check it.
        param.put("amount", price);
        param.put("price", price);
        param.put("useDate", selectedBean.deadline);
        param.put("orderType", "1");
        param.put("paymentPay", "1");
        param.put("orderStatus", "3");
        param.put("supplyCode", "shcx");
        param.put("paymentSerialNumber", "");
        param.put("id", "");
        param.put("describe", "");
        param.put("isYHM", "");
        param.put("companyCode", SPUtils.getInstance().getString("companyCode"));
        param.put("userId", SPUtils.getInstance().getString("userId"));
        param.put("userPhone", SPUtils.getInstance().getString("phone"));
        RxHttpUtils.createApi(Api.class)
                .appAddOrder(param)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onError(String errorMsg) {
                        atvGoPay.setClickable(true);
                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @Override
                    protected void onSuccess(String s) {
                        if (!StringUtils.isEmpty(s)) {
                            JSONObject jsonObject = JSON.parseObject(s);
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (type == 1) {
                                // The payment request uses the id and price returned in the order
                                // response, not the local price field.
                                getPaymentInfo(data.getString("id"), data.getString("price"));
                            } else {
                                ToastUtils.showShort("提交成功，您可以联系工作人员确认支付");
                                PaymentActivity.this.finish();
                            }
                        }
                        // Re-enabled after either branch, including after an empty response; after
                        // type 2 the activity is already finishing.
                        atvGoPay.setClickable(true);
                    }
                });
    }

    /**
     * Second step of WeChat payment: asks the server for payment parameters for the created order
     * and, on a non-empty reply, passes the raw response string to PaymentHelper. Errors are
     * ignored here.
     */
    private void getPaymentInfo(String id, String price) {
        RxHttpUtils.createApi(Api.class)
                .getPaymentInfo(id,
                        "COM26506",
                        price,
                        "YOUR_WECHAT_APP_ID")
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {

                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @Override
                    protected void onSuccess(String s) {
                        if (!StringUtils.isEmpty(s)) {
                            PaymentHelper.startWeChatPay(PaymentActivity.this, s);
                        }
                    }
                });
    }

    /**
     * Loads the term list and builds a new PaymentAdapter from it; an empty data array leaves the
     * grid without an adapter.
     */
    private void initData() {
        RxHttpUtils.createApi(Api.class)
                .appMode("94792406")
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    protected void onSuccess(String s) {
                        JSONObject jsonObject = JSON.parseObject(s);
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.size() > 0) {
                            List<PaymentBean> paymentBeans = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject jsonObject2 = data.getJSONObject(i);
                                PaymentBean paymentBean = new PaymentBean();
                                paymentBean.id = jsonObject2.getInteger("id");
                                paymentBean.title = jsonObject2.getString("title");
                                paymentBean.price = jsonObject2.getString("price");
                                paymentBean.deadline = jsonObject2.getString("deadline");
                                paymentBean.selected = false;
                                paymentBeans.add(paymentBean);
                            }
                            PaymentAdapter adapter = new PaymentAdapter(paymentBeans);
                            mRecyclerView.setAdapter(adapter);
                            // The listener closes over this call's paymentBeans list, so position
                            // indexes the same list the adapter shows.
                            adapter.setOnSelectedClickListener(position -> {
                                appCompatEditText.clearFocus();
                                selectedBean = paymentBeans.get(position);
                                // A discount stored by an earlier valid promotion code applies to
                                // every later pick.
                                String sale = SPUtils.getInstance().getString("sale");
                                if (StringUtils.isEmpty(sale)) {
                                    price = selectedBean.price;
                                } else {
                                    // BigDecimal keeps the larger scale: price "30.00" minus sale
                                    // "5" gives "25.00". Both strings must be decimal numbers, or
                                    // the constructor throws NumberFormatException.
                                    price = new BigDecimal(selectedBean.price)
                                            .subtract(new BigDecimal(sale)).toString();
                                }
                                atvPrice.setText("¥ " + price);
                            });
                        }
                    }
                });
    }

    /**
     * Looks up the trimmed promotion code; blank input sends nothing and leaves any stored
     * discount in place. On a true status the message field is treated as the discount amount,
     * saved to "sale" and subtracted from the picked term. Otherwise the discount is removed and
     * the full price restored. Without a picked term only the preference changes, and the next
     * pick applies it.
     */
    private void initPromotionCode() {
        String trim = appCompatEditText.getEditableText().toString().trim();
        if (!StringUtils.isEmpty(trim)) {
            RxHttpUtils.createApi(Api.class)
                    .getPromotionCode("94792406", trim)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new CommonObserver<String>() {
                        @Override
                        protected void onError(String errorMsg) {

                        }

                        @Override
                        protected boolean isHideToast() {
                            return true;
                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        protected void onSuccess(String s) {
                            if (!StringUtils.isEmpty(s)) {
                                JSONObject object = JSON.parseObject(s);
                                boolean status = object.getBoolean("status");
                                if (status) {
                                    String message = object.getString("message");
                                    SPUtils.getInstance().put("sale", message);
                                    if (selectedBean != null) {
                                        price = new BigDecimal(selectedBean.price)
                                                .subtract(new BigDecimal(message)).toString();
                                        atvPrice.setText("¥ " + price);
                                    }
                                } else {
                                    SPUtils.getInstance().remove("sale");
                                    if (selectedBean != null) {
                                        price = selectedBean.price;
                                        atvPrice.setText("¥ " + price);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        initPromotionCode();
    }

    @Override
    protected void onDestroy() {
        // Removing the discount here means the next visit starts at full price until a code is
        // entered again.
        SPUtils.getInstance().remove("sale");
        super.onDestroy();
    }
}
