/*
 * Signs a user in with phone and password and, when the answer's status is true, writes
 * companyCode, companyName, userId and phone into SPUtils' default preferences for later screens.
 * It then fires a login log and replaces itself with MainActivity. The register and provider links
 * only open other screens. The log call is asynchronous and its answer is discarded, so opening
 * the home screen does not wait for it.
 */
package com.pelralix.invoicehash.activity.login;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.coorchice.library.SuperTextView;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.base.BaseActivity;
import com.pelralix.invoicehash.bean.InvoiceBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in screen, the launcher. It stores what the other screens read from SPUtils.
 */
public class LoginActivity extends BaseActivity {
    @BindView(R.id.accountEdit)
    EditText accountEdit;
    @BindView(R.id.passWordEdit)
    EditText passWordEdit;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.loginTv)
    SuperTextView loginTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initEventAndData() {
        tvRegister.setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
        findViewById(R.id.tv_provider).setOnClickListener(v -> WebDetailActivity.start(this));
        loginTv.setOnClickListener(v -> signIn());
    }

    private void signIn() {
        // Both fields are trimmed, so input made only of spaces counts as empty and surrounding
        // spaces are never sent.
        String account = accountEdit.getText().toString().trim();
        String password = passWordEdit.getText().toString().trim();
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            ToastUtils.showShort("请输入账号和密码");
            return;
        }
        // The account field is sent under the key phone.
        Map<String, String> map = new HashMap<>();
        map.put("phone", account);
        map.put("password", password);
        RxHttpUtils.createApi(Api.class)
                .singIn(map)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onSuccess(String s) {
                        JSONObject jsonObject = JSON.parseObject(s);
                        // On a false status nothing is stored: the server's message is shown and
                        // the user stays on this screen.
                        if (jsonObject.getBoolean("status")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // These keys are written before MainActivity is started, so the home
                            // screen can read them as soon as it opens.
                            SPUtils.getInstance().put("companyCode", data.getString("companyCode"));
                            SPUtils.getInstance().put("companyName", data.getString("companyName"));
                            SPUtils.getInstance().put("userId", data.getString("userId"));
                            SPUtils.getInstance().put("phone", data.getString("phone"));
                            // Built from the same answer fields, not read back from the
                            // preferences just written.
                            loginLog(new InvoiceBean(data.getString("companyCode"), data.getString("phone")));
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // finish removes the sign-in screen from the back stack, so Back from
                            // the home screen does not return here.
                            finish();
                        } else {
                            ToastUtils.showShort(jsonObject.getString("message"));
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    private void loginLog(InvoiceBean bean) {
        RxHttpUtils.createApi(Api.class)
                .loginLog(bean)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onSuccess(String s) {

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
}
