/*
 * Builds an invoice from a list of goods rows and hands it to InvoiceVerifyActivity. The user adds
 * rows through GoodsDialog, edits them through EditGoodsDialog, deletes them in the list, and sees
 * running totals. mAllData is the row list given to IssueInvoiceAdapter, and both calculatePrice
 * and the next-step button read it; each change to it is followed by a redraw and a recalculation.
 * Drawer, payee and reviewer names come from a deploy-info request keyed by the saved companyCode.
 * initView must run before the listeners, callbacks and request, since all of them use the views
 * and mAdapter it creates.
 */
package com.pelralix.invoicehash.activity.main;

import android.annotation.SuppressLint;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;
import com.pelralix.invoicehash.callback.CallbackManager;
import com.pelralix.invoicehash.callback.CallbackType;
import com.pelralix.invoicehash.callback.IGlobalCallback;
import com.pelralix.invoicehash.dialog.EditGoodsDialog;
import com.pelralix.invoicehash.dialog.GoodsDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IssueInvoiceActivity extends BaseActivity {

    private IssueInvoiceAdapter mAdapter;
    /**
     * Goods rows, each a JSONObject whose goodsPrice, goodsNum, taxRate and goodsName are read as
     * strings; in this class rows are appended only by the TAG_GOODS_CLICK callback.
     */
    private List<JSONObject> mAllData = new ArrayList<>();
    private AppCompatTextView atvAllPrice;
    private AppCompatTextView atvAllTax;
    private AppCompatTextView atvDrawer;
    private AppCompatTextView atvPayee;
    private AppCompatTextView atvReviewer;
    private AppCompatEditText aetRemark;

    @Override
    public void initEventAndData() {
        // Runs first because initListener and initCallback use mAdapter, and initData's response
        // writes into text views, all of which are assigned there.
        initView();
        initData();
        initListener();
        initCallback();
    }

    private void initData() {
        // Fetches the names for the drawer, payee and reviewer lines, with companyCode read from
        // SPUtils preferences; the body is parsed as JSON and used only when its status flag is
        // true.
        RxHttpUtils.createApi(Api.class)
                .getDeployInfo(SPUtils.getInstance().getString("companyCode"))
                .compose(Transformer.<String>switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onSuccess(String result) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject.getBoolean("status")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String userSk = data.getString("userSk");
                            String userFh = data.getString("userFh");
                            String userKp = data.getString("userKp");
                            atvDrawer.setText(userKp);
                            atvPayee.setText(userSk);
                            atvReviewer.setText(userFh);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    private void initCallback() {
        CallbackManager.getInstance()
                .addCallback(CallbackType.TAG_GOODS_CLICK, (IGlobalCallback<JSONObject>) args -> {
                    mAllData.add(args);
                    mAdapter.notifyDataSetChanged();
                    calculatePrice();
                });
        CallbackManager.getInstance()
                .addCallback(CallbackType.TAG_GOODS_EDIT, (IGlobalCallback<List<JSONObject>>) args -> {
                    mAdapter.setNewData(args);
                    calculatePrice();
                });
    }

    private void initView() {
        TextView tvName = findViewById(R.id.title_name);
        tvName.setText("电子发票");

        RecyclerView rvGoods = findViewById(R.id.rv_goods);
        rvGoods.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new IssueInvoiceAdapter(mAllData);
        rvGoods.setAdapter(mAdapter);

        atvAllPrice = findViewById(R.id.atv_all_price);
        atvAllTax = findViewById(R.id.atv_all_tax);
        atvDrawer = findViewById(R.id.atv_drawer);
        atvPayee = findViewById(R.id.atv_payee);
        atvReviewer = findViewById(R.id.atv_reviewer);
        // aet_info is the remark field; its text goes out with the goods on the next step.
        aetRemark = findViewById(R.id.aet_info);
    }

    private void initListener() {
        findViewById(R.id.title_back).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.atv_add_goods).setOnClickListener(v -> {
            GoodsDialog dialog = new GoodsDialog(IssueInvoiceActivity.this);
            dialog.show();
        });
        // IssueInvoiceAdapter registers only atv_goods_delete for child clicks, so a child click
        // here removes the row at that position.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            mAllData.remove(position);
            adapter.notifyDataSetChanged();
            calculatePrice();
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The dialog receives the live row list and the tapped index.
            EditGoodsDialog dialog = new EditGoodsDialog(this, mAllData, position);
            dialog.show();
        });
        findViewById(R.id.atv_next).setOnClickListener(v -> {
            // With no rows, only a toast asking the user to choose goods is shown. Otherwise each
            // goodsPrice must parse as a decimal and be above zero; the first price of 0 or less
            // shows a toast and returns before navigation, so nothing is sent. Passing rows are
            // collected into a JSON array that is sent as a string.
            if (mAllData.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mAllData.size(); i++) {
                    JSONObject jsonObject = mAllData.get(i);
                    String goodsPrice = jsonObject.getString("goodsPrice");
                    BigDecimal price = new BigDecimal(goodsPrice);
                    if (price.compareTo(BigDecimal.ZERO) <= 0) {
                        ToastUtils.showShort("您所选商品金额不可为零");
                        return;
                    }
                    jsonArray.add(jsonObject);
                }
                // Totals are taken from the text on screen, so they are the values last written by
                // calculatePrice.
                InvoiceVerifyActivity.start(IssueInvoiceActivity.this, atvAllPrice.getText().toString(), atvAllTax.getText().toString(), Objects.requireNonNull(aetRemark.getText()).toString(), jsonArray.toString());
            } else {
                ToastUtils.showShort("请您先选择要开票的商品");
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void calculatePrice() {
        if (mAllData.size() > 0) {
            // Starting at "0.00" gives the total at least two decimals, so a whole total still
            // prints as "20.00".
            BigDecimal aPrice = new BigDecimal("0.00");
            BigDecimal aTax = new BigDecimal("0.00");
            for (int i = 0; i < mAllData.size(); i++) {
                JSONObject jsonObject = mAllData.get(i);
                BigDecimal sPrice = new BigDecimal(jsonObject.getString("goodsPrice"));
                BigDecimal sNum = new BigDecimal(jsonObject.getString("goodsNum"));
                // As in the row, a zero or negative quantity counts as 1 and is written back.
                if (sNum.compareTo(BigDecimal.ZERO) <= 0) {
                    sNum = BigDecimal.ONE;
                    jsonObject.put("goodsNum", "1");
                }
                BigDecimal sTax = new BigDecimal(jsonObject.getString("taxRate"));
                sPrice = sPrice.multiply(sNum);
                aPrice = aPrice.add(sPrice);
                aTax = aTax.add(sPrice.multiply(sTax));
            }
            atvAllPrice.setText(aPrice.toString());
            // stripTrailingZeros alone can leave exponent form (100 becomes 1E+2); toPlainString
            // prints it as "100".
            atvAllTax.setText(aTax.stripTrailingZeros().toPlainString());
        } else {
            atvAllPrice.setText("");
            atvAllTax.setText("");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_issue_invoice;
    }
}
