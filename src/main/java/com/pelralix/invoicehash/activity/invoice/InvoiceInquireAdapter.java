/*
 * Binds each InvoiceInquireBean to one item_invoice_inquire row; BaseQuickAdapter inflates the
 * layout and calls convert for each row it shows. convert turns the bill type code into a label,
 * copies the number, buyer, date and total as text, and shows success only when creatResult is 1.
 */
package com.pelralix.invoicehash.activity.invoice;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelralix.invoicehash.R;

import java.util.List;

public class InvoiceInquireAdapter extends BaseQuickAdapter<InvoiceInquireBean, BaseViewHolder> {

    public InvoiceInquireAdapter(@Nullable List<InvoiceInquireBean> data) {
        super(R.layout.item_invoice_inquire, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InvoiceInquireBean item) {
        String billTypeCode = item.getBillTypeCode();
        // Only these three codes name a type. Any other code clears the label, so a recycled row
        // does not keep its earlier text.
        if ("007".equals(billTypeCode)) {
            helper.setText(R.id.item_invoice_type, "普通发票");
        } else if ("004".equals(billTypeCode)) {
            helper.setText(R.id.item_invoice_type, "专用发票");
        } else if ("026".equals(billTypeCode)) {
            helper.setText(R.id.item_invoice_type, "电子发票");
        } else {
            helper.setText(R.id.item_invoice_type, "");
        }
        // setText returns the holder, so the four text fields are set in one chain.
        helper.setText(R.id.item_invoice_size, item.getOldBillNum())
                .setText(R.id.item_invoice_buyer, item.getBuyCompanyName())
                .setText(R.id.text_invoice_date, item.getCreatDate())
                .setText(R.id.text_tax_all, item.getSumBillPrice());
        // Any other value, including the int default 0 of an unset field, shows the failure label.
        if (item.getCreatResult() == 1) {
            helper.setText(R.id.text_invoice_state, "开票成功");
        } else {
            helper.setText(R.id.text_invoice_state, "开票失败");
        }
    }
}
