/*
 * Binds each goods JSON object to an item_goods_dialog row showing its name, price and tax rate.
 */
package com.pelralix.invoicehash.dialog;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelralix.invoicehash.R;

import java.math.BigDecimal;
import java.util.List;

public class GoodsDialogAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    GoodsDialogAdapter(@Nullable List<JSONObject> data) {
        super(R.layout.item_goods_dialog, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.atv_item_name,item.getString("goodsName"))
                .setText(R.id.atv_item_price,item.getString("goodsPrice"));
        String taxRate = item.getString("taxRate");
        // The stored fraction is shown as a percent: "0.09" times 100 is 9.00, stripped to "9%";
        // taxRate must be a numeric string for BigDecimal to parse.
        helper.setText(R.id.atv_item_tax,new BigDecimal(taxRate).multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString()+"%");
    }
}
