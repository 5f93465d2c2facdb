package com.pelralix.invoicehash.activity.main;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelralix.invoicehash.R;

import java.util.List;

/**
 * One row per DeviceBean. It shows the device name and shows the connected marker only when
 * isConnect() is true.
 */
public class ScanAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {
    public ScanAdapter(@Nullable List<DeviceBean> data) {
        super(R.layout.item_scan_printer, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceBean item) {
        if (item.isConnect()) {
            helper.getView(R.id.atv_connected).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.atv_connected).setVisibility(View.GONE);
        }
        helper.setText(R.id.atv_scan_printer, item.getDeviceName());
    }
}
