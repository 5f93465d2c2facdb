/*
 * Lays out the landscape self-service invoice screen: a make panel sized to three fifths of the
 * screen width beside a query panel, each holding its own fragment. initEventAndData only
 * delegates to initView. initView sizes the panel, wires the back button and title, and adds both
 * fragments in one transaction.
 */
package com.pelralix.invoicehash.activity.landscape;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ContentFrameLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ScreenUtils;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;

public class InvoiceLandscapeActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_invoice_landscape;
    }

    @Override
    public void initEventAndData() {
        initView();
    }

    private void initView() {
        ContentFrameLayout contentFrameLayout = findViewById(R.id.make_container);
        int width = ScreenUtils.getScreenWidth();
        // The cast requires make_container's parent to be a LinearLayoutCompat; any other parent
        // type makes it throw ClassCastException.
        LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) contentFrameLayout.getLayoutParams();
        // Integer division runs before the multiplication: 1080 gives 216 × 3 = 648, and 1366
        // gives 273 × 3 = 819, so the remainder is dropped.
        layoutParams.width = width / 5 * 3;
        layoutParams.height =  ViewGroup.LayoutParams.MATCH_PARENT;
        contentFrameLayout.setLayoutParams(layoutParams);
        findViewById(R.id.aiv_back).setOnClickListener(view -> finish());
        ((AppCompatTextView) findViewById(R.id.atv_title)).setText("自助开票");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        InvoiceMakeFragment makeFragment = new InvoiceMakeFragment();
        InvoiceQueryFragment queryFragment = new InvoiceQueryFragment();
        transaction.add(R.id.make_container,makeFragment);
        transaction.add(R.id.content_container,queryFragment);
        // Both fragments are added in a single commit, so the make and query panels are filled
        // together.
        transaction.commit();
    }
}
