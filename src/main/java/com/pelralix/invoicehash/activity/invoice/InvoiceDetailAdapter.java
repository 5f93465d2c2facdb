/*
 * Binds goods rows, each a fastjson object, to the item_detail_goods layout through
 * BaseQuickAdapter. Name, sumPrice and goodsNum are shown as received, and the money field shows
 * sumPrice plus taxPrice.
 */
package com.pelralix.invoicehash.activity.invoice;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelralix.invoicehash.R;

import java.math.BigDecimal;
import java.util.List;

public class InvoiceDetailAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    InvoiceDetailAdapter(@Nullable List<JSONObject> data) {
        super(R.layout.item_detail_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        String price = item.getString("sumPrice");
        helper.setText(R.id.item_goods_name, item.getString("goodsName"))
                .setText(R.id.item_goods_price, price)
                .setText(R.id.item_goods_num, item.getString("goodsNum"));
        BigDecimal sumPrice = new BigDecimal(price);
        String taxPrice = item.getString("taxPrice");
        // The sum uses BigDecimal, so decimal strings add exactly: "100.00" plus "13.00" gives
        // "113.00". A missing or non-numeric price makes the BigDecimal constructor throw.
        BigDecimal total = sumPrice.add(new BigDecimal(taxPrice));
        helper.setText(R.id.item_goods_money, total.toString());
    }

}
