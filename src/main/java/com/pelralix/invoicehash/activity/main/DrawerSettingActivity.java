/*
 * Lets the user view and edit three invoice staff names, payee, reviewer and drawer, for the
 * company code stored in shared preferences. On start it fetches the company's deploy info, fills
 * in any non-empty names and keeps billCompanyId. Tapping complete checks that the drawer name is
 * set. It then posts all three names with the company code and the stored billCompanyId, and a
 * successful save closes the screen. billCompanyId comes only from that fetch, so if the fetch has
 * not succeeded the map carries null for it.
 */
package com.pelralix.invoicehash.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 设置开票人
 */

public class DrawerSettingActivity extends BaseActivity {

	private AppCompatEditText aetPayee;
	private AppCompatEditText aetReviewer;
	private AppCompatEditText aetDrawer;
	/**
	 * Set only by a successful deploy-info response and sent back unchanged in the save request.
	 */
	private String billCompanyId;

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, DrawerSettingActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void initEventAndData() {
		// initView must run first because the initData callback writes into the edit fields that
		// initView looks up.
		initView();

		initData();

		initListener();
	}

	private void initData() {
		// 请求服务器，获取企业信息
		RxHttpUtils.createApi(Api.class)
				.getDeployInfo(SPUtils.getInstance().getString("companyCode"))
				.compose(Transformer.switchSchedulers())
				.subscribe(new CommonObserver<String>() {
					// This override does nothing, so after a failed fetch the form stays empty or
					// keeps what was typed.
					@Override
					protected void onError(String errorMsg) {

					}

					@Override
					protected void onSuccess(String response) {
						JSONObject jsonObject = JSON.parseObject(response);
						// Fields are filled only when status is true, and empty names are skipped
						// so a blank server value never clears the text.
						if (jsonObject.getBoolean("status")) {
							JSONObject data = jsonObject.getJSONObject("data");
							billCompanyId = data.getString("billCompanyId");
							// userSk, userFh and userKp hold the payee, reviewer and drawer names,
							// and saveDrawerInfo sends them back under the same keys.
							String payee = data.getString("userSk");
							String reviewer = data.getString("userFh");
							String drawer = data.getString("userKp");
							if (!StringUtils.isEmpty(payee)) {
								aetPayee.setText(payee);
							}
							if (!StringUtils.isEmpty(reviewer)) {
								aetReviewer.setText(reviewer);
							}
							if (!StringUtils.isEmpty(drawer)) {
								aetDrawer.setText(drawer);
							}
						}
					}
				});
	}

	private void initView() {
		AppCompatTextView atvTitle = findViewById(R.id.atv_title);
		atvTitle.setText("设置开票人");
		aetDrawer = findViewById(R.id.aet_drawer);
		aetReviewer = findViewById(R.id.aet_reviewer);
		aetPayee = findViewById(R.id.aet_payee);
	}

	private void initListener() {
		findViewById(R.id.aiv_back).setOnClickListener(v -> finish());
		findViewById(R.id.atv_complete).setOnClickListener(v -> {
			if (checkInput()) {
				saveDrawerInfo();
			}
		});
	}

	/**
	 * 保存开票人信息
	 */
	private void saveDrawerInfo() {
		// requireNonNull throws if an edit field returns null text, instead of letting a null name
		// reach the request.
		String drawerName = Objects.requireNonNull(aetDrawer.getText()).toString();
		String reviewerName = Objects.requireNonNull(aetReviewer.getText()).toString();
		String payeeName = Objects.requireNonNull(aetPayee.getText()).toString();
		String companyCode = SPUtils.getInstance().getString("companyCode");
		// The initial capacity of 5 matches the five entries put below.
		Map<String, Object> map = new HashMap<>(5);
		map.put("companyCode", companyCode);
		map.put("userSk", payeeName);
		map.put("userFh", reviewerName);
		map.put("userKp", drawerName);
		map.put("billCompanyId", billCompanyId);
		RxHttpUtils.createApi(Api.class)
				.saveDrawerInfo(map)
				.compose(Transformer.switchSchedulers())
				.subscribe(new CommonObserver<String>() {
					@Override
					protected void onError(String errorMsg) {

					}

					@Override
					protected void onSuccess(String response) {
						JSONObject jsonObject = JSON.parseObject(response);
						// getBooleanValue treats a missing status as false, so such a response
						// shows its message and the screen stays open.
						if (jsonObject.getBooleanValue("status")) {
							ToastUtils.showShort("保存成功");
							finish();
						} else {
							ToastUtils.showShort(jsonObject.getString("message"));
						}
					}
				});
	}

	/**
	 * Only the drawer name is required, and payee and reviewer may be left empty. Returns false
	 * after showing a toast when the drawer field is empty.
	 */
	private boolean checkInput() {
		boolean valid = true;
		if (StringUtils.isEmpty(Objects.requireNonNull(aetDrawer.getText()).toString())) {
			ToastUtils.showShort("开票人不可为空");
			valid = false;
			return valid;
		}
		return valid;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_drawer_setting;
	}
}
