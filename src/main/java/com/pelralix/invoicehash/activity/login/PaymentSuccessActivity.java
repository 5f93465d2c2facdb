/*
 * Confirmation screen titled "购买成功" (purchase succeeded), with a back icon that closes it; start
 * launches it from any activity with an explicit intent.
 */
package com.pelralix.invoicehash.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;

import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;

public class PaymentSuccessActivity extends BaseActivity {
    /**
     * No extras are passed; the screen sets nothing but its title and back action.
     */
    public static void start(Activity activity) {
        Intent starter = new Intent(activity, PaymentSuccessActivity.class);
        activity.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_success;
    }

    @Override
    public void initEventAndData() {
        initView();
    }


    private void initView() {
        findViewById(R.id.aiv_back).setOnClickListener(v -> finish());
        AppCompatTextView atvTitle = findViewById(R.id.atv_title);
        atvTitle.setText("购买成功");
    }
}
