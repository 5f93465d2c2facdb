/*
 * Adapts an RxJava `Observer` to two callbacks: each `onNext` value goes to `onHandleSuccess`, and
 * errors are turned into user-facing messages for `onHandleError`. The error type is checked in
 * order, HTTP errors, connect failures, timeouts and then EOF. An `EOFException` produces no
 * callback at all, and any other error reports an unknown-error message. `onComplete` does
 * nothing.
 */
package com.pelralix.invoicehash.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<T> {
    private final int SUCCESS_CODE = 0;
    private Disposable mDisposable;

    /**
     * 请求成功的结果加载
     */
    public abstract void onHandleSuccess(T tResultBean);

    /**
     * 请求失败的处理，根据异常做出错误提示
     * @param message 错误提示
     */
    public abstract void onHandleError(String message);

    @Override
    public void onSubscribe(Disposable d) {
        // Keeps the subscription's `Disposable`; no method here disposes it.
        mDisposable = d;
    }


    @Override
    public void onNext(T t) {
        onHandleSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // For example, a `SocketTimeoutException` reports the timeout message, while an
        // `EOFException` returns without calling `onHandleError`.
        if (e instanceof HttpException) {
            onHandleError("服务器异常");
        } else if (e instanceof ConnectException) {
            onHandleError("无法链接服务器");
        } else if (e instanceof SocketTimeoutException) {
            onHandleError("请求超时");
        } else if (e instanceof EOFException) {
            // EOFException 不做提示
        } else if (e instanceof RuntimeException) {
            onHandleError("未知错误");
        } else {
            onHandleError("未知错误");
        }
    }

    @Override
    public void onComplete() {
    }

}
