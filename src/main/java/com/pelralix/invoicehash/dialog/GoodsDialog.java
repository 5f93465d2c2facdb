/*
 * Shows the company's goods in a dialog, lets the user filter them by name and returns the tapped
 * item. onCreate sizes the window, builds the list and empty view, requests the goods for the
 * companyCode kept in SPUtils and then wires the listeners, in that order because the request
 * reply and the listeners use the adapter and views initView creates. Two lists share the same
 * item objects: mGoodsData holds every loaded item, while mAllData backs the adapter and holds
 * what is shown. Tapping a row passes that item to the TAG_GOODS_CLICK callback and closes the
 * dialog.
 */
package com.pelralix.invoicehash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.callback.CallbackManager;
import com.pelralix.invoicehash.callback.CallbackType;
import com.pelralix.invoicehash.callback.IGlobalCallback;

import java.util.ArrayList;
import java.util.List;

public class GoodsDialog extends Dialog {

    private Context mContext;
    /**
     * The adapter is built on this list and handed it again after every change, so row positions
     * index into it.
     */
    private List<JSONObject> mAllData = new ArrayList<>();
    // Every goods item of the last reload; the search filters this list, not the rows shown.
    private List<JSONObject> mGoodsData = new ArrayList<>();
    private GoodsDialogAdapter mAdapter;
    private AppCompatEditText aetSearch;
    private View notDataView;

    public GoodsDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods_layout);
        //设置窗口的大小
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        // 90% of the screen width by 80% of its height, truncated: 720×1280 gives 648×1024.
        p.width = (int) (width * 0.9);
        p.height = (int) (height * .8);
        dialogWindow.setAttributes(p);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        aetSearch = findViewById(R.id.aet_dialog_search);
        RecyclerView rvDialog = findViewById(R.id.rv_dialog);
        rvDialog.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new GoodsDialogAdapter(mAllData);
        rvDialog.setAdapter(mAdapter);
        // Inflated once with the list as parent but not attached; it becomes the adapter's empty
        // view only when there is nothing to show.
        notDataView = this.getLayoutInflater().inflate(R.layout.avctivity_empty_view,rvDialog,false);
    }

    private void initData() {
        String companyCode = SPUtils.getInstance().getString("companyCode");
        RxHttpUtils.createApi(Api.class)
                .getGoodsList(companyCode)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onSuccess(String tEntity) {
                        // An empty reply body leaves both lists and the adapter as they were.
                        if (!StringUtils.isEmpty(tEntity)) {
                            // Cleared as each reply arrives, so overlapping reloads after the search
                            // box is emptied do not append duplicates.
                            mAllData.clear();
                            mGoodsData.clear();
                            JSONObject jsonObject = JSON.parseObject(tEntity);
                            // A reply whose status is false, or whose data array is empty, leaves
                            // both lists empty and shows the empty view.
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.size() > 0) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // The same object goes into both lists, so a row shown
                                        // after filtering is the loaded item itself, not a copy.
                                        mAllData.add(object);
                                        mGoodsData.add(object);
                                    }
                                } else {
                                    mAdapter.setEmptyView(notDataView);
                                }
                            } else {
                                mAdapter.setEmptyView(notDataView);
                            }
                            mAdapter.setNewData(mAllData);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    private void initListener() {
        // The back button only dismisses; no callback runs.
        findViewById(R.id.atv_dialog_back).setOnClickListener(v -> {
            dismiss();
        });
        aetSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String trim = editable.toString();
                // Filtering fills mAllData from every loaded item, so a shorter term brings back
                // the rows a longer one hid; emptying the box reloads from the server. Matching is
                // a case-sensitive substring test on goodsName.
                if (!StringUtils.isEmpty(trim)) {
                    List<JSONObject> searchList = new ArrayList<>();
                    // If nothing has loaded yet, typing changes nothing and the shown rows stay as
                    // they are.
                    if (mGoodsData.size() > 0) {
                        for (int i = 0; i < mGoodsData.size(); i++) {
                            JSONObject object = mGoodsData.get(i);
                            // Example: with "green tea" and "Tea set" loaded, the term "tea" keeps
                            // only "green tea".
                            if (object.getString("goodsName").contains(trim)) {
                                searchList.add(object);
                            }
                        }
                        // With no match the list is emptied, so the empty view shows.
                        if (searchList.size() > 0) {
                            mAllData.clear();
                            mAllData.addAll(searchList);
                        } else {
                            mAllData.clear();
                            mAdapter.setEmptyView(notDataView);
                        }
                        mAdapter.setNewData(mAllData);
                    }
                } else {
                    initData();
                }
            }
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // position indexes mAllData, which is the filtered list while a search is active, so
            // the item passed is the one on screen.
            JSONObject jsonObject = mAllData.get(position);
            IGlobalCallback<JSONObject> callback = CallbackManager.getInstance().getCallback(CallbackType.TAG_GOODS_CLICK);
            if (callback != null) {
                // When getCallback returns null the dialog still closes without reporting the
                // pick.
                callback.executeCallback(jsonObject);
            }
            dismiss();
        });
    }
}
