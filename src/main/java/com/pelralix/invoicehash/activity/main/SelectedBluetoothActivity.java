/*
 * Lets the user pick a printer model and sets up the PrintService SDK that ScanPrinterActivity
 * depends on. initData fills a fixed two-row list; tapping a row saves that row's manufacturer
 * name under "manufacturer" and opens ScanPrinterActivity. On each resume initPrint initializes
 * the SDK with two handlers, or, if the SDK is already open, maps its state onto the "isSetting"
 * preference. scanHandler forwards each device reported with what == 1 to whatever callback is
 * registered under TAG_SCAN_PRINTER, which is how ScanPrinterActivity receives scan results.
 */
package com.pelralix.invoicehash.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.activity.invoice.Devices;
import com.pelralix.invoicehash.base.BaseActivity;
import com.pelralix.invoicehash.callback.CallbackManager;
import com.pelralix.invoicehash.callback.CallbackType;
import com.pelralix.invoicehash.callback.IGlobalCallback;
import com.pelralix.invoicehash.utils.BaseDecoration;
import com.smartdevice.sdk.printer.Device;
import com.smartdevice.sdk.printer.PrintService;

import java.util.ArrayList;
import java.util.List;

public class SelectedBluetoothActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private BluetoothAdapter mAdapter;
    @SuppressLint("HandlerLeak")
    private Handler stateHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 搜索蓝牙设备handler
     */
    @SuppressLint("HandlerLeak")
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1: 发现设备
            if (msg.what == 1) {
                // For message code 1 the payload in msg.obj is cast to Device before it is handed
                // on.
                Device device = (Device) msg.obj;
                //执行扫描设备回调
                IGlobalCallback callback = CallbackManager.getInstance()
                        .getCallback(CallbackType.TAG_SCAN_PRINTER);
                // When no scan screen has registered a callback, the found device is dropped.
                if (callback != null) {
                    callback.executeCallback(device);
                }
            }
        }
    };

    public static void start(Activity context){
        context.startActivity(new Intent(context, SelectedBluetoothActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selected_bluetooth;
    }

    @Override
    public void initEventAndData() {
        // initView must run first because initData uses mRecyclerView, and initListener must
        // follow initData because it attaches to mAdapter created there.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume re-syncs "isSetting" with the SDK state after returning
        // from ScanPrinterActivity.
        initPrint();
    }

    @SuppressLint("SetTextI18n")
    private void initPrint(){
        if (PrintService.pl() != null) {
            if (!PrintService.pl().IsOpen()) {
                PrintService.PrinterInit(0, this, stateHandler, scanHandler);
            } else {   //打开成功后恢复打开状态
                // Only state 3 sets "isSetting" to true; states 4 and 5 and any other state all
                // set it to false.
                if (PrintService.pl().getState() == 3) {
                    // 已连接
                    ToastUtils.showLong("蓝牙设备已连接");
                    SPUtils.getInstance().put("isSetting",true);
                }else if (PrintService.pl().getState() == 4
                        || PrintService.pl().getState() == 5){
                    SPUtils.getInstance().put("isSetting",false);
                    // 连接状态
                }else {
                    SPUtils.getInstance().put("isSetting",false);
                    // 断开
                }
            }
        }else {
            // 初始化
            PrintService.PrinterInit(0, this, stateHandler,scanHandler);
        }
    }

    private void initData() {
        List<BluetoothDeviceBean> deviceBeans = new ArrayList<>();
        // Rows carry the enum names so ScanPrinterActivity can compare the saved manufacturer
        // against Devices.name().
        deviceBeans.add(new BluetoothDeviceBean(R.mipmap.icon_zkc,Devices.智谷电.name(),"型号: ZKC"));
        deviceBeans.add(new BluetoothDeviceBean(R.mipmap.icon_xprinter,Devices.芯烨热敏票据打印机.name(),"型号: XP-58Ⅱ"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BluetoothAdapter(deviceBeans);
        mRecyclerView.setAdapter(mAdapter);

    }

    private void initView() {
        TextView titleName = findViewById(R.id.title_name);
        titleName.setText("蓝牙小票打印机");
        mRecyclerView = findViewById(R.id.rv_bluetooth);

        mRecyclerView.addItemDecoration(BaseDecoration.create(ContextCompat.getColor(this,R.color.colorLine),1));
    }

    private void initListener() {
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            BluetoothDeviceBean deviceBean = (BluetoothDeviceBean) adapter.getData().get(position);
            String manufacturerName = deviceBean.getManufacturerName();
            // Saved before the scan screen starts, because that screen reads it when a connect is
            // confirmed.
            SPUtils.getInstance().put("manufacturer",manufacturerName);
            ScanPrinterActivity.start(this);
        });
    }
}
