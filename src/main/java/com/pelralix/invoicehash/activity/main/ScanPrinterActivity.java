/*
 * Lists Bluetooth printers found by the PrintService SDK and lets the user connect to one or
 * disconnect from it. initScan opens the service if needed, starts a scan and fills adapterList
 * from the devices the SDK already knows. Devices reported later arrive through the callback that
 * initCallback registers under TAG_SCAN_PRINTER, which appends rows and refreshes the adapter. A
 * row is marked connected when its name equals the saved "bluetooth" preference. Tapping a row
 * either disconnects and clears that preference, or connects with the SDK chosen by the saved
 * "manufacturer" preference and then closes the screen; onDestroy unregisters the callback.
 */
package com.pelralix.invoicehash.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.activity.invoice.Devices;
import com.pelralix.invoicehash.base.BaseActivity;
import com.pelralix.invoicehash.callback.CallbackManager;
import com.pelralix.invoicehash.callback.CallbackType;
import com.pelralix.invoicehash.callback.IGlobalCallback;
import com.smartdevice.sdk.printer.Device;
import com.smartdevice.sdk.printer.PrintService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.posprinter.posprinterface.UiExecute;

public class ScanPrinterActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener{

    /**
     * Replaced in initScan by the list that getDeviceList returns, so this initial empty list only
     * matters until then.
     */
    private List<Device> deviceList = new ArrayList<>();
    /**
     * Backing list of scanAdapter, so initScan and the scan callback add to this same list instead
     * of assigning a new one, or the adapter would not see the rows.
     */
    private List<DeviceBean> adapterList = new ArrayList<>();

    private ScanAdapter scanAdapter = null;

    public static void start(Activity context) {
        context.startActivity(new Intent(context, ScanPrinterActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_printer;
    }

    @Override
    public void initEventAndData() {
        initView();
        //初始化扫描设备
        initScan();
        //初始化回调
        initCallback();
    }

    private void initView() {
        findViewById(R.id.aiv_back).setOnClickListener(v -> finish());
        AppCompatTextView atvTitle = findViewById(R.id.atv_title);
        atvTitle.setText("扫描蓝牙打印机");

        RecyclerView rvScan = findViewById(R.id.rv_scan);
        rvScan.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built on adapterList, so a click position can be used directly as an
        // index into that list.
        scanAdapter = new ScanAdapter(adapterList);
        rvScan.setAdapter(scanAdapter);
        scanAdapter.setOnItemClickListener(this);
    }

    private void initScan() {
        deviceList.clear();
        adapterList.clear();
        // The service is opened only when it is not open yet, so a service already opened by the
        // printer-model screen is reused.
        if (!PrintService.pl().IsOpen()){
            PrintService.pl().open(this);
        }
        PrintService.pl().scan();
        deviceList = PrintService.pl().getDeviceList();
        boolean isConnect;

        // Name of the printer saved after the last successful connect. For example, with
        // "Printer-A" saved, a device named "Printer-A" gets isConnect true and every other device
        // gets false.
        String deviceName = SPUtils.getInstance().getString("bluetooth");
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (!StringUtils.isEmpty(deviceName)){
                isConnect = device.deviceName.equals(deviceName);
            }else {
                isConnect = false;
            }
            adapterList.add(new DeviceBean(device.deviceName,device.deviceAddress,isConnect));
        }
    }

    private void initCallback(){
        CallbackManager
                .getInstance()
                .addCallback(CallbackType.TAG_SCAN_PRINTER, (IGlobalCallback<Device>) args -> {
                    // Scan results with an empty device name are dropped, so unnamed devices never
                    // become rows.
                    if (!StringUtils.isEmpty(args.deviceName)){
                        boolean isConnect;
                        String deviceName = SPUtils.getInstance().getString("bluetooth");
                        if (!StringUtils.isEmpty(deviceName)){
                            isConnect = args.deviceName.equals(deviceName);
                        }else {
                            isConnect = false;
                        }

                        adapterList.add(new DeviceBean(args.deviceName,args.deviceAddress,isConnect));
                        // The whole list is redrawn because a row was appended rather than
                        // changed.
                        scanAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later scan results from reaching this destroyed activity and its
        // adapter.
        CallbackManager.getInstance().removeCallback(CallbackType.TAG_SCAN_PRINTER);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
        final DeviceBean deviceBean = adapterList.get(position);
        if (deviceBean.isConnect()){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("您要断开此蓝牙设备吗？").setMessage(deviceBean.getDeviceName())
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Disconnect path: the row flag and the saved name are cleared before the
                        // SDK connection is dropped, then only this row is redrawn.
                        deviceBean.setConnect(false);
                        SPUtils.getInstance().remove("bluetooth");
                        //断开蓝牙
                        PrintService.pl().disconnect();
                        adapter.notifyItemChanged(position);
                    })
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .show();

        }else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("您确认要连接此蓝牙设备吗？");
            alertDialog.setMessage(deviceBean.getDeviceName());
            alertDialog.setPositiveButton("确定", (dialog, which) -> {
                // The manufacturer is saved by SelectedBluetoothActivity before this screen opens;
                // a value matching neither enum name makes the dialog close with no connect
                // attempt.
                String manufacturer = SPUtils.getInstance().getString("manufacturer");
                if (manufacturer.equals(Devices.智谷电.name())){
                    connectZkc(deviceBean);
                }else if (manufacturer.equals(Devices.芯烨热敏票据打印机.name())){
                    connectXp(deviceBean);
                }
                dialog.dismiss();
            });
            alertDialog.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        }
    }

    /**
     * Connects through the binder held by MainActivity; the result comes back later through
     * exeCallback rather than as a return value.
     */
    private void connectXp(DeviceBean deviceBean){
        UiExecute exeCallback = new UiExecute() {
            @Override
            public void onsucess() {
                ToastUtils.showShort("蓝牙设备已连接");
                // On success "isSetting" becomes true and the device name is saved, which
                // SettingActivity reads back to show the connection.
                SPUtils.getInstance().put("isSetting",true);
                SPUtils.getInstance().put("bluetooth",deviceBean.getDeviceName());
                finish();
            }

            @Override
            public void onfailed() {
                // On failure only "isSetting" is reset; the saved "bluetooth" name is left as it
                // was.
                SPUtils.getInstance().put("isSetting",false);
                ToastUtils.showShort("连接失败，请检查是选择正确设备");
            }
        };
        MainActivity.binder.connectBtPort(deviceBean.getDeviceAddress(), exeCallback);
    }

    private void connectZkc(DeviceBean deviceBean){
        // connect reports success directly; on success the task below does nothing in the
        // background, so it only acts as a 2-second timer after which the name is saved, the scan
        // is stopped and the screen closes.
        boolean result = PrintService.pl().connect(deviceBean.getDeviceAddress());
        if (result){
            //启动一个延时执行的任务
            ThreadUtils.executeBySingleWithDelay(new ThreadUtils.SimpleTask<Object>() {
                @Override
                public Object doInBackground() {
                    return null;
                }
                @Override
                public void onSuccess(Object result) {
                    SPUtils.getInstance().put("bluetooth",deviceBean.getDeviceName());
                    //停止扫描蓝牙
                    PrintService.pl().stopScan();
                    finish();
                }
            },2, TimeUnit.SECONDS);
        }else {
            ToastUtils.showShort("连接失败，请检查是选择正确设备");
        }
    }
}
