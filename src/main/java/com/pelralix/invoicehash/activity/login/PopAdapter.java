/*
 * Lists Province entries as single text rows using the item_text_view layout.
 */
package com.pelralix.invoicehash.activity.login;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.db.Province;

import java.util.List;

public class PopAdapter extends BaseQuickAdapter<Province, BaseViewHolder> {

    public PopAdapter(@Nullable List<Province> data) {
        super(R.layout.item_text_view, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Province item) {
        // Each row shows only the result of getName; no other Province field is bound.
        helper.setText(R.id.atv_text_view, item.getName());
    }
}
