/*
 * Draws one item_goods row per JSONObject with the name, unit price, quantity, line amount and tax
 * rate as a percent, and marks the delete view as the child-click target that IssueInvoiceActivity
 * handles. A quantity of zero or less is shown as 1 and written back into the row object, so the
 * amount and the activity's totals both use 1.
 */
package com.pelralix.invoicehash.activity.main;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelralix.invoicehash.R;

import java.math.BigDecimal;
import java.util.List;

public class IssueInvoiceAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    IssueInvoiceAdapter(@Nullable List<JSONObject> data) {
        super(R.layout.item_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        String goodsPrice = item.getString("goodsPrice");
        BigDecimal goodsNum = new BigDecimal(item.getString("goodsNum"));
        if (goodsNum.compareTo(BigDecimal.ZERO) <= 0) {
            helper.setText(R.id.atv_goods_num, "1");
            item.put("goodsNum", "1");
        } else {
            helper.setText(R.id.atv_goods_num, goodsNum.toString());
        }
        helper.setText(R.id.atv_goods_name, item.getString("goodsName"))
                .setText(R.id.atv_goods_price, goodsPrice);
        // goodsNum is read again after the possible rewrite, so a row with quantity "0" and price
        // "5" shows amount 5.
        helper.setText(R.id.atv_goods_amount, new BigDecimal(goodsPrice).multiply(new BigDecimal(item.getString("goodsNum"))).toString());
        String taxRate = item.getString("taxRate");
        // The rate is a fraction turned into a percent: "0.13" × 100 = 13.00, stripped to "13",
        // shown as "13%".
        helper.setText(R.id.atv_goods_tax, new BigDecimal(taxRate).multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString() + "%");
        helper.addOnClickListener(R.id.atv_goods_delete);
    }
}
