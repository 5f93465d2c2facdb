/*
 * Binds each PaymentBean to a grid cell showing its title and price, and tracks a single selected
 * cell by position, highlighting it with a different background. A tap updates the selection,
 * notifies the registered listener and redraws every cell.
 */
package com.pelralix.invoicehash.activity.login;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelralix.invoicehash.R;

import java.util.List;

public class PaymentAdapter extends BaseQuickAdapter<PaymentBean, BaseViewHolder> {
    /**
     * Layout position of the highlighted cell; -1 means nothing is selected, since no cell has
     * that position.
     */
    private int selected = -1;
    private OnSelectedClickListener mOnSelectedClickListener;

    PaymentAdapter(@Nullable List<PaymentBean> data) {
        super(R.layout.item_payment, data);
    }

    void setOnSelectedClickListener(OnSelectedClickListener onSelectedClickListener) {
        mOnSelectedClickListener = onSelectedClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentBean item) {
        helper.setText(R.id.atv_deadline, item.title)
                .setText(R.id.atv_price, "¥ " + item.price);
        LinearLayoutCompat llcPaymentParent = helper.getView(R.id.llc_payment_parent);
        // The click listener is reattached on every bind; notifyDataSetChanged rebinds all cells
        // so the previously highlighted one reverts to the plain background.
        llcPaymentParent.setOnClickListener(v -> {
            selected = helper.getLayoutPosition();
            if (mOnSelectedClickListener != null) {
                mOnSelectedClickListener.selectedClick(helper.getLayoutPosition());
            }
            notifyDataSetChanged();
        });
        if (selected == helper.getLayoutPosition()) {
            llcPaymentParent.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_selected_bg));
        } else {
            llcPaymentParent.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_edit_bg));
        }
    }
}
