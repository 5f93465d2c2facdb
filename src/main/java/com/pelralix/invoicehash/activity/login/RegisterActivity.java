/*
 * Runs a company sign-up screen. It checks the form and copies it into a shared request map, posts
 * that map, then activates the company code the server returns and offers a move to payment.
 * Tapping the province field opens a drop-down list read from the local area database. Picking 广东省
 * reveals extra device fields, and the isVisible flag set there decides which keys
 * getRegisterValue adds or removes. The verification-code button starts a one-second Handler
 * countdown guarded by isAuthCode and time. Sign-up success leads to openApp, whose success leads
 * to initDialog, so the progress dialog stays open across both requests.
 */
package com.pelralix.invoicehash.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;
import com.pelralix.invoicehash.db.ProCityDisDao;
import com.pelralix.invoicehash.db.Province;
import com.pelralix.invoicehash.utils.MyToast;
import com.pelralix.invoicehash.utils.StringUtil;
import com.coorchice.library.SuperTextView;
import com.example.zhouwei.library.CustomPopWindow;
import com.syd.oden.circleprogressdialog.core.CircleProgressDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.title_back)
    RelativeLayout titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.title_add_name)
    TextView titleAddName;
    @BindView(R.id.title_add)
    RelativeLayout titleAdd;
    @BindView(R.id.companyEdit)
    EditText companyEdit;
    @BindView(R.id.phoneEdit)
    EditText phoneEdit;
    @BindView(R.id.authCodeEdit)
    EditText authCodeEdit;
    @BindView(R.id.passEdit)
    EditText passEdit;
    @BindView(R.id.headEdit)
    EditText headEdit;
    @BindView(R.id.headPhoneEdit)
    EditText headPhoneEdit;
    @BindView(R.id.loginTv)
    SuperTextView loginTv;
    @BindView(R.id.sendAuthCodeText)
    TextView sendAuthCodeText;
    @BindView(R.id.device_no)
    EditText deviceNo;
    private AppCompatTextView atvProvince;
    private AppCompatEditText aetDeviceNo;
    private AppCompatEditText aetProjectName;
    private AppCompatEditText aetCoreNo, aetDefaultName, aetDrawer, aetTaxpayer;//纳税人识别号
    private LinearLayoutCompat llcIsGg;
    private CustomPopWindow popWindow;
    CircleProgressDialog mDialog;
    /**
     * Request body reused across sign-up taps. getRegisterValue overwrites keys each time, so keys
     * added in only one branch must be removed explicitly in the other.
     */
    Map<String, String> mMap = new HashMap<String, String>();
    /**
     * Seconds left in the countdown. The value 60 means idle, and the click handler only starts a
     * countdown from that value.
     */
    int time = 60;
    /**
     * True while a countdown runs, which blocks repeated code requests until the handler resets
     * it.
     */
    boolean isAuthCode = false;
    @SuppressLint("HandlerLeak")
    Handler handlerText = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // Each message 1 shows the current count, decrements it and reposts itself a second
            // later. Starting at 60, the button shows 60秒 down to 1秒. On the next tick, about 61
            // seconds after the click, it shows 重新获取 and restores the idle state.
            if (msg.what == 1) {
                if (time > 0) {
                    sendAuthCodeText.setText(time + "秒");
                    time--;
                    handlerText.sendEmptyMessageDelayed(1, 1000);
                } else {
                    sendAuthCodeText.setText("重新获取");
                    time = 60;
                    isAuthCode = false;
                }

            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.register_activity;
    }

    /**
     * Province list loaded once in initData. The popup reads it, and item positions index into it.
     */
    private List<Province> areaList;
    /**
     * Both stay null until a province is picked, and getRegisterValue refuses to submit while the
     * name is empty.
     */
    private String selectedProvinceCode;
    private String selectedProvinceName;

    @Override
    public void initEventAndData() {
        // initOnView must run before initOnClick, because the province listener is attached to a
        // view that initOnView looks up.
        initOnView();
        initOnClick();
        initData();
        mDialog = new CircleProgressDialog(this);
        mDialog.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        mDialog.setText("注册中...");
    }

    private void initData() {
        ProCityDisDao proCityDisDao = new ProCityDisDao(this);
        areaList = proCityDisDao.getPro();
    }

    private void initOnView() {
        titleName.setText("注册");
        aetTaxpayer = findViewById(R.id.aet_taxpayer);
        llcIsGg = findViewById(R.id.llc_is_gg);
        aetDeviceNo = findViewById(R.id.aet_device_no);
        aetProjectName = findViewById(R.id.aet_project_name);
        aetCoreNo = findViewById(R.id.aet_core_no);
        aetDefaultName = findViewById(R.id.atv_default_name);
        aetDrawer = findViewById(R.id.aet_drawer);
        atvProvince = findViewById(R.id.atv_province);

    }

    private void initOnClick() {
        titleBack.setOnClickListener(view -> finish());

        // A tap during a countdown does nothing. Otherwise the phone must be non-empty and match a
        // mobile pattern before a code is requested.
        sendAuthCodeText.setOnClickListener(view -> {
            if (isAuthCode) {
                return;
            }
            if (StringUtil.isEmpty(phoneEdit.getText().toString().trim())) {
                MyToast.showNomalLong("请先填写手机号码");
                return;
            }
            if (!RegexUtils.isMobileExact(phoneEdit.getText().toString())) {
                MyToast.showNomalLong("请填写正确的手机号码");
                return;
            }
            // Starts the countdown only from the idle value. The request itself is sent right
            // away, without waiting for the first tick.
            if (time == 60) {
                isAuthCode = true;
                handlerText.sendEmptyMessageDelayed(1, 1000);
            }
            sendAuthCode();
        });
        loginTv.setOnClickListener(view -> {
            // getRegisterValue both checks the form and fills mMap. On a missing field it has
            // already shown a toast, so nothing is sent.
            if (getRegisterValue()) {
                mDialog.showDialog();
                RxHttpUtils.createApi(Api.class).singUp(mMap)
                        .compose(Transformer.switchSchedulers())
                        .subscribe(new CommonObserver<String>() {
                            @Override
                            protected void onError(String errorMsg) {
                                Log.e("TAG", errorMsg);
                                mDialog.dismiss();
                            }

                            @Override
                            protected void onSuccess(String s) {
                                JSONObject mJsonObject = JSON.parseObject(s);
                                // Code 0 means sign-up succeeded. The message field then carries
                                // the company code passed to openApp, and the progress dialog is
                                // left open for that second call. Any other code closes the dialog
                                // and shows the server message.
                                if (mJsonObject.getInteger("code") == 0 ) {
                                    String message = mJsonObject.getString("message");
                                    openApp(message);
                                } else {
                                    mDialog.dismiss();
                                    ToastUtils.showShort(mJsonObject.getString("message"));
                                }
                            }
                        });
            }
        });
        atvProvince.setOnClickListener(v -> initPop());

    }

    private void initPop() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_recycler, null);
        handleRecyclerView(contentView, areaList);
        // The popup matches the province field's width and opens 20 pixels below it. The built
        // window is kept so an item click can dismiss it.
        popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(atvProvince.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)//是否获取焦点
                .create()
                .showAsDropDown(atvProvince, 0, 20);
    }

    private void handleRecyclerView(View contentView, List<Province> areaList) {
        // With an empty province list the recycler gets no adapter, so the popup opens with no
        // rows.
        if (areaList.size() > 0) {
            RecyclerView recycler = contentView.findViewById(R.id.pop_recycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layoutManager);
            PopAdapter adapter = new PopAdapter(areaList);
            recycler.setAdapter(adapter);
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                // The position indexes the same list given to the adapter, so the code and the
                // name stay paired.
                selectedProvinceCode = areaList.get(position).getProvince_code();
                selectedProvinceName = areaList.get(position).getName();
                atvProvince.setText(selectedProvinceName);
                //是否是广东
                if ("广东省".equals(selectedProvinceName)) {
                    llcIsGg.setVisibility(View.VISIBLE);
                    // isVisible mirrors the extra section's visibility, and getRegisterValue
                    // checks this flag rather than the view.
                    isVisible = true;
                } else {
                    llcIsGg.setVisibility(View.GONE);
                    isVisible = false;
                }
                popWindow.dissmiss();
            });
        }
    }

    /*激活*/
    final void openApp(String companyCode) {
        // This local map shadows the mMap field, so the activation request carries only
        // companyCode and leaves the sign-up map untouched.
        Map<String, String> mMap = new HashMap<>();
        mMap.put("companyCode", companyCode);
        RxHttpUtils.createApi(Api.class).openApp(mMap)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {

                    @Override
                    protected void onError(String errorMsg) {
                        mDialog.dismiss();
                        ToastUtils.showShort(errorMsg);
                    }

                    @Override
                    protected void onSuccess(String s) {
                        // The progress dialog opened on sign-up is closed here on every activation
                        // outcome.
                        mDialog.dismiss();
                        JSONObject mJsonObject = JSON.parseObject(s);
                        // Activation checks a boolean status field rather than the numeric code
                        // that sign-up uses.
                        if (mJsonObject.getBoolean("status")) {
                            initDialog();
                        } else {
                            ToastUtils.showShort(mJsonObject.getString("message"));
                        }
                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }
                });
    }

    private void initDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("您已成功注册，点击确定按钮前往购买页面，点击取消退出");
        // Cancel only closes the dialog. The activity stays open and no flag is stored.
        dialog.setNegativeButton("取消", (dialog12, which) -> dialog12.dismiss());
        dialog.setPositiveButton("确定", (dialog1, which) -> {
            // Confirm opens payment, records Register as true in the default shared preferences,
            // then closes this screen.
            PaymentActivity.start(this);
            SPUtils.getInstance().put("Register", true);
            finish();

        });
        dialog.show();
    }

    private void sendAuthCode() {
        RxHttpUtils.createApi(Api.class).sendAuthCode(
                phoneEdit.getText().toString().trim())
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showShort(errorMsg);
                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }

                    @Override
                    protected void onSuccess(String s) {
                        JSONObject mJsonObject = JSON.parseObject(s);
                        // Only a response with code 1 shows its message. Other codes are silent,
                        // and the countdown keeps running either way.
                        if (mJsonObject.getInteger("code") == 1) {
                            ToastUtils.showShort(mJsonObject.getString("message"));
                        }
                    }
                });
    }
    /**
     * Set by the province picker, and true only when 广东省 was the last choice.
     */
    private boolean isVisible = false;

    /***
     * 注册
     */
    public boolean getRegisterValue() {
        //公司名称
        if (StringUtil.isEmpty(companyEdit.getText().toString().trim())) {
            // Each check shows one toast and returns at the first failure. Fields checked earlier
            // may already be written into mMap, which has no effect because the request is not
            // sent.
            MyToast.showNomalLong("请填写企业名称");
            return false;
        } else {
            mMap.put("companyName", companyEdit.getText().toString().trim());
        }
        //纳税人识别号
        if (StringUtil.isEmpty(aetTaxpayer.getText().toString().trim())) {
            MyToast.showNomalLong("请填写纳税人识别号");
            return false;
        } else {
            mMap.put("nsrsbh", aetTaxpayer.getText().toString().trim());
        }
        if (StringUtils.isEmpty(selectedProvinceName)) {
            ToastUtils.showShort("请选择省份信息");
            return false;
        }
        // The province name and code both come from the last picker selection.
        mMap.put("province", selectedProvinceName);
        mMap.put("provinceno", selectedProvinceCode);
        if (isVisible) {//广东省
            if (StringUtil.isEmpty(aetDeviceNo.getText().toString().trim())) {
                MyToast.showNomalLong("请填写设备编号");
                return false;
            } else {
                mMap.put("sbbh", aetDeviceNo.getText().toString().trim());
            }
            if (StringUtil.isEmpty(aetProjectName.getText().toString().trim())) {
                MyToast.showNomalLong("请填写项目名称");
                return false;
            } else {
                mMap.put("xmmc", aetProjectName.getText().toString().trim());
            }
            if (StringUtil.isEmpty(aetCoreNo.getText().toString().trim())) {
                MyToast.showNomalLong("请填写核心板编号");
                return false;
            } else {
                mMap.put("hxbbh", aetCoreNo.getText().toString().trim());
            }
            if (StringUtil.isEmpty(aetDefaultName.getText().toString().trim())) {
                MyToast.showNomalLong("请填写默认商品名称");
                return false;
            } else {
                mMap.put("defaultGoods", aetDefaultName.getText().toString().trim());
            }
            if (StringUtil.isEmpty(aetDrawer.getText().toString().trim())) {
                MyToast.showNomalLong("请填写开票人");
                return false;
            } else {
                mMap.put("kpr", aetDrawer.getText().toString().trim());
            }
            mMap.put("ifgd", "1");
        } else {//其他地区
            // Clears Guangdong-only keys left from an earlier attempt made with that province
            // selected, since mMap is reused between taps.
            mMap.keySet().removeAll(Arrays.asList("sbbh", "xmmc", "hxbbh", "defaultGoods", "kpr"));
            mMap.put("ifgd", "0");
        }
        //验证码
        if (StringUtil.isEmpty(authCodeEdit.getText().toString().trim())) {
            MyToast.showNomalLong("请填写验证码");
            return false;
        } else {
            mMap.put("authCode", authCodeEdit.getText().toString().trim());
        }
        if (!RegexUtils.isMobileExact(phoneEdit.getText().toString())) {
            MyToast.showNomalLong("请填写正确的手机号码");
            return false;
        } else {
            mMap.put("phone", phoneEdit.getText().toString().trim());
        }
        //密码
        if (StringUtil.isEmpty(passEdit.getText().toString().trim())) {
            MyToast.showNomalLong("请填写密码");
            return false;
        } else {
            mMap.put("password", passEdit.getText().toString().trim());
        }
        // Two keys close the map: a fixed loginStr value, and jsbh from the device_no field, which
        // is sent even when empty because it is not checked.
        mMap.put("loginStr", "haxi");
        mMap.put("jsbh", deviceNo.getText().toString().trim());
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the handler cannot update sendAuthCodeText after the
        // activity is gone.
        handlerText.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
