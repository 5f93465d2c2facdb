package com.pelralix.invoicehash.activity.login;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Turns the back end's wx-pay answer into a WeChat pay request. WeChat answers through
 * wxapi.WXPayEntryActivity.
 */
public class PaymentHelper {

    public static void startWeChatPay(Activity activity, String answer) {
        JSONObject data = JSON.parseObject(answer).getJSONObject("data");
        PayReq req = new PayReq();
        req.appId = WxPayConfig.APP_ID;
        req.partnerId = data.getString("partnerid");
        req.prepayId = data.getString("prepayid");
        req.packageValue = data.getString("package");
        req.nonceStr = data.getString("noncestr");
        req.timeStamp = data.getString("timestamp");
        req.sign = data.getString("sign");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WxPayConfig.APP_ID);
        api.registerApp(WxPayConfig.APP_ID);
        // sendReq is refused where WeChat is not installed, and then nothing is paid.
        if (!api.sendReq(req)) {
            ToastUtils.showShort("无法打开微信支付");
        }
    }
}
