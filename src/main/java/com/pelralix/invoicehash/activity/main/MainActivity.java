/*
 * Home screen that binds the POS printer service and keeps its binder in a static field. It lays
 * out the banner and the three summary blocks differently for landscape and portrait, and routes
 * its tiles to the inquiry, issuing, tax-detection and goods-invoice screens. On start it requests
 * the day, month and quarter invoice counts and amounts for the summary. It also requests the
 * company's default goods, whose name and rate are cached in SPUtils preferences under
 * defaultGoods and sl. Back must be pressed twice within two seconds to quit, which also clears
 * the bluetooth and isSetting preferences and ends the process.
 */
package com.pelralix.invoicehash.activity.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.activity.invoice.InvoiceInquireActivity;
import com.pelralix.invoicehash.activity.invoice.InvoiceMakeActivity;
import com.pelralix.invoicehash.activity.landscape.InvoiceLandscapeActivity;
import com.pelralix.invoicehash.activity.tax.TaxDetectionActivity;
import com.pelralix.invoicehash.base.BaseActivity;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.service.PosprinterService;

public class MainActivity extends BaseActivity {

    @BindView(R.id.dayOpenNumberText)
    TextView dayOpenNumberText;
    @BindView(R.id.dayOpenMoneyText)
    TextView dayOpenMoneyText;
    @BindView(R.id.dayTaxMoneyText)
    TextView dayTaxMoneyText;
    @BindView(R.id.monthOpenNumberText)
    TextView monthOpenNumberText;
    @BindView(R.id.monthOpenMoneyText)
    TextView monthOpenMoneyText;
    @BindView(R.id.monthTaxMoneyText)
    TextView monthTaxMoneyText;
    @BindView(R.id.seasonOpenNumber)
    TextView seasonOpenNumber;
    @BindView(R.id.seasonOpenNumberText)
    TextView seasonOpenNumberText;
    @BindView(R.id.seasonOpenMoneyText)
    TextView seasonOpenMoneyText;
    @BindView(R.id.seasonTaxMoneyText)
    TextView seasonTaxMoneyText;
    @BindView(R.id.selectLinear)
    LinearLayout selectLinear;
    @BindView(R.id.openLinear)
    LinearLayout openLinear;
    @BindView(R.id.detectionLinear)
    LinearLayout detectionLinear;
    /**
     * Time of the last back press that only showed the exit hint; starting at 0 makes the first
     * press always a hint.
     */
    private long mPressedTime = 0;
    /**
     * Static so other code can reach the printer binder without a reference to this activity; it
     * stays null until onServiceConnected runs, because binding completes asynchronously.
     */
    public static IMyBinder binder;
    ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (IMyBinder) service;
        }
    };

    @Override
    public void initEventAndData() {
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(new Intent(this, PosprinterService.class), conn, BIND_AUTO_CREATE);
        LinearLayoutCompat llcToday = findViewById(R.id.llc_today);
        LinearLayoutCompat llcToMonth = findViewById(R.id.llc_to_month);
        LinearLayoutCompat llcToQuarter = findViewById(R.id.llc_to_quarter);
        AppCompatImageView aivMain = findViewById(R.id.aiv_main);
        // In landscape the banner stretches to full width at 220dp tall, and each summary block
        // gets 20dp top and bottom and 40dp side margins; portrait only swaps in the portrait
        // image. The casts require aiv_main to sit in a LinearLayout and the blocks in a
        // LinearLayoutCompat.
        if (ScreenUtils.isLandscape()) {       //横屏
            aivMain.setBackgroundResource(R.mipmap.img_main);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) aivMain.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ConvertUtils.dp2px(220);
            aivMain.setLayoutParams(lp);
            LinearLayoutCompat.LayoutParams lpToday = (LinearLayoutCompat.LayoutParams) llcToday.getLayoutParams();
            lpToday.bottomMargin = ConvertUtils.dp2px(20);
            lpToday.topMargin = ConvertUtils.dp2px(20);
            lpToday.leftMargin = ConvertUtils.dp2px(40);
            lpToday.rightMargin = ConvertUtils.dp2px(40);
            llcToday.setLayoutParams(lpToday);
            LinearLayoutCompat.LayoutParams lpMonth = (LinearLayoutCompat.LayoutParams) llcToMonth.getLayoutParams();
            lpMonth.bottomMargin = ConvertUtils.dp2px(20);
            lpMonth.topMargin = ConvertUtils.dp2px(20);
            lpMonth.leftMargin = ConvertUtils.dp2px(40);
            lpMonth.rightMargin = ConvertUtils.dp2px(40);
            llcToMonth.setLayoutParams(lpMonth);
            LinearLayoutCompat.LayoutParams lpQuarter = (LinearLayoutCompat.LayoutParams) llcToQuarter.getLayoutParams();
            lpQuarter.bottomMargin = ConvertUtils.dp2px(20);
            lpQuarter.topMargin = ConvertUtils.dp2px(20);
            lpQuarter.leftMargin = ConvertUtils.dp2px(40);
            lpQuarter.rightMargin = ConvertUtils.dp2px(40);
            llcToQuarter.setLayoutParams(lpQuarter);

        } else {
            aivMain.setBackgroundResource(R.mipmap.img_main_portrait);
        }
        initOnClick();
        initData();
    }

    private void initOnClick() {
        selectLinear.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, InvoiceInquireActivity.class)));
        // The orientation at the moment of the tap decides between InvoiceLandscapeActivity and
        // InvoiceMakeActivity.
        openLinear.setOnClickListener(v -> {
            if (ScreenUtils.isLandscape()) {
                startActivity(new Intent(MainActivity.this, InvoiceLandscapeActivity.class));
            } else {
                startActivity(new Intent(MainActivity.this, InvoiceMakeActivity.class));
            }
        });
        detectionLinear.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, TaxDetectionActivity.class);
            startActivity(intent);
        });
        // llc_issue is not among the bound fields, so it is looked up by id here.
        findViewById(R.id.llc_issue).setOnClickListener(v -> startActivity(new Intent(this, IssueInvoiceActivity.class)));
    }

    private void initData() {
        // When status is true, each count gets the unit suffix appended, while sums and taxes are
        // shown exactly as returned.
        RxHttpUtils.createApi(Api.class)
                .getIndexInfo()
                .compose(Transformer.<String>switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    protected void onSuccess(String result) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject.getBoolean("status")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject indexInfo = data.getJSONObject("indexInfoOne");
                            dayOpenNumberText.setText(indexInfo.getString("todayCount") + "张");
                            dayOpenMoneyText.setText(indexInfo.getString("todayTotalSum"));
                            dayTaxMoneyText.setText(indexInfo.getString("todayTotaltax"));
                            monthOpenNumberText.setText(indexInfo.getString("mouthCount") + "张");
                            monthOpenMoneyText.setText(indexInfo.getString("mouthTotalSum"));
                            monthTaxMoneyText.setText(indexInfo.getString("mouthTotaltax"));
                            seasonOpenNumber.setText(indexInfo.getString("quarterCount") + "张");
                            seasonOpenMoneyText.setText(indexInfo.getString("quarterTotalSum"));
                            seasonTaxMoneyText.setText(indexInfo.getString("quarterTotaltax"));
                        }
                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
        // The default-goods response for the saved companyCode is a JSON array, and only its first
        // element is used.
        RxHttpUtils.createApi(Api.class)
                .getDefaultGoods(SPUtils.getInstance().getString("companyCode"))
                .compose(Transformer.<String>switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onSuccess(String result) {
                        try {
                            JSONArray jsonArray = JSON.parseArray(result);
                            if (jsonArray.size() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                SPUtils.getInstance().put("defaultGoods", jsonObject.getString("spmc"));
                                SPUtils.getInstance().put("sl", jsonObject.getString("sl"));
                            } else {
                                // With an empty array the user is told to set a default goods on
                                // the server, and both keys are removed so values from an earlier
                                // response are not reused.
                                ToastUtils.showShort("您未设置默认商品，请到后台设置");
                                SPUtils.getInstance().remove("defaultGoods");
                                SPUtils.getInstance().remove("sl");
                            }

                        } catch (Exception e) {
                            // A body that is not a JSON array ends here and leaves any cached
                            // values unchanged.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    /**
     * The single View parameter is the signature Android requires for a method named in a layout's
     * android:onClick attribute.
     */
    public void jumpSetting(View view) {
        SettingActivity.start(MainActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at 10 000 ms is 10 000 ms after mPressedTime 0, so it only shows
        // the hint and records 10 000. A second press at 11 500 is 1 500 ms later and exits, while
        // one at 12 500 would show the hint again.
        long nowTime = System.currentTimeMillis();//获取本次按键时间
        if ((nowTime - mPressedTime) > 2000) {
            ToastUtils.showShort("再按一次退出程序");
            mPressedTime = nowTime;
        } else {
            // Both preferences are cleared before System.exit(0) ends the whole process rather
            // than only this activity.
            SPUtils.getInstance().remove("bluetooth");
            SPUtils.getInstance().remove("isSetting");
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made in initEventAndData ends with this screen.
        unbindService(conn);
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_activity;
    }
}
