// Stand-in for com.allen.library's RxHttpUtils: holds the base URL and the OkHttpClient set at
// start-up and builds (and caches) Retrofit services on them.
package com.allen.library;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RxHttpUtils {

    private static final RxHttpUtils INSTANCE = new RxHttpUtils();

    private String mBaseUrl;
    private OkHttpClient mOkClient;
    private final Map<Class<?>, Object> mApis = new HashMap<>();

    private RxHttpUtils() {
    }

    public static RxHttpUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing here needs the application: the client (with its cookies and cache) comes from
     * setOkClient.
     */
    public RxHttpUtils init(Application application) {
        return this;
    }

    /**
     * The settings live on this object itself, so config() only hands it back for chaining.
     */
    public RxHttpUtils config() {
        return this;
    }

    public synchronized RxHttpUtils setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
        mApis.clear();
        return this;
    }

    public synchronized RxHttpUtils setOkClient(OkHttpClient okClient) {
        mOkClient = okClient;
        mApis.clear();
        return this;
    }

    /**
     * Returns the Retrofit service for the given interface. String bodies and answers travel as
     * plain text (scalars); Map and bean bodies are written as JSON (gson). Calls return RxJava 2
     * types. The service is built once per interface until the base URL or client changes.
     */
    public static <K> K createApi(Class<K> apiClass) {
        return INSTANCE.api(apiClass);
    }

    private synchronized <K> K api(Class<K> apiClass) {
        Object api = mApis.get(apiClass);
        if (api == null) {
            if (mBaseUrl == null) {
                throw new IllegalStateException("RxHttpUtils: call config().setBaseUrl(..) first");
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .client(mOkClient != null ? mOkClient : new OkHttpClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            api = retrofit.create(apiClass);
            mApis.put(apiClass, api);
        }
        return apiClass.cast(api);
    }
}
