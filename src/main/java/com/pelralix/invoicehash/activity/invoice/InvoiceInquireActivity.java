/*
 * Shows the company's issued invoices as a paged list under a count and amount summary, and lets
 * the user narrow it by date range, invoice type, invoice number and buyer name. initData fetches
 * page 1 and replaces the rows, then installs a load-more listener that pages forward through
 * loadMoreData, which appends. The filter popup writes the user's picks into shared filter fields,
 * and closing the popup calls initData, so every request, first page or later, is built from those
 * same fields. entity holds the beans the adapter shows, and allData keeps the raw JSON rows in
 * the same order, so a tapped position opens the matching detail.
 */
package com.pelralix.invoicehash.activity.invoice;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.application.MyApplication;
import com.pelralix.invoicehash.base.BaseActivity;
import com.pelralix.invoicehash.utils.DateUtils;
import com.example.zhouwei.library.CustomPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class InvoiceInquireActivity extends BaseActivity {

    private InvoiceInquireAdapter mAdapter = null;
    private RecyclerView mRecycler = null;
    /**
     * atvFilter opens the filter popup and is also the anchor it drops below.
     */
    private AppCompatTextView invoiceNum = null, invoicePrice = null, atvFilter;
    /**
     * 1-based. initData resets it, and each load-more advances it before requesting and steps it
     * back when that page fails.
     */
    private int pageNum = 1;
    /**
     * Rows asked for per request, sent with every page.
     */
    private int pageSize = 15;
    /**
     * Filter state read by both request builders. The two times hold yyyy-MM-dd text once set,
     * invoiceType holds one of three type codes, and the last two copy the popup's text boxes.
     */
    private String startTime = "", endTime = "", invoiceType = "", invoiceNo = "", invoiceHead = "";
    /**
     * The adapter's own backing list: initData clears and fills it directly, and loadMoreData adds
     * to it through the adapter.
     */
    ArrayList<InvoiceInquireBean> entity = new ArrayList<>();
    /**
     * Rows loaded so far, compared with the server's total to decide whether another page is
     * fetched.
     */
    private Integer mCurrentCounter = 0;
    /**
     * Raw rows kept index for index with entity, handed whole to the detail screen on tap.
     */
    private ArrayList<JSONObject> allData = new ArrayList<>();
    /**
     * The popup shown most recently. A new one is built each time the filter is opened, and its
     * click handlers dismiss it.
     */
    private CustomPopWindow popWindow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invoice_inquire;
    }

    /**
     * Order matters: initListener attaches the item click to mAdapter, which initView creates, and
     * initData fills it.
     */
    @Override
    public void initEventAndData() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        AppCompatTextView title = findViewById(R.id.atv_title);
        title.setText("发票查询");
        mRecycler = findViewById(R.id.rv_inquire);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        invoiceNum = findViewById(R.id.atv_invoice_num);
        invoicePrice = findViewById(R.id.atv_invoice_price);
        atvFilter = findViewById(R.id.atv_filter);
        // The adapter is built over entity itself, so initData's clear and add calls on entity
        // change what it shows once notified.
        mAdapter = new InvoiceInquireAdapter(entity);
        mRecycler.setAdapter(mAdapter);
    }

    private void initListener() {
        findViewById(R.id.aiv_back).setOnClickListener(v -> finish());

        // The position indexes allData, which holds the same rows in the same order as the
        // adapter. With pages of 15, tapping position 17 after one load-more opens the third row
        // of the second page.
        mAdapter.setOnItemClickListener((adapter, view, position) -> InvoiceDetailActivity.start(InvoiceInquireActivity.this, allData.get(position)));

        findViewById(R.id.atv_filter).setOnClickListener(view -> initTimeFilter());
    }

    /**
     * Refreshes from page 1. Both lists are cleared when the answer arrives, so a failed refresh
     * keeps the rows shown.
     */
    private void initData() {
        pageNum = 1;
        MyApplication.headers.put("companyCode", SPUtils.getInstance().getString("companyCode"));
        HashMap<String, Object> param = new HashMap<>();
        param.put("pageNum", pageNum);
        param.put("pageSize", pageSize);
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        // billType, ifprint, ifdel and buyCompanyCode are always sent empty. Only the time range,
        // buyer name, type code and number carry filter values.
        param.put("billType", "");
        param.put("ifprint", "");
        param.put("ifdel", "");
        param.put("buyCompanyCode", "");
        param.put("buyCompanyName", invoiceHead);
        param.put("billTypeCode", invoiceType);
        param.put("billNum", invoiceNo);
        RxHttpUtils.createApi(Api.class)
                .getInvoiceList(param)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    protected void onSuccess(String response) {
                        entity.clear();
                        allData.clear();
                        JSONObject object = JSON.parseObject(response);
                        // getBoolean gives a Boolean, so a response with no status field fails on
                        // unboxing here.
                        if (object.getBoolean("status")) {
                            JSONObject data = object.getJSONObject("data");
                            // The amount label shows the response's message field, not a figure
                            // taken from data.
                            String msg = object.getString("message");
                            // The count of matching rows across all pages. The load-more lambda
                            // below captures this value.
                            int total = data.getInteger("total");
                            JSONArray list = data.getJSONArray("list");
                            invoiceNum.setText("发票数量: " + total + "张");
                            invoicePrice.setText("发票金额: " + msg + "元");
                            for (int i = 0; i < list.size(); i++) {
                                JSONObject obj = list.getJSONObject(i);
                                allData.add(obj);
                                InvoiceInquireBean bean = new InvoiceInquireBean();
                                bean.setBuyCompanyName(obj.getString("buyCompanyName"));
                                bean.setBillTypeCode(obj.getString("billTypeCode"));
                                bean.setCreatDate(obj.getString("creatDate"));
                                bean.setCreatResult(obj.getInteger("creatResult"));
                                bean.setOldBillNum(obj.getString("oldBillNum"));
                                bean.setSumBillPrice(obj.getString("sumBillPrice"));
                                entity.add(bean);
                            }
                            // After a refresh this is at most pageSize, e.g. 15 when total is 40.
                            mCurrentCounter = list.size();

                            // Installed again on each successful refresh, so the lambda uses the
                            // newest total. With total 40: after page 1 the counter is 15, so page
                            // 2 loads; after page 2 it is 30, so page 3 loads; after page 3 it is
                            // 40, and loadMoreEnd stops further loading.
                            mAdapter.setOnLoadMoreListener(() -> {
                                if (mCurrentCounter >= total) {
                                    mAdapter.loadMoreEnd();
                                } else {
                                    pageNum = pageNum + 1;
                                    loadMoreData();
                                }
                            }, mRecycler);
                        } else {
                            // With a false status the summary shows zero, and the lists, already
                            // cleared above, are left empty.
                            invoiceNum.setText("发票数量: " + "0张");
                            invoicePrice.setText("发票金额: " + "0元");
                        }
                        // entity was changed directly instead of through the adapter, so the view
                        // is told to redraw everything.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showShort(errorMsg);
                    }

                    @Override
                    protected boolean isHideToast() {
                        // The library toast is hidden; onError shows the message itself.
                        return true;
                    }
                });

    }

    /**
     * Fetches page pageNum with the current filter fields and appends it. The load-more callback
     * has already advanced pageNum before this call.
     */
    private void loadMoreData() {
        MyApplication.headers.put("companyCode", SPUtils.getInstance().getString("companyCode"));
        HashMap<String, Object> param = new HashMap<>();
        param.put("pageNum", pageNum);
        param.put("pageSize", pageSize);
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("billType", "");
        param.put("ifprint", "");
        param.put("ifdel", "");
        param.put("buyCompanyCode", "");
        param.put("buyCompanyName", invoiceHead);
        param.put("billTypeCode", invoiceType);
        param.put("billNum", invoiceNo);
        RxHttpUtils.createApi(Api.class)
                .getInvoiceList(param)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onSuccess(String response) {
                        JSONObject object = JSON.parseObject(response);
                        if (object.getBoolean("status")) {
                            JSONObject data = object.getJSONObject("data");
                            JSONArray list = data.getJSONArray("list");
                            // entity backs the adapter, so new rows go through addData only
                            ArrayList<InvoiceInquireBean> newData = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                JSONObject obj = list.getJSONObject(i);
                                // allData is appended in the same order as newData, so it stays
                                // aligned with the adapter's rows after addData.
                                allData.add(obj);
                                InvoiceInquireBean bean = new InvoiceInquireBean();
                                bean.setBuyCompanyName(obj.getString("buyCompanyName"));
                                bean.setBillTypeCode(obj.getString("billTypeCode"));
                                bean.setCreatDate(obj.getString("creatDate"));
                                bean.setCreatResult(obj.getInteger("creatResult"));
                                bean.setOldBillNum(obj.getString("oldBillNum"));
                                bean.setSumBillPrice(obj.getString("sumBillPrice"));
                                newData.add(bean);
                            }
                            mAdapter.addData(newData);
                            // The counter becomes the adapter's full row count, e.g. 30 after the
                            // second page of 15, for the next comparison with total.
                            mCurrentCounter = mAdapter.getData().size();
                            // Ends this round of loading, so the library fires the listener again
                            // when the user next reaches the bottom.
                            mAdapter.loadMoreComplete();
                        } else {
                            pageNum = pageNum - 1;
                            // loadMoreFail puts the footer in its retry state. A retry goes
                            // through the listener, which advances pageNum back to the same page.
                            mAdapter.loadMoreFail();
                        }

                    }

                    @Override
                    protected void onError(String errorMsg) {
                        pageNum = pageNum - 1;
                        mAdapter.loadMoreFail();
                        ToastUtils.showShort(errorMsg);
                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }
                });
    }

    /**
     * Inflates a new popup on every open, so the highlights and text boxes start blank, while the
     * filter fields keep their earlier values.
     */
    private void initTimeFilter() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_time_filter, null);
        AppCompatTextView confirm = contentView.findViewById(R.id.atv_pop_confirm);
        View popView = contentView.findViewById(R.id.pop_view);
        initPopTime(contentView);
        initPopType(contentView);
        // This reads the freshly inflated, empty text boxes, so opening the popup clears invoiceNo
        // and invoiceHead. startTime, endTime and invoiceType keep their earlier values.
        initPopBank(contentView);
        // Time and type picks are already stored in the fields, so dismissing refreshes too, and
        // later pages keep the filters of the rows shown.
        popView.setOnClickListener(v -> {
            popWindow.dissmiss();
            initData();
        });
        confirm.setOnClickListener(v -> {
            // Confirm reads the text boxes again so a typed number and buyer name reach the
            // request. Closing through popView skips this read, which leaves those two filters
            // empty.
            initPopBank(contentView);
            popWindow.dissmiss();
            initData();
        });
        // The popup takes half the list width in landscape and full width otherwise, and the full
        // height.
        int width = ScreenUtils.isLandscape() ? mRecycler.getWidth() / 2 : mRecycler.getWidth();
        // Focusable so the popup's text boxes can take keyboard input. It is shown directly below
        // atvFilter with no offset.
        popWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(contentView)
                .size(width, ViewGroup.LayoutParams.MATCH_PARENT)
                .setFocusable(true)
                .create()
                .showAsDropDown(atvFilter, 0, 0);
    }

    /**
     * Copies the two text boxes into invoiceNo and invoiceHead. It is called when the popup opens
     * and again on confirm.
     */
    private void initPopBank(View contentView) {
        AppCompatEditText etInvoice = contentView.findViewById(R.id.aet_invoice_no);
        AppCompatEditText etHead = contentView.findViewById(R.id.aet_invoice_head);
        invoiceNo = etInvoice.getText().toString();
        invoiceHead = etHead.getText().toString();
    }

    /**
     * Makes the three type buttons work as one choice: the tapped button gets the gray background
     * and white text, the other two get the plain style, and invoiceType takes that button's code,
     * which is sent as billTypeCode. No button sets invoiceType back to empty.
     */
    private void initPopType(View contentView) {
        AppCompatTextView atvCommon = contentView.findViewById(R.id.atv_common);
        AppCompatTextView atvEle = contentView.findViewById(R.id.atv_ele);
        AppCompatTextView atvUse = contentView.findViewById(R.id.atv_use);

        atvCommon.setOnClickListener(view -> {
            atvCommon.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_gray));
            atvCommon.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            atvEle.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            atvEle.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            atvUse.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            atvUse.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            invoiceType = "007";
        });

        atvEle.setOnClickListener(view -> {
            atvEle.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_gray));
            atvEle.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            atvCommon.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            atvCommon.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            atvUse.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            atvUse.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            invoiceType = "026";
        });

        atvUse.setOnClickListener(view -> {
            atvUse.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_gray));
            atvUse.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            atvCommon.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            atvCommon.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            atvEle.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            atvEle.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            invoiceType = "004";
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void initPopTime(View contentView) {
        AppCompatTextView month = contentView.findViewById(R.id.atv_pop_month);
        AppCompatTextView quarter = contentView.findViewById(R.id.atv_pop_quarter);
        AppCompatTextView year = contentView.findViewById(R.id.atv_pop_year);
        AppCompatTextView start = contentView.findViewById(R.id.atv_pop_start);
        AppCompatTextView end = contentView.findViewById(R.id.atv_pop_end);
        LinearLayoutCompat timeStart = contentView.findViewById(R.id.llc_time_start);
        LinearLayoutCompat timeEnd = contentView.findViewById(R.id.llc_time_end);
        timeStart.setOnClickListener(v -> {
            month.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            month.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            quarter.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            quarter.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            year.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            year.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            initDateDialog(true, start);
        });
        timeEnd.setOnClickListener(v -> {
            month.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            month.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            quarter.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            quarter.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            year.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            year.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            initDateDialog(false, end);
        });
        month.setOnClickListener(view -> {
            month.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_gray));
            month.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            quarter.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            quarter.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            year.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            year.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            // Both ends come from DateUtils applied to today's date and are formatted as
            // yyyy-MM-dd.
            startTime = TimeUtils.date2String(DateUtils.getFirstDayOfMonth(TimeUtils.getNowDate()), new SimpleDateFormat("yyyy-MM-dd"));
            endTime = TimeUtils.date2String(DateUtils.getLastDayOfMonth(TimeUtils.getNowDate()), new SimpleDateFormat("yyyy-MM-dd"));
        });

        quarter.setOnClickListener(view -> {
            quarter.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_gray));
            quarter.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            month.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            month.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            year.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            year.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            startTime = TimeUtils.date2String(DateUtils.getFirstDayOfQuarter(TimeUtils.getNowDate()), new SimpleDateFormat("yyyy-MM-dd"));
            endTime = TimeUtils.date2String(DateUtils.getLastDayOfQuarter(TimeUtils.getNowDate()), new SimpleDateFormat("yyyy-MM-dd"));
        });

        year.setOnClickListener(view -> {
            year.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_gray));
            year.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            quarter.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            quarter.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            month.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_inquire_coren));
            month.setTextColor(ContextCompat.getColor(this, R.color.fontColor));
            Calendar currentDate = Calendar.getInstance();
            // startTime must be read between the two set calls. Reading it after the second call
            // would give the year end for both.
            currentDate.set(Calendar.DAY_OF_YEAR, 1);
            startTime = TimeUtils.date2String(currentDate.getTime(), new SimpleDateFormat("yyyy-MM-dd"));
            // getActualMaximum gives 366 in a leap year and 365 otherwise, so the end is the last
            // day of the current year either way.
            currentDate.set(Calendar.DAY_OF_YEAR, currentDate.getActualMaximum(Calendar.DAY_OF_YEAR));
            endTime = TimeUtils.date2String(currentDate.getTime(), new SimpleDateFormat("yyyy-MM-dd"));
        });
    }

    /**
     * Opens a date picker set to today. The chosen date goes into startTime or endTime according
     * to isStart, and is shown in atv.
     */
    private void initDateDialog(final boolean isStart, AppCompatTextView atv) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, (view, selectedYear, monthOfYear, dayOfMonth) -> {
            // The picker's month is zero-based, hence the +1, and the parts are not padded: month
            // index 2 and day 5 give "-3-5" at the end.
            String date = selectedYear + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            // Parsing with yyyy-MM-dd accepts the single digits, and formatting again pads them,
            // turning "-3-5" into "-03-05" for the request.
            @SuppressLint("SimpleDateFormat") String formatDate = new SimpleDateFormat("yyyy-MM-dd").format(TimeUtils.string2Date(date, new SimpleDateFormat("yyyy-MM-dd")));
            if (isStart) {
                startTime = formatDate;
            } else {
                endTime = formatDate;
            }
            // The label shows the unpadded text, while the field holds the padded form.
            atv.setText(date);
        }, year, month, day).show();
    }

}
