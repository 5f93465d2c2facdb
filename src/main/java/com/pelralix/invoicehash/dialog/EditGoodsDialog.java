/*
 * Lets the user edit the quantity and unit price of one goods row taken from a shared list,
 * showing the line amount and its tax as they type. The row at the given position fills the views
 * on create, and two text watchers recompute price times quantity and its tax whenever either
 * field changes. Confirming checks both fields, writes the new values back into that same row
 * object and hands the whole list to the TAG_GOODS_EDIT callback. The row's taxRate string is read
 * once and used by every later computation.
 */
package com.pelralix.invoicehash.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.callback.CallbackManager;
import com.pelralix.invoicehash.callback.CallbackType;
import com.pelralix.invoicehash.callback.IGlobalCallback;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class EditGoodsDialog extends Dialog {
    private List<JSONObject> mAllData;
    private int position;
    private AppCompatEditText aetEditPrice, aetEditNum;
    private AppCompatTextView atvEditAmount, atvTaxAmount;
    private String taxRate;
    private JSONObject jsonObject;

    /**
     * allData must hold a row at position; that row is changed in place on confirm, so the
     * caller's list sees the edit.
     */
    public EditGoodsDialog(@NonNull Context context, List<JSONObject> allData,int position) {
        super(context, R.style.CustomDialog);
        this.mAllData = allData;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_goods);
        //设置窗口的大小
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        // Sizes the window to 90% by 80% of the screen, truncated: a 1080×1920 screen gives
        // 972×1536.
        p.width = (int) (width * 0.9);
        p.height = (int) (height * .8);
        dialogWindow.setAttributes(p);
        initView();
        initListener();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        AppCompatTextView atvEditName = findViewById(R.id.atv_edit_name);
        aetEditPrice = findViewById(R.id.aet_edit_price);
        aetEditNum = findViewById(R.id.aet_edit_num);
        AppCompatTextView atvEditTax = findViewById(R.id.aet_edit_tax);
        atvEditAmount = findViewById(R.id.aet_edit_amount);
        atvTaxAmount = findViewById(R.id.aet_tax_amount);
        // Runs before initListener, whose watchers read taxRate and write the two total views set
        // up here.
        jsonObject = mAllData.get(position);
        atvEditName.setText(jsonObject.getString("goodsName"));
        taxRate = jsonObject.getString("taxRate");
        // Shows the rate as a percent: "0.13" times 100 is 13.00, stripped to 13 and printed as
        // "13%".
        atvEditTax.setText(new BigDecimal(taxRate).multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString() + "%");
        // Quantity always starts at 1 rather than any goodsNum the row already holds, so the
        // starting amount equals the unit price.
        aetEditNum.setText("1");
        BigDecimal goodsPrice = new BigDecimal(jsonObject.getString("goodsPrice"));
        aetEditPrice.setText(goodsPrice.toString());
        atvEditAmount.setText(goodsPrice.multiply(BigDecimal.ONE).toString());
        // BigDecimal keeps the scales: price 12.5 at rate 0.13 shows 1.625.
        atvTaxAmount.setText(goodsPrice.multiply(new BigDecimal(taxRate)).toString());
    }



    private void initListener() {
        aetEditPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes only when both fields hold a number, otherwise both totals are cleared;
                // a lone "." (the start of a decimal) counts as no number yet.
                if (!StringUtils.isEmpty(editable) && !StringUtils.isEmpty(aetEditNum.getText())
                        && !StringUtils.equals(editable, ".") && !StringUtils.equals(aetEditNum.getText(), ".")) {
                    // Example: price 12.5 and quantity 2 give amount 25.0 and tax 25.0 × 0.13 =
                    // 3.250, since a product's scale is the sum of the scales.
                    BigDecimal price = new BigDecimal(editable.toString());
                    String trim = aetEditNum.getText().toString();
                    BigDecimal amounts = price.multiply(new BigDecimal(trim));
                    atvEditAmount.setText(amounts.toString());
                    atvTaxAmount.setText(amounts.multiply(new BigDecimal(taxRate)).toString());
                } else {
                    atvEditAmount.setText("");
                    atvTaxAmount.setText("");
                }
            }
        });
        aetEditNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the price watcher with the fields swapped, so editing either one keeps
                // both totals current.
                if (!StringUtils.isEmpty(editable) && !StringUtils.isEmpty(aetEditPrice.getText())
                        && !StringUtils.equals(editable, ".") && !StringUtils.equals(aetEditPrice.getText(), ".")) {
                    BigDecimal num = new BigDecimal(editable.toString());
                    String trim = Objects.requireNonNull(aetEditPrice.getText()).toString();
                    BigDecimal amounts = new BigDecimal(trim).multiply(num);
                    atvEditAmount.setText(amounts.toString());
                    atvTaxAmount.setText(amounts.multiply(new BigDecimal(taxRate)).toString());
                } else {
                    atvEditAmount.setText("");
                    atvTaxAmount.setText("");
                }
            }
        });
        findViewById(R.id.atv_edit_cancel).setOnClickListener(v->{
            dismiss();
        });
        findViewById(R.id.atv_edit_sure).setOnClickListener(v->{
            // Nothing is written and the dialog stays open unless checkInput passes.
            if (checkInput()){
                String num = Objects.requireNonNull(aetEditNum.getText()).toString();
                String price = Objects.requireNonNull(aetEditPrice.getText()).toString();
                // Stored as the typed strings, not numbers; taxPrice is the displayed tax total,
                // which the watchers keep in step with both fields.
                jsonObject.put("goodsNum",num);
                jsonObject.put("goodsPrice",price);
                jsonObject.put("taxPrice",atvTaxAmount.getText().toString());
                // The callback receives the whole list, not just the edited row, and is skipped
                // when getCallback returns null; the row is changed either way.
                IGlobalCallback<List<JSONObject>> callback = CallbackManager.getInstance().getCallback(CallbackType.TAG_GOODS_EDIT);
                if (callback != null){
                    callback.executeCallback(mAllData);
                }
                dismiss();
            }
        });
    }

    /**
     * Both fields are checked each time, so an empty price and a zero quantity each show their own
     * toast; the result is true only when price and quantity are both above zero, and a lone "."
     * counts as empty.
     */
    private boolean checkInput() {
        String num = Objects.requireNonNull(aetEditNum.getText()).toString();
        String price = Objects.requireNonNull(aetEditPrice.getText()).toString();
        boolean priceValid;
        if (StringUtils.isEmpty(price) || StringUtils.equals(price, ".")){
            ToastUtils.showShort("商品单价不可为空");
            priceValid = false;
        } else if (new BigDecimal(price).compareTo(BigDecimal.ZERO) >= 1){
            priceValid = true;
        } else {
            ToastUtils.showShort("商品单价不可为零");
            priceValid = false;
        }
        boolean valid = false;
        if (StringUtils.isEmpty(num) || StringUtils.equals(num, ".")){
            ToastUtils.showShort("商品数量不可为空");
        } else if (new BigDecimal(num).compareTo(BigDecimal.ZERO) < 1){
            ToastUtils.showShort("商品数量不可为零");
        } else {
            valid = priceValid;
        }
        return valid;
    }
}
