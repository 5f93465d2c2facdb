/*
 * Declares the server endpoints as a Retrofit interface, and the invoice list screen gets an
 * implementation through RxHttpUtils.createApi(Api.class). Each method returns an RxJava
 * Observable of the raw response body as a String, so callers parse the JSON themselves, as that
 * screen does with fastjson. The request runs when a caller subscribes. Arguments marked @Body are
 * sent as the request body, and @Query arguments are added to the URL, with the path relative to
 * the base URL the Retrofit instance was built with.
 */
package com.pelralix.invoicehash;

import com.pelralix.invoicehash.bean.InvoiceBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    //后台注册接口
    @POST("app/invoice/register")
    Observable<String> singUp(@Body Map<String, String> map);

    //发送验证码
    @POST("app/invoice/authcode")
    Observable<String> sendAuthCode(@Body String number);

    //查询业务员固定二维码信息
    @GET("billInvoiceSelf/selectBase")
    Observable<String> getDeployInfo(@Query("companyCode") String companyCode);

    //设备发票发行张数
    @GET("invoice/getGPXX")
    Observable<String> getInvoiceNum();


    //修改发票信息
    @POST("billInvoiceSelf/saveBaseKaiPiaoRen")
    Observable<String> saveDrawerInfo(@Body Map<String, Object> body);

    //账号激活接口
    @POST("login")
    Observable<String> singIn(@Body Map body);

    //登记登录日志到后台
    @POST("app/invoice/loginlog")
    Observable<String> loginLog(@Body InvoiceBean body);

    //首页任务列表
    @POST("index/info")
    Observable<String> getIndexInfo();

    //获取业务员商品
    @GET("billInvoiceSelf/goodsList")
    Observable<String> getGoodsList(@Query("companyCode") String companyCode);

    //生成业务员动态码
    @POST("billInvoiceSelf/savetTBillInvoiceSelf")
    Observable<String> getQrCode(@Body Map body);

    //保存业务员商品结果二维码
    @POST("billInvoiceSelf/savetTBillInvoiceSelfGoods")
    Observable<String> getGoodsListQrCode(@Body Map<String, Object> body);

    /**
     * The type argument is sent as a query parameter, and the result comes back as unparsed text
     * like every other method here.
     */
    @GET("invoice/getGoodsInfo")
    Observable<String> getGoodsInfo(@Query("type") String type);

    //APP获取发票列表
    @POST("api/invoice/alreadyInvoicedList")
    Observable<String> getInvoiceList(@Body Map map);

    //获取发票设备标识
    @GET("invoice/getSbState")
    Observable<String> getDeviceState();

    //开票
    @POST("api/invoice/fpyinsert")
    Observable<String> openApp(@Body Map invoice);

    /**
     * Unlike getGoodsList, which puts companyCode in the query, this sends companyCode as the
     * entire POST body.
     */
    @POST("app/invoice/getgoodslist")
    Observable<String> getDefaultGoods(@Body String companyCode);
    
    //小程序码
    @GET("mini/app/mode")
    Observable<String> appMode(@Query("appCode") String appCode);
    
    //App下单接口
    @POST("recommend/mini/add")
    Observable<String> appAddOrder(@Body Map<String, Object> body);

    //小程序微信支付
    @GET("wx-pay")
    Observable<String> getPaymentInfo(@Query("orderCode") String orderCode,
                                           @Query("platformCode") String platformCode,
                                           @Query("totalMoney") String totalMoney,
                                           @Query("appId") String appId);

    //小程序优惠码验证
    @GET("recommend/findYHM")
    Observable<String> getPromotionCode(@Query("appCode") String appCode,
                                               @Query("discounts") String discounts);

}
