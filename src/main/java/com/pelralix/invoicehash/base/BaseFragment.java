/*
 * Gives fragments a shared lifecycle: the view is inflated from `getLayoutId()`, ButterKnife binds
 * it in `onViewCreated`, and only then is `initEventAndData` called. The binding is released in
 * `onDestroyView`. The short and long toast helpers reuse one lazily created `Toast`, so a new
 * message replaces the text of the current one. `toastShow` instead makes a new `Toast` on each
 * call.
 */
package com.pelralix.invoicehash.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;
    protected View mView;
    private Unbinder mUnBinder;

    protected Toast toast;


    /**
     * Starts false; nothing in this class changes it, so subclasses manage it.
     */
    protected boolean isInited = false;

    abstract protected int getLayoutId();


    @Override
    public void onAttach(Context context) {
        // The host context must be an `Activity`; any other context throws a `ClassCastException`
        // at attach time.
        mActivity = (Activity) context;
        mContext = context;
        super.onAttach(context);
    }

    protected abstract void initEventAndData(View view);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutId(), null);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before `initEventAndData`, so subclasses can use injected fields inside
        // it.
        mUnBinder = ButterKnife.bind(this, view);
        initEventAndData(view);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // `mUnBinder` is set in `onViewCreated`, which runs before this, so the unbind call has a
        // binder to release.
        mUnBinder.unbind();
    }

    public void toastShort(String message) {
        createToast();
        toast.setDuration(Toast.LENGTH_SHORT);
        showToast(message);
    }

    @SuppressLint("ShowToast")
    private void createToast() {
        // Created only once and then reused across calls; `toastShort` and `toastLong` only change
        // its duration and text.
        if (toast == null) {
            toast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
        }
    }

    private void showToast(String message) {
        toast.setText(message);
        toast.show();
    }

    public void toastShow(int messageId) {
        // Uses a string resource id and a separate `Toast`, not the shared `toast` field.
        Toast.makeText(mActivity, messageId, Toast.LENGTH_SHORT).show();
    }

    //弹长Toast
    public void toastLong(String message) {
        createToast();
        toast.setDuration(Toast.LENGTH_LONG);
        showToast(message);
    }

}
