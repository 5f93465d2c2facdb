/*
 * Renders each goods JSON object as a row of the item_invoice_verify layout, showing its name,
 * unit price, quantity and a computed line amount.
 */
package com.pelralix.invoicehash.activity.main;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelralix.invoicehash.R;

import java.math.BigDecimal;
import java.util.List;

public class InvoiceVerifyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
	InvoiceVerifyAdapter(@Nullable List<JSONObject> data) {
		super(R.layout.item_invoice_verify, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, JSONObject item) {
		String goodsPrice = item.getString("goodsPrice");
		String goodsNum = item.getString("goodsNum");
		helper.setText(R.id.item_verify_name, item.getString("goodsName"))
				.setText(R.id.item_verify_price, item.getString("goodsPrice"))
				.setText(R.id.item_verify_num, item.getString("goodsNum"));
		// The amount is unit price times quantity in BigDecimal, whose scales add up, so "2.50"
		// times "4" gives "10.00". A missing or non-numeric value throws.
		helper.setText(R.id.item_verify_amount, new BigDecimal(goodsPrice)
				.multiply(new BigDecimal(goodsNum)).toString());
	}
}
