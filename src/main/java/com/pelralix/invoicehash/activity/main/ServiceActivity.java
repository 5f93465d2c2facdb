/*
 * Shows a contact-support screen whose only behaviour is a fixed title and a back button that
 * finishes the activity.
 */
package com.pelralix.invoicehash.activity.main;

import android.support.v7.widget.AppCompatTextView;

import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;

public class ServiceActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_service;
    }

    @Override
    public void initEventAndData() {
        findViewById(R.id.aiv_back).setOnClickListener(v -> finish());
        AppCompatTextView atvTitle = findViewById(R.id.atv_title);
        atvTitle.setText("联系客服");

    }
}
