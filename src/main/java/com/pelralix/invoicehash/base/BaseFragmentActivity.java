/*
 * Gives activities a fixed startup: no title bar, pan-on-keyboard input mode, and portrait
 * orientation. It then sets the layout from `getLayoutID()`, binds ButterKnife views, and finally
 * calls `initEventAndData`, so subclasses see a bound layout.
 */
package com.pelralix.invoicehash.base;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

public abstract class BaseFragmentActivity extends FragmentActivity {


    private SharedPreferences mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOnView();
        initEventAndData();
    }




    private void initOnView() {
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 设置竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutID());
        // Binding has to follow `setContentView` so the views to inject exist.
        ButterKnife.bind(this);

    }

    public abstract int getLayoutID();

    public abstract void initEventAndData();


}
