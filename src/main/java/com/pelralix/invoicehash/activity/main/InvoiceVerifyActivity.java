/*
 * Shows a confirmation page for an electronic invoice built from the price, tax, remark and goods
 * JSON passed in the intent, with company and staff details fetched from the server. Tapping print
 * sends the goods list and an end time day days ahead to the server. On success the returned data
 * string, price, remark and day go to a printer. If the isSetting preference is false the device
 * manufacturer chooses it, and if true the stored Bluetooth manufacturer does. mAllData feeds both
 * the list adapter and the request, and a progress dialog spans the request and the printer call.
 */
package com.pelralix.invoicehash.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.pelralix.invoicehash.Api;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.activity.invoice.Devices;
import com.pelralix.invoicehash.activity.invoice.printer.LanDiPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.NewLandPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.SmallBluetoothPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.SunMiPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.XPrinter;
import com.pelralix.invoicehash.activity.invoice.printer.XgdPrinter;
import com.pelralix.invoicehash.base.BaseActivity;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.syd.oden.circleprogressdialog.core.CircleProgressDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoiceVerifyActivity extends BaseActivity {
	/**
	 * Goods rows parsed from the goods extra; the same list backs InvoiceVerifyAdapter and is read
	 * again to build billDetails.
	 */
	private List<JSONObject> mAllData;
	private String price;
	private String tax;
	private String remark;
	private AppCompatTextView atvDrawer;
	private AppCompatTextView atvPayee;
	private AppCompatTextView atvReviewer;
	private AppCompatTextView atvDeviceNo;
	private AppCompatTextView atvSaleName;
	private AppCompatTextView atvTaxNum;
	private CircleProgressDialog mDialog;
	/**
	 * Days until the invoice end time, read from the validDay preference with a default of 3.
	 */
	private int day;
	
	/**
	 * goods must be a JSON array string of objects with goodsName, goodsNum, goodsPrice and
	 * taxRate, because invoicePrint and the adapter read those keys.
	 */
	public static void start(Activity activity, String price, String tax, String remark, String goods) {
		Intent verifyIntent = new Intent(activity, InvoiceVerifyActivity.class);
		verifyIntent.putExtra("price", price);
		verifyIntent.putExtra("tax", tax);
		verifyIntent.putExtra("remark", remark);
		verifyIntent.putExtra("goods", goods);
		activity.startActivity(verifyIntent);
	}
	
	@Override
	public void initEventAndData() {
		mAllData = new ArrayList<>();
		price = getIntent().getStringExtra("price");
		tax = getIntent().getStringExtra("tax");
		remark = getIntent().getStringExtra("remark");
		String goods = getIntent().getStringExtra("goods");
		// A missing or empty goods extra leaves mAllData empty, so the list shows no rows and
		// billDetails is sent empty.
		if (!StringUtils.isEmpty(goods)) {
			JSONArray jsonArray = JSON.parseArray(goods);
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				mAllData.add(jsonObject);
			}
		}
		
		// mAllData must be filled before initView hands it to the adapter.
		initView();

		initData();
		
		initListener();
		
		// day and mDialog are set after the listeners, which is enough because both are used only
		// once print is tapped. For example, validDay "7" gives 7 and an unset value gives 3,
		// while a non-numeric value makes parseInt throw.
		String validDay = SPUtils.getInstance().getString("validDay");
		if (StringUtils.isEmpty(validDay)) {
			this.day = 3;
		} else {
			this.day = Integer.parseInt(validDay);
		}
		
		// 初始化打印进度弹窗
		mDialog = new CircleProgressDialog(this);
		mDialog.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
		mDialog.setText("打印中...");
	}
	
	private void initView() {
		((TextView) findViewById(R.id.title_name)).setText("电子发票");
		RecyclerView rvVerify = findViewById(R.id.rv_verify);
		rvVerify.setLayoutManager(new LinearLayoutManager(this));
		InvoiceVerifyAdapter adapter = new InvoiceVerifyAdapter(mAllData);
		rvVerify.setAdapter(adapter);
		AppCompatTextView atvTax = findViewById(R.id.atv_verify_tax);
		AppCompatTextView atvVerifyAmount = findViewById(R.id.atv_verify_amount);
		atvDrawer = findViewById(R.id.atv_verify_drawer);
		atvPayee = findViewById(R.id.atv_verify_payee);
		atvReviewer = findViewById(R.id.atv_verify_reviewer);
		atvDeviceNo = findViewById(R.id.atv_device_no);
		atvSaleName = findViewById(R.id.atv_sale_name);
		atvTaxNum = findViewById(R.id.atv_tax_num);
		AppCompatTextView atvVerifyRemark = findViewById(R.id.atv_verify_remark);
		// Tax, price and remark are shown exactly as passed in, with no formatting.
		atvTax.setText(this.tax);
		atvVerifyAmount.setText(this.price);
		atvVerifyRemark.setText(this.remark);
	}
	
	private void initData() {
		// 请求服务器，获取企业信息
		RxHttpUtils.createApi(Api.class)
			.getDeployInfo(SPUtils.getInstance().getString("companyCode"))
			.compose(Transformer.switchSchedulers())
			.subscribe(new CommonObserver<String>() {
				@Override
				protected void onError(String errorMsg) {
				
				}
				
				@Override
				protected void onSuccess(String response) {
					JSONObject jsonObject = JSON.parseObject(response);
					// Labels are filled only when status is true; otherwise they keep their layout
					// text.
					if (jsonObject.getBoolean("status")) {
						JSONObject data = jsonObject.getJSONObject("data");
						atvDrawer.setText(data.getString("userKp"));
						atvPayee.setText(data.getString("userSk"));
						atvReviewer.setText(data.getString("userFh"));
						atvDeviceNo.setText(data.getString("deviceNum"));
						atvSaleName.setText(data.getString("companyName"));
						atvTaxNum.setText(data.getString("companyTaxNum"));
					}
				}
			});
	}
	
	private void initListener() {
		findViewById(R.id.title_back).setOnClickListener(v -> finish());
		findViewById(R.id.atv_print).setOnClickListener(v -> {
			mDialog.showDialog();
			// On Newland devices the printer is fetched before the request is sent, as on the
			// self-service screens, ahead of initPrinter in selectedPrinter.
			String manufacturer = DeviceUtils.getManufacturer();
			// The manufacturer string must equal the enum constant's name exactly, case included,
			// to match.
			if (!StringUtils.isEmpty(manufacturer) && manufacturer.equals(Devices.newland.name())) {
				NewLandPrinter.getInstance().getPrinter(this);
			}
			invoicePrint();
		});
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_invoice_verify;
	}
	
	/**
	 * 开具电子发票
	 */
	private void invoicePrint() {
		// The top-level goodsNum is fixed at "1" and goodsPrice is the whole price; the per-item
		// figures go in billDetails.
		Map<String, Object> objectMap = new HashMap<>(5);
		objectMap.put("endTime", getDayAfter());
		objectMap.put("companyCode", SPUtils.getInstance().getString("companyCode"));
		objectMap.put("goodsNum", "1");
		objectMap.put("goodsPrice", price);
		JSONArray billDetails = new JSONArray();
		for (int i = 0; i < mAllData.size(); i++) {
			JSONObject bean = mAllData.get(i);
			JSONObject detail = new JSONObject();
			detail.put("goodsName", bean.getString("goodsName"));
			detail.put("goodsNum", bean.getString("goodsNum"));
			detail.put("goodsPrice", bean.getString("goodsPrice"));
			// taxRate is multiplied by 100 before sending, so "0.13" becomes 13.00.
			BigDecimal bigDecimal = new BigDecimal(bean.getString("taxRate"));
			detail.put("taxRate", bigDecimal.multiply(new BigDecimal("100")));
			String goodsNum = bean.getString("goodsNum");
			// sumPrice is quantity times unit price in exact decimal arithmetic, so "2" times
			// "3.50" gives "7.00". A missing or non-numeric value throws NumberFormatException.
			detail.put("sumPrice", new BigDecimal(goodsNum)
					.multiply(new BigDecimal(bean.getString("goodsPrice"))).toString());
			billDetails.add(detail);
		}
		objectMap.put("billDetails", billDetails);
		RxHttpUtils.createApi(Api.class)
				.getGoodsListQrCode(objectMap)
				.compose(Transformer.switchSchedulers())
				.subscribe(new CommonObserver<String>() {
					@Override
					protected void onError(String errorMsg) {
						// The dialog is closed before errorMsg is shown here.
						mDialog.dismiss();
						ToastUtils.showShort(errorMsg);
					}
					
					@Override
					protected boolean isHideToast() {
						return true;
					}
					
					@Override
					protected void onSuccess(String response) {
						JSONObject jsonObject = JSON.parseObject(response);
						// When status is false the dialog closes, the server message is shown and
						// nothing is printed.
						if (jsonObject.getBoolean("status")) {
							selectedPrinter(jsonObject);
						} else {
							mDialog.dismiss();
							ToastUtils.showShort(jsonObject.getString("message"));
						}
					}
				});
	}
	
	//选择打印机打印
	private void selectedPrinter(JSONObject result) {
		
		// A false isSetting picks the built-in printer from DeviceUtils.getManufacturer. A true
		// one picks a Bluetooth printer from the stored manufacturer preference.
		if (!SPUtils.getInstance().getBoolean("isSetting")) {
			//不是蓝牙连接，则打印小票
			String manufacturer = DeviceUtils.getManufacturer();
			// An empty manufacturer string skips every branch, so nothing prints and no message
			// appears.
			if (!StringUtils.isEmpty(manufacturer)) {
				//打印小票
				if (manufacturer.equals(Devices.SUNMI.name())) {
					//商米机打印小票
					try {
						// Each printer receives the server's data field plus price, remark and
						// day; only some printer classes also take the activity as a context.
						SunMiPrinter.getInstance().initPrinter(this, result.getString("data"), price, remark,day);
					} catch (InnerPrinterException e) {
						e.printStackTrace();
						// Thrown when no built-in printer is found, and the user is told to choose
						// a Bluetooth printer in settings.
						ToastUtils.showShort("未发现内置打印机，请前往设置选择蓝牙打印");
					}
				} else if (manufacturer.equals(Devices.LANDI.name())) {
					//联迪机打印小票
					LanDiPrinter.getInstance().initPrinter(this, result.getString("data"), price, remark,day);
				} else if (manufacturer.equals(Devices.newland.name())) {
					//新大陆打印小票
					NewLandPrinter.getInstance().initPrinter(result.getString("data"), price, remark,day);
				} else if (manufacturer.equals(Devices.XGD.name())) {
					//XGD 机打印小票
					XgdPrinter.getInstance().initPrinter(this, result.getString("data"), price, remark,day);
				} else {
					ToastUtils.showShort("尚未适配您的机型，无法正常打印");
				}
			}
		} else {
			//蓝牙连接打印小票
			String manufacturer = SPUtils.getInstance().getString("manufacturer");
			// A stored manufacturer that matches neither Bluetooth constant prints nothing and
			// shows no toast; only an empty value shows the unsupported-model message.
			if (!StringUtils.isEmpty(manufacturer)) {
				if (manufacturer.equals(Devices.智谷电.name())) {
					SmallBluetoothPrinter.getInstance().initPrinter(result.getString("data"), price, remark,day);
				} else if (manufacturer.equals(Devices.芯烨热敏票据打印机.name())) {
					XPrinter.getInstance().initPrinter(result.getString("data"), price, remark,day);
				}
			} else {
				ToastUtils.showShort("尚未适配您的机型，无法正常打印");
			}
		}
		// The dialog is closed as soon as the chosen printer call returns, on every branch.
		mDialog.dismiss();
	}
	
	/**
	 * 获取 day 个自然日以后的日期
	 *
	 * @return String 日期
	 */
	private String getDayAfter() {
		// The result is the current device time moved forward by day calendar days, with the time
		// of day unchanged. Calendar rolls over month and year ends, so a call at 14:05:00 with
		// day 3 returns the date three days later at 14:05:00.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		calendar.add(Calendar.DATE, day);
		return dft.format(calendar.getTime());
	}
}
