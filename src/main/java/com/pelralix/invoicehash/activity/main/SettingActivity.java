/*
 * Settings screen that shows and edits values kept in SPUtils preferences. initView fills fixed
 * labels and the invoice valid-day count from "validDay", showing 3 when it is unset; initClick
 * wires the rows to an upgrade check, printer-model selection, the support screen and a dialog
 * that saves a new day count. onResume calls initListener each time, so the Bluetooth label and
 * checkbox reflect the "bluetooth" and "isSetting" preferences written by the printer screens. The
 * checkbox is checked when "isSetting" is false, and clicking it writes the opposite value back.
 */
package com.pelralix.invoicehash.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.widget.CheckBox;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;
import com.tencent.bugly.beta.Beta;

import java.util.Objects;

public class SettingActivity extends BaseActivity {
    private AppCompatTextView atvBluetooth;

    private CheckBox checkBox;

    private AppCompatTextView atvSettingDate;

    public static void start(Activity context) {
        context.startActivity(new Intent(context,SettingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initEventAndData() {
        initView();

        initClick();
    }

    @SuppressLint("SetTextI18n")
    private void initClick(){
        findViewById(R.id.aiv_back).setOnClickListener(v -> finish());
        // The version row asks Bugly's Beta module to check for an app upgrade.
        findViewById(R.id.rl_version).setOnClickListener(v -> Beta.checkUpgrade());
        findViewById(R.id.rl_bluetooth).setOnClickListener(v -> SelectedBluetoothActivity.start(this));
        findViewById(R.id.rl_service).setOnClickListener(v -> startActivity(new Intent(this, ServiceActivity.class)));
        findViewById(R.id.rl_date).setOnClickListener(v -> {
            final AppCompatEditText editText = new AppCompatEditText(this);
            AlertDialog.Builder inputDialog =
                    new AlertDialog.Builder(this);
            // 默认是个文本，设置显示成数字
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The hint shows the saved count, or 3 when none is saved, matching the default label
            // in initView.
            String validDay = SPUtils.getInstance().getString("validDay");
            if(StringUtils.isEmpty(validDay)){
                editText.setHint("3天");
            }else {
                editText.setHint(validDay + "天");
            }
            inputDialog.setTitle("设置有效天数").setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                    .setNegativeButton("取消", null);
            inputDialog.setPositiveButton("保存",
                    (dialog, which) -> {
                        // Input is trimmed; an empty value shows a toast and returns without
                        // saving. The count is stored as a string, so entering 7 saves "7" and
                        // shows "发票有效天数: 7天".
                        String s = Objects.requireNonNull(editText.getText()).toString().trim();
                        if(StringUtils.isEmpty(s)){
                            ToastUtils.showShort("输入正确的天数");
                            return;
                        }
                        SPUtils.getInstance().put("validDay",s);
                        atvSettingDate.setText("发票有效天数: " + s + "天");
                    }).show();
        });
    }


    @Override
    @SuppressLint("SetTextI18n")
    protected void onResume() {
        super.onResume();
        // initListener runs on every resume so the label picks up a name saved while the printer
        // screens were open; it also re-attaches the click listeners each time.
        initListener();
    }

    @SuppressLint("SetTextI18n")
    private void initView(){
        AppCompatTextView atvTitle = findViewById(R.id.atv_title);
        atvTitle.setText("设置");

        //蓝牙
        atvBluetooth = findViewById(R.id.atv_setting_bluetooth);

        //版本更新
        AppCompatTextView atvSettingVersion = findViewById(R.id.atv_setting_version);
        atvSettingVersion.setText("版本更新(" + AppUtils.getAppVersionName() + ")");
        atvSettingDate = findViewById(R.id.atv_setting_date);
        String validDay = SPUtils.getInstance().getString("validDay");
        if(StringUtils.isEmpty(validDay)){
            atvSettingDate.setText( "发票有效天数: 3天");
        }else {
            atvSettingDate.setText( "发票有效天数: " + validDay + "天");
        }

        checkBox = findViewById(R.id.cb_selected_printer);
    }

    @SuppressLint("SetTextI18n")
    private void initListener() {
        // The name is read once per resume, and the checkbox listener below uses this copy.
        String bluetooth = SPUtils.getInstance().getString("bluetooth");
        boolean isSetting = SPUtils.getInstance().getBoolean("isSetting");
        if (StringUtils.isEmpty(bluetooth)){
            atvBluetooth.setText("选择蓝牙连接");
        }else {
            atvBluetooth.setText("已连接: " + bluetooth);
        }

        // The checkbox is inverted: checked means "isSetting" is false. For example, after a
        // successful connect stores true, the box shows unchecked.
        if (!isSetting){
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }
        checkBox.setOnClickListener(v -> {
            // A CheckBox toggles before its click listener runs, so isChecked is the new state:
            // checking stores false and shows the prompt, and unchecking stores true and shows the
            // saved name again.
            if(checkBox.isChecked()) {
                atvBluetooth.setText("选择蓝牙连接");
                SPUtils.getInstance().put("isSetting",false);
            }else {
                if (StringUtils.isEmpty(bluetooth)){
                    atvBluetooth.setText("选择蓝牙连接");
                }else {
                    atvBluetooth.setText("已连接: " + bluetooth);
                }
                SPUtils.getInstance().put("isSetting",true);
            }
        });

        // Opens DrawerSettingActivity from this screen.
        findViewById(R.id.rl_drawer).setOnClickListener(v -> DrawerSettingActivity.start(this));
    }
}
