/*
 * Sets up process-wide services when the app starts: it stores the application context in a static
 * field and builds the shared HTTP client with the headers map, cookie store, token interceptor
 * and 60-second timeouts. It then initializes crash and upgrade reporting, Blankj utilities and
 * logging. `initOnView` has to run first because `initOnHttp` and `initOnBugly` both read
 * `mApplicationContext`.
 */
package com.pelralix.invoicehash.application;

import android.app.Application;
import android.content.Context;

import com.allen.library.RxHttpUtils;
import com.allen.library.config.OkHttpConfig;
import com.allen.library.cookie.store.SPCookieStore;
import com.blankj.utilcode.util.Utils;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.utils.TokenTimeInterceptor;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    public static Context mApplicationContext;
    // 请求头
    public static HashMap<String, Object> headers;


    static {
        // Created in the static initializer, so the map exists before `onCreate` hands this same
        // instance to the client configuration.
        headers = new HashMap<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters: the context field must be set before the HTTP and Bugly setup that read
        // it.
        initOnView();
        initOnHttp();
        initOnBugly();
        Utils.init(this);
        initOnLogger();
    }

    private void initOnLogger() {
        Logger.addLogAdapter(new AndroidLogAdapter());
    }


    private void initOnBugly() {
        // Restricts upgrade prompts to `MainActivity`.
        Beta.canShowUpgradeActs.add(MainActivity.class);
        Beta.canNotifyUserRestart = true;

        Bugly.init(mApplicationContext, "BUGLY_APP_ID", false);
    }


    private void initOnView() {
        mApplicationContext = this;
    }


    private void initOnHttp() {
        OkHttpClient okHttpClient = new OkHttpConfig.Builder(mApplicationContext)
                .setHeaders(headers)
                .setCookieType(new SPCookieStore(mApplicationContext))
                .setCache(false)
                .setAddInterceptor(new TokenTimeInterceptor())
                .setReadTimeout(60)
                .setWriteTimeout(60)
                .setConnectTimeout(60)
                .setDebug(true)
                .build();

        // The base URL comes from the "invoicehash.baseUrl" system property and uses the built-in
        // default when that property is unset.
        RxHttpUtils.getInstance().init(this).config()
                .setBaseUrl(System.getProperty("invoicehash.baseUrl", "https://enterprise.example/"))
                .setOkClient(okHttpClient);
    }
}
