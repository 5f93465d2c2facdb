/*
 * Receives the payment result sent to this activity. onCreate hands the launching intent to the
 * SDK handler, which reports back through onResp, and every result code ends by finishing the
 * activity.
 */
package com.pelralix.invoicehash.wxapi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.activity.login.PaymentSuccessActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this,"WXID").handleIntent(getIntent(),this);
    }

    /**
     * Incoming requests are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only 0 leads to the success screen. -4 closes without a toast, while -2 and every
        // unlisted code show a message before closing.
        switch (baseResp.errCode) {
            case 0:
                PaymentSuccessActivity.start(this);
                finish();
                break;
            case -2:
                ToastUtils.showShort("支付已取消");
                finish();
                break;
            case -4:
                finish();
                break;
            default:
                ToastUtils.showShort("支付失败");
                finish();
                break;
        }
    }
}
