package com.pelralix.invoicehash.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelralix.invoicehash.activity.login.LoginActivity;
import com.pelralix.invoicehash.application.MyApplication;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * When the back end answers 401 (no valid session), sends the user back to the sign-in screen.
 * The answer itself is always passed on unchanged.
 */
public class TokenTimeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Context context = MyApplication.mApplicationContext;
            // Requests run on a worker thread; the screen is opened from the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            });
        }
        return response;
    }
}
