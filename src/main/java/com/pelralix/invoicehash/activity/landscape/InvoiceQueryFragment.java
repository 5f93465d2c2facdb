/*
 * Shows a paged, filterable list of invoices from the invoice list endpoint and opens a detail
 * screen for a tapped row. initEventAndData binds the views, wires the listeners and runs the
 * first query. initQueryData replaces the rows with page one and installs a load-more callback,
 * which calls loadMoreQueryData to append pages until the loaded count reaches the server's total.
 * The filter popup writes the date range, type code, number and head into fields that both request
 * methods read, then reruns the first-page query. Each row's bean and its raw JSON sit in parallel
 * lists, so one position finds the same invoice in both.
 */
package com.pelralix.invoicehash.activity.landscape;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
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
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.activity.invoice.InvoiceDetailActivity;
import com.pelralix.invoicehash.activity.invoice.InvoiceInquireAdapter;
import com.pelralix.invoicehash.activity.invoice.InvoiceInquireBean;
import com.pelralix.invoicehash.application.MyApplication;
import com.pelralix.invoicehash.base.BaseFragment;
import com.pelralix.invoicehash.utils.DateUtils;
import com.example.zhouwei.library.CustomPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class InvoiceQueryFragment extends BaseFragment {

    private Context mContext;
    private AppCompatTextView atvFilter;
    private RecyclerView mRecycler;
    /**
     * Page number sent with the next request. Load-more raises it before asking, and both failure
     * paths lower it again, so a retry asks for the same page.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * These filter fields start empty and are sent as they stand with every request, first page
     * and later pages alike, until the popup changes them.
     */
    private String startTime = "";
    private String endTime = "";
    private String invoiceType = "";
    private String invoiceNo = "";
    private String invoiceHead = "";
    /**
     * Row beans the adapter is built on, so filling or clearing this list changes what the list
     * shows once the adapter is notified.
     */
    private ArrayList<InvoiceInquireBean> entity = new ArrayList<>();
    /**
     * Raw JSON for each row, filled in the same loops as the beans so that an adapter position
     * indexes the matching invoice here.
     */
    private ArrayList<JSONObject> allData = new ArrayList<>();
    private InvoiceInquireAdapter mAdapter = null;
    /**
     * Count of rows loaded so far. The load-more callback compares it with the server's total to
     * decide whether more pages exist.
     */
    private Integer mCurrentCounter = 0;
    /**
     * Kept in a field so the popup's click handlers can dismiss it. It is reassigned each time the
     * filter is opened.
     */
    private CustomPopWindow popWindow = null;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_query;
    }

    @Override
    protected void initEventAndData(View view) {
        mContext = view.getContext();
        initView(view);
        initListener();
        initQueryData();
    }

    private void initView(View view) {
        atvFilter = view.findViewById(R.id.atv_filter);
        mRecycler = view.findViewById(R.id.rv_query);
        mRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new InvoiceInquireAdapter(entity);
        mRecycler.setAdapter(mAdapter);
    }

    private void initQueryData() {
        // a fresh query always starts from the first page
        pageNum = 1;
        // The shared header map gets the stored companyCode again before every request, so a
        // request always carries the value stored at that moment.
        MyApplication.headers.put("companyCode", SPUtils.getInstance().getString("companyCode"));
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("billType", "");
        map.put("ifprint", "");
        map.put("ifdel", "");
        map.put("buyCompanyName", invoiceHead);
        map.put("buyCompanyCode", "");
        map.put("billTypeCode", invoiceType);
        map.put("billNum", invoiceNo);
        RxHttpUtils.createApi(Api.class).getInvoiceList(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    protected void onSuccess(String s) {
                        // Both lists are cleared together, once the answer arrives, so that row
                        // positions and raw JSON entries start aligned and a failed query keeps
                        // the rows shown.
                        entity.clear();
                        allData.clear();
                        JSONObject jsonObject = JSON.parseObject(s);
                        if (jsonObject.getBoolean("status")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Total row count across all pages. It is captured by the load-more
                            // callback below and compared with the loaded count.
                            int total = data.getInteger("total");
                            JSONArray list = data.getJSONArray("list");
                            for (int i = 0; i < list.size(); i++) {
                                JSONObject jsonData = list.getJSONObject(i);
                                allData.add(jsonData);
                                InvoiceInquireBean model = new InvoiceInquireBean();
                                model.setBuyCompanyName(jsonData.getString("buyCompanyName"));
                                model.setBillTypeCode(jsonData.getString("billTypeCode"));
                                model.setCreatDate(jsonData.getString("creatDate"));
                                model.setCreatResult(jsonData.getInteger("creatResult"));
                                model.setOldBillNum(jsonData.getString("oldBillNum"));
                                model.setSumBillPrice(jsonData.getString("sumBillPrice"));
                                entity.add(model);
                            }
                            // After a first page only that page is loaded, so the counter equals
                            // its size.
                            mCurrentCounter = list.size();
                            // Reinstalled after every successful first-page query, so it uses that
                            // query's total. Example with total 25 and pageSize 10: 10 rows loaded
                            // asks for page 2, 20 rows loaded asks for page 3, and 25 rows loaded
                            // ends loading.
                            mAdapter.setOnLoadMoreListener(() -> {
                                if (mCurrentCounter >= total) {
                                    //数据全部加载完毕
                                    mAdapter.loadMoreEnd();
                                } else {
                                    pageNum += 1;
                                    loadMoreQueryData();
                                }
                            }, mRecycler);
                        } else {
                            ToastUtils.showShort("数据获取失败");
                        }
                        // Runs on both branches so the list redraws after the lists above were
                        // cleared.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showShort(errorMsg);
                    }
                });
    }

    /**
     * Sends the same parameters as initQueryData but keeps pageNum as it is. The caller must raise
     * pageNum first, as the load-more callback does.
     */
    private void loadMoreQueryData() {
        MyApplication.headers.put("companyCode", SPUtils.getInstance().getString("companyCode"));
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("billType", "");
        map.put("ifprint", "");
        map.put("ifdel", "");
        map.put("buyCompanyName", invoiceHead);
        map.put("buyCompanyCode", "");
        map.put("billTypeCode", invoiceType);
        map.put("billNum", invoiceNo);
        RxHttpUtils.createApi(Api.class).getInvoiceList(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onSuccess(String s) {
                        JSONObject jsonObject = JSON.parseObject(s);
                        if (jsonObject.getBoolean("status")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray list = data.getJSONArray("list");
                            // the adapter shares the entity list, so only the new page is appended
                            ArrayList<InvoiceInquireBean> pageList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                JSONObject jsonData = list.getJSONObject(i);
                                // Raw JSON is appended in step with the beans, keeping allData
                                // aligned with adapter positions for the item click handler.
                                allData.add(jsonData);
                                InvoiceInquireBean model = new InvoiceInquireBean();
                                model.setBuyCompanyName(jsonData.getString("buyCompanyName"));
                                model.setBillTypeCode(jsonData.getString("billTypeCode"));
                                model.setCreatDate(jsonData.getString("creatDate"));
                                model.setCreatResult(jsonData.getInteger("creatResult"));
                                model.setOldBillNum(jsonData.getString("oldBillNum"));
                                model.setSumBillPrice(jsonData.getString("sumBillPrice"));
                                pageList.add(model);
                            }
                            // addData appends the new rows to the adapter's data, so the counter
                            // is read back from the adapter rather than from this page's size.
                            mAdapter.addData(pageList);
                            mCurrentCounter = mAdapter.getData().size();
                            mAdapter.loadMoreComplete();
                        } else {
                            // Undoes the increment made before this request. Example: asking for
                            // page 3 fails, pageNum goes back to 2, and the next load-more asks
                            // for page 3 again.
                            pageNum -= 1;
                            mAdapter.loadMoreFail();
                            ToastUtils.showShort("数据获取失败");
                        }
                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // Same rollback as the status-failure branch, for a request that failed
                        // before any answer was parsed.
                        pageNum -= 1;
                        mAdapter.loadMoreFail();
                        ToastUtils.showShort(errorMsg);
                    }
                });
    }

    private void initListener() {
        atvFilter.setOnClickListener(v -> initTimeFilter());

        // Opens the detail screen with the raw JSON at the tapped position, which relies on
        // allData staying aligned with the adapter's rows.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            InvoiceDetailActivity.start(((Activity) mContext), allData.get(position));
        });
    }

    private void initTimeFilter() {
        // A new popup view is inflated on every open, so every option starts unhighlighted and the
        // text fields start as the layout defines them.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_time_filter, null);
        AppCompatTextView atvPopConfirm = contentView.findViewById(R.id.atv_pop_confirm);
        View popView = contentView.findViewById(R.id.pop_view);
        initPopTime(contentView);
        initPopType(contentView);
        // Reads the freshly inflated text fields right away, so invoiceNo and invoiceHead take
        // whatever those fields hold when the popup opens.
        initPopBank(contentView);
        // Type and date choices live in fields, not in the popup, so dismissing queries again too
        // and later pages keep the filters of the rows shown. They carry over into later queries
        // even though each new popup shows no option highlighted.
        popView.setOnClickListener(v -> {
            popWindow.dissmiss();
            initQueryData();
        });
        atvPopConfirm.setOnClickListener(v -> {
            popWindow.dissmiss();
            // Reads the number and head fields again at confirm time, picking up what the user
            // typed since the popup opened.
            initPopBank(contentView);
            initQueryData();
        });
        // Assigned before the popup can be clicked, so the handlers above find it set when they
        // dismiss it. Its width follows the list's current width.
        popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(contentView)
                .size(mRecycler.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT)
                .setFocusable(true)
                .create()
                .showAsDropDown(atvFilter, 0, 0);
    }

    /**
     * Copies the two text fields into the filter fields at the moment of the call. Later typing
     * has no effect until this runs again.
     */
    private void initPopBank(View contentView) {
        AppCompatEditText aetInvoiceNo = contentView.findViewById(R.id.aet_invoice_no);
        AppCompatEditText aetInvoiceHead = contentView.findViewById(R.id.aet_invoice_head);
        invoiceNo = aetInvoiceNo.getText().toString();
        invoiceHead = aetInvoiceHead.getText().toString();
    }

    /**
     * Each of the three type tabs highlights itself, unhighlights the other two, and stores its
     * own fixed code as the type filter sent with the next query.
     */
    private void initPopType(View contentView) {
        AppCompatTextView atvCommon = contentView.findViewById(R.id.atv_common);
        AppCompatTextView atvEle = contentView.findViewById(R.id.atv_ele);
        AppCompatTextView atvUse = contentView.findViewById(R.id.atv_use);
        atvCommon.setOnClickListener(v -> {
            atvCommon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_gray));
            atvCommon.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
            atvEle.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvEle.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            atvUse.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvUse.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            invoiceType = "007";
        });
        atvEle.setOnClickListener(v -> {
            atvEle.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_gray));
            atvEle.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
            atvCommon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvCommon.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            atvUse.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvUse.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            invoiceType = "026";
        });
        atvUse.setOnClickListener(v -> {
            atvUse.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_gray));
            atvUse.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
            atvCommon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvCommon.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            atvEle.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvEle.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            invoiceType = "004";
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void initPopTime(View contentView) {
        AppCompatTextView atvMonth = contentView.findViewById(R.id.atv_pop_month);
        AppCompatTextView atvQuarter = contentView.findViewById(R.id.atv_pop_quarter);
        AppCompatTextView atvYear = contentView.findViewById(R.id.atv_pop_year);
        AppCompatTextView atvStart = contentView.findViewById(R.id.atv_pop_start);
        AppCompatTextView atvEnd = contentView.findViewById(R.id.atv_pop_end);
        LinearLayoutCompat llcStart = contentView.findViewById(R.id.llc_time_start);
        LinearLayoutCompat llcEnd = contentView.findViewById(R.id.llc_time_end);
        // Only clears the preset highlights. startTime keeps its earlier value unless a date is
        // actually picked, since cancelling the dialog never runs its callback.
        llcStart.setOnClickListener(v -> {
            atvMonth.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvMonth.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            atvQuarter.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvQuarter.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            atvYear.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvYear.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            initDateDialog(true, atvStart);
        });
        // Same as the start row, but the picked date goes to endTime.
        llcEnd.setOnClickListener(v -> {
            atvMonth.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvMonth.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            atvQuarter.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvQuarter.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            atvYear.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvYear.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            initDateDialog(false, atvEnd);
        });
        atvMonth.setOnClickListener(v -> {
            atvMonth.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_gray));
            atvMonth.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
            atvQuarter.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvQuarter.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            atvYear.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvYear.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            // The current month's range comes from DateUtils applied to now, and both ends are
            // formatted as yyyy-MM-dd to match the dates the picker produces.
            startTime = TimeUtils.date2String(DateUtils.getFirstDayOfMonth(TimeUtils.getNowDate()),
                    new SimpleDateFormat("yyyy-MM-dd"));
            endTime = TimeUtils.date2String(DateUtils.getLastDayOfMonth(TimeUtils.getNowDate()),
                    new SimpleDateFormat("yyyy-MM-dd"));

        });
        atvQuarter.setOnClickListener(v -> {
            atvQuarter.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_gray));
            atvQuarter.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
            atvMonth.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvMonth.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            atvYear.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvYear.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            // Same pattern as the month tab, using DateUtils' quarter results for the current
            // date.
            startTime = TimeUtils.date2String(DateUtils.getFirstDayOfQuarter(TimeUtils.getNowDate()),
                    new SimpleDateFormat("yyyy-MM-dd"));
            endTime = TimeUtils.date2String(DateUtils.getLastDayOfQuarter(TimeUtils.getNowDate()),
                    new SimpleDateFormat("yyyy-MM-dd"));
        });
        atvYear.setOnClickListener(v -> {
            atvYear.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_gray));
            atvYear.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
            atvQuarter.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvQuarter.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            atvMonth.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_inquire_coren));
            atvMonth.setTextColor(ContextCompat.getColor(mActivity, R.color.fontColor));
            // The first and last days are set in turn on one calendar. getActualMaximum gives 366
            // in a leap year and 365 otherwise, so endTime is the year's last day either way.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            startTime = TimeUtils.date2String(calendar.getTime(), new SimpleDateFormat("yyyy-MM-dd"));
            calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
            endTime = TimeUtils.date2String(calendar.getTime(), new SimpleDateFormat("yyyy-MM-dd"));
        });
    }

    /**
     * Opens a picker set to today. The chosen date is stored in startTime or endTime depending on
     * isStart, and is shown in the given label.
     */
    private void initDateDialog(boolean isStart, AppCompatTextView atvDate) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(mActivity, (view, selectedYear, monthOfYear, dayOfMonth) -> {
            // 此处得到选择的时间，month在0的基础上加1
            String date = selectedYear + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            // Parsing and reformatting pads the fields. Example: monthOfYear 2 and dayOfMonth 5
            // build "-3-5", which becomes "-03-05" in the stored value.
            String formatDate = new SimpleDateFormat("yyyy-MM-dd")
                    .format(TimeUtils.string2Date(date, new SimpleDateFormat("yyyy-MM-dd")));
            if (isStart) {
                startTime = formatDate;
            } else {
                endTime = formatDate;
            }
            // The label shows the unpadded string, while the field sent to the server holds the
            // padded one.
            atvDate.setText(date);
        }, year, month, day).show();
    }
}
