// Stand-in for com.allen.library's CommonObserver: an RxJava 2 Observer that hands each result to
// onSuccess and each failure, as a readable message, to onError (and to a toast).
package com.allen.library.observer;

import com.blankj.utilcode.util.ToastUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

public abstract class CommonObserver<T> implements Observer<T> {

    protected abstract void onSuccess(T t);

    protected abstract void onError(String errorMsg);

    /**
     * Return true to keep failures off the screen; onError is still called.
     */
    protected boolean isHideToast() {
        return false;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        String message = messageOf(e);
        if (!isHideToast()) {
            ToastUtils.showShort(message);
        }
        onError(message);
    }

    @Override
    public void onComplete() {
    }

    private static String messageOf(Throwable e) {
        if (e instanceof HttpException) {
            HttpException http = (HttpException) e;
            return "服务器异常 (HTTP " + http.code() + ")";
        }
        if (e instanceof SocketTimeoutException) {
            return "请求超时";
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "网络连接失败";
        }
        if (e instanceof IOException) {
            return "网络错误: " + e.getMessage();
        }
        return "请求失败: " + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
    }
}
