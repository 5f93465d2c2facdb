/*
 * Shows one fixed image address in a WebView screen, with a back button that finishes the
 * activity. The page can be zoomed by gesture without on-screen zoom buttons, and scrollbars are
 * hidden.
 */
package com.pelralix.invoicehash.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;

public class WebDetailActivity extends BaseActivity {
    /**
     * Needs only a calling activity; no extras are put in the intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, WebDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void initEventAndData() {
        findViewById(R.id.title_back).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.title_name)).setText("上海电子发票服务商");
        WebView webDetail = findViewById(R.id.web_detail);
        webDetail.getSettings().setSupportZoom(true);   //支持缩放
        webDetail.getSettings().setBuiltInZoomControls(true); //出现缩放工具
        webDetail.getSettings().setDisplayZoomControls(false); //不显示缩放图标
        webDetail.setHorizontalScrollBarEnabled(false);
        webDetail.setVerticalScrollBarEnabled(false);
        webDetail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Overview mode with a wide viewport starts the content zoomed out to fit the screen
        // width.
        webDetail.getSettings().setLoadWithOverviewMode(true);
        webDetail.getSettings().setUseWideViewPort(true);
        webDetail.loadUrl("http://img.example/uploadupload/notFoundFolder/electric_fp_20190903151440.jpg");
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }
}
