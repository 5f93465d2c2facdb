/*
 * Binds a list of BluetoothDeviceBean items to rows of the item_selected_bluetooth layout, each
 * showing the item's picture and its manufacturer and model names.
 */
package com.pelralix.invoicehash.activity.main;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelralix.invoicehash.R;

import java.util.List;

public class BluetoothAdapter extends BaseQuickAdapter<BluetoothDeviceBean, BaseViewHolder> {
	public BluetoothAdapter(@Nullable List<BluetoothDeviceBean> data) {
		super(R.layout.item_selected_bluetooth, data);
	}
	
	@Override
	protected void convert(BaseViewHolder helper, BluetoothDeviceBean item) {
		AppCompatImageView appCompatImageView = helper.getView(R.id.aiv_thumb);
		// Glide loads the item's drawable resource id into the row's thumbnail view, using the
		// adapter's context.
		Glide.with(mContext).load(item.getDrawableId()).into(appCompatImageView);
		// setText returns the holder, so both text fields are filled in one chained call.
		helper.setText(R.id.atv_manufacturer, item.getManufacturerName())
			.setText(R.id.atv_model, item.getModelName());
	}
}
