// Stand-in for com.allen.library's OkHttpConfig: a builder for the app's OkHttpClient (shared
// headers, persisted cookies, optional cache, extra interceptors, timeouts, logging).
package com.allen.library.config;

import android.content.Context;
import android.util.Log;

import com.allen.library.cookie.store.SPCookieStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Gathers settings in Builder, and build() turns them into an OkHttpClient: timeouts in seconds
 * (10 by default); when headers were set, an interceptor that copies each non-null header value
 * onto every request; then the added interceptors; then body-level logging when debug is on; the
 * cookie store as cookie jar when one was given; and a 10 MiB disk cache in the app's cache
 * directory when caching is on.
 */
public class OkHttpConfig {

    private OkHttpConfig() {
    }

    public static class Builder {

        private static final long CACHE_SIZE = 10 * 1024 * 1024;

        private final Context mContext;
        private Map<String, Object> mHeaders;
        private SPCookieStore mCookieStore;
        private boolean mCache;
        private final List<Interceptor> mInterceptors = new ArrayList<>();
        private long mReadTimeout = 10;
        private long mWriteTimeout = 10;
        private long mConnectTimeout = 10;
        private boolean mDebug;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The map itself is kept, not a copy: its entries are read again at every request, so
         * changes made to it later reach the next request.
         */
        public Builder setHeaders(Map<String, Object> headers) {
            mHeaders = headers;
            return this;
        }

        public Builder setCookieType(SPCookieStore cookieStore) {
            mCookieStore = cookieStore;
            return this;
        }

        public Builder setCache(boolean cache) {
            mCache = cache;
            return this;
        }

        public Builder setAddInterceptor(Interceptor... interceptors) {
            for (Interceptor interceptor : interceptors) {
                mInterceptors.add(interceptor);
            }
            return this;
        }

        /** In seconds. */
        public Builder setReadTimeout(long seconds) {
            mReadTimeout = seconds;
            return this;
        }

        /** In seconds. */
        public Builder setWriteTimeout(long seconds) {
            mWriteTimeout = seconds;
            return this;
        }

        /** In seconds. */
        public Builder setConnectTimeout(long seconds) {
            mConnectTimeout = seconds;
            return this;
        }

        /** True logs every request and answer (with bodies) under the tag "RxHttpUtils". */
        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public OkHttpClient build() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .readTimeout(mReadTimeout, TimeUnit.SECONDS)
                    .writeTimeout(mWriteTimeout, TimeUnit.SECONDS)
                    .connectTimeout(mConnectTimeout, TimeUnit.SECONDS);
            if (mHeaders != null) {
                final Map<String, Object> headers = mHeaders;
                builder.addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    for (Map.Entry<String, Object> entry : new HashMap<>(headers).entrySet()) {
                        if (entry.getValue() != null) {
                            request.header(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                    return chain.proceed(request.build());
                });
            }
            for (Interceptor interceptor : mInterceptors) {
                builder.addInterceptor(interceptor);
            }
            if (mDebug) {
                HttpLoggingInterceptor logging =
                        new HttpLoggingInterceptor(message -> Log.d("RxHttpUtils", message));
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
            }
            if (mCookieStore != null) {
                builder.cookieJar(mCookieStore);
            }
            if (mCache) {
                builder.cache(new Cache(new File(mContext.getCacheDir(), "rxhttp_cache"), CACHE_SIZE));
            }
            return builder.build();
        }
    }
}
