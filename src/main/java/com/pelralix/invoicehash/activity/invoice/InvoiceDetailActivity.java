/*
 * Shows one invoice that arrives as JSON text. start serialises the JSONObject into the "invoice"
 * extra, and initEventAndData parses it back and fills the header fields. Along the way it maps
 * the type code to a label and turns creatResult into a success or failure text. Each element of
 * goodsList becomes one row of InvoiceDetailAdapter.
 */
package com.pelralix.invoicehash.activity.invoice;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One invoice of the query list: its fields and its goods lines.
 */
public class InvoiceDetailActivity extends BaseActivity {

    /**
     * The invoice travels as a string extra, so this screen works on a newly parsed object, never
     * the caller's instance.
     */
    public static void start(Activity activity, JSONObject invoice) {
        Intent starter = new Intent(activity, InvoiceDetailActivity.class);
        starter.putExtra("invoice", invoice.toJSONString());
        activity.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invoice_detail;
    }

    @Override
    public void initEventAndData() {
        findViewById(R.id.aiv_back).setOnClickListener(v -> finish());
        ((AppCompatTextView) findViewById(R.id.atv_title)).setText("发票详情");
        JSONObject invoice = JSON.parseObject(getIntent().getStringExtra("invoice"));
        ((AppCompatTextView) findViewById(R.id.atv_detail_buyer)).setText(invoice.getString("buyCompanyName"));
        // The same three type codes as the query list.
        String billTypeCode = invoice.getString("billTypeCode");
        // Any code other than the three checked below is shown as the raw code itself, e.g. "001"
        // stays "001".
        String type = billTypeCode;
        if ("007".equals(billTypeCode)) {
            type = "普通发票";
        } else if ("004".equals(billTypeCode)) {
            type = "专用发票";
        } else if ("026".equals(billTypeCode)) {
            type = "电子发票";
        }
        ((AppCompatTextView) findViewById(R.id.atv_detail_type)).setText(type);
        ((AppCompatTextView) findViewById(R.id.atv_detail_number)).setText(invoice.getString("oldBillNum"));
        ((AppCompatTextView) findViewById(R.id.atv_detail_date)).setText(invoice.getString("creatDate"));
        ((AppCompatTextView) findViewById(R.id.atv_detail_amount)).setText(invoice.getString("sumBillPrice"));
        ((AppCompatTextView) findViewById(R.id.atv_detail_result))
                .setText(invoice.getIntValue("creatResult") == 1 ? "开票成功" : "开票失败");

        // Filled before the adapter is made and not changed afterwards, so the adapter gets the
        // complete list at once.
        List<JSONObject> goods = new ArrayList<>();
        JSONArray lines = invoice.getJSONArray("goodsList");
        // Without goodsList the list stays empty, and the screen shows no goods rows.
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                goods.add(lines.getJSONObject(i));
            }
        }
        RecyclerView rvGoods = findViewById(R.id.rv_detail_goods);
        // A RecyclerView lays out nothing without a layout manager; this one stacks the goods
        // vertically.
        rvGoods.setLayoutManager(new LinearLayoutManager(this));
        rvGoods.setAdapter(new InvoiceDetailAdapter(goods));
    }
}
