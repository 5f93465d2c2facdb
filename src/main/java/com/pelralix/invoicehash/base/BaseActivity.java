package com.pelralix.invoicehash.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set and bound before initEventAndData, so subclasses can use views there.
        // The orientation is left to the device: the landscape screens depend on it.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initEventAndData();
    }

    public abstract int getLayoutId();

    public abstract void initEventAndData();
}
