/*
 * Drives the registration form on screen. It checks the order in which empty fields are reported,
 * the 60-second SMS countdown, the back end's code check and a full Guangdong registration that
 * ends on the purchase screen. The SMS code is never read from the app: `TestSupport.sms` takes it
 * from what the back end prints to standard output. `pickProvince` selects a province through the
 * popup list, and `submit` pairs one click with the toast it must raise. `registerOnScreen` is
 * public so that other tests can start from a freshly bought app.
 */
package com.pelralix.invoicehash.activity.login;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.db.DBManager;
import com.pelralix.invoicehash.db.Province;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: a new company registers (SMS code, province popup, Guangdong fields) and goes on to buy the app. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void dataFolder() {
        // Creates the directory at `DBManager.DB_PATH` before each test. Clearing the preferences
        // matters because SPUtils data outlives a test in this JVM, so `Register`, `defaultGoods`
        // and `companyName` start empty.
        new File(DBManager.DB_PATH).mkdirs();
        SPUtils.getInstance().clear();
    }

    @Test
    public void guangdongCompanyRegistersBuysAndSignsIn() {
        String phone = newPhone();
        PaymentActivity payment = registerOnScreen(phone, "广东省");
        assertEquals("购买应用", text(payment, R.id.atv_title));
        // The `Register` preference is set by the time the purchase screen opens.
        assertTrue(SPUtils.getInstance().getBoolean("Register"));
        // The account is active and the Guangdong default goods reached the back end.
        signIn(phone, MainActivity.class);
        // `defaultGoods` fills in after sign-in from an asynchronous answer, which proves that the
        // Guangdong field reached the back end.
        waitFor(() -> "餐饮服务".equals(SPUtils.getInstance().getString("defaultGoods")));
        assertEquals("测试商贸" + phone, SPUtils.getInstance().getString("companyName"));
    }

    @Test
    public void everyFieldIsCheckedInOrderAndCancelStaysOnTheForm() {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = newPhone();
        // Each submit is made with exactly one more field filled, so the toasts prove the order of
        // the checks: company, taxpayer number, province, then the Guangdong fields.
        submit(form, "请填写企业名称");
        type(form, R.id.companyEdit, "测试商贸" + phone);
        submit(form, "请填写纳税人识别号");
        type(form, R.id.aet_taxpayer, "91110101MA" + phone.substring(3));
        submit(form, "请选择省份信息");
        pickProvince(form, "广东省");
        assertEquals(View.VISIBLE, form.findViewById(R.id.llc_is_gg).getVisibility());
        // Row i holds the toast raised while field `ids[i]` is empty and the text that fills it.
        // The loop submits before typing, so each toast names the next field still empty.
        String[][] guangdong = {{"请填写设备编号", "SB1"}, {"请填写项目名称", "零售"}, {"请填写核心板编号", "HX1"},
                {"请填写默认商品名称", "餐饮服务"}, {"请填写开票人", "张三"}};
        int[] ids = {R.id.aet_device_no, R.id.aet_project_name, R.id.aet_core_no, R.id.atv_default_name, R.id.aet_drawer};
        for (int i = 0; i < ids.length; i++) {
            submit(form, guangdong[i][0]);
            type(form, ids[i], guangdong[i][1]);
        }
        // The phone is still empty here, yet the code is asked for first, so the code is checked
        // before the phone format.
        submit(form, "请填写验证码");
        type(form, R.id.phoneEdit, phone);
        // `sms` returns the six-digit code the back end printed while the send button was clicked.
        type(form, R.id.authCodeEdit, sms(() -> click(form, R.id.sendAuthCodeText)));
        // Seven digits fail the phone format check that follows the code check.
        type(form, R.id.phoneEdit, "1390000");
        submit(form, "请填写正确的手机号码");
        type(form, R.id.phoneEdit, phone);
        submit(form, "请填写密码");
        type(form, R.id.passEdit, PASSWORD);
        // Another province hides the Guangdong fields and no longer asks for them.
        pickProvince(form, "北京市");
        assertEquals(View.GONE, form.findViewById(R.id.llc_is_gg).getVisibility());
        click(form, R.id.loginTv);
        AlertDialog dialog = waitForDialog();
        // The message offers 确定 to go on to purchase and 取消 to quit. The test takes the negative
        // button.
        assertEquals("您已成功注册，点击确定按钮前往购买页面，点击取消退出", shadowOf(dialog).getMessage());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
        waitFor(() -> !dialog.isShowing());
        assertFalse(form.isFinishing());
        // Cancel keeps the form open and starts nothing.
        assertNull(shadowOf(form).getNextStartedActivity());
        click(form, R.id.loginTv);
        // Submitting again with the same phone is refused, so the company was created before the
        // dialog and cancel did not undo it.
        waitForToast("该手机号已注册");
    }

    @Test
    public void authCodeNeedsAPhoneAndCountsDownSixtySeconds() throws InterruptedException {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(form, R.id.sendAuthCodeText);
        // Send without a phone is refused locally with a toast.
        assertEquals("请先填写手机号码", toast());
        // This ten-digit number, starting with 2, gets the format toast instead.
        type(form, R.id.phoneEdit, "2390000000");
        click(form, R.id.sendAuthCodeText);
        assertEquals("请填写正确的手机号码", toast());
        type(form, R.id.phoneEdit, newPhone());
        sms(() -> click(form, R.id.sendAuthCodeText));
        // Moving the clock one second shows the first tick of the countdown, "60秒".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("60秒", text(form, R.id.sendAuthCodeText));
        click(form, R.id.sendAuthCodeText); // ignored while counting: no second code
        // The pause gives a second request time to reach the back end and be logged, if the click
        // sent one. `sent()` must still be 1.
        Thread.sleep(300);
        assertEquals(1, sent());
        // 59 more seconds bring the label to "1秒" and one more to "重新获取": 60 ticks in all.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals("1秒", text(form, R.id.sendAuthCodeText));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重新获取", text(form, R.id.sendAuthCodeText));
        // After the countdown ends, a new send restarts it at "60秒".
        sms(() -> click(form, R.id.sendAuthCodeText));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("60秒", text(form, R.id.sendAuthCodeText));
    }

    @Test
    public void theBackEndChecksTheCodeAndNeverAnswersIt() {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = newPhone();
        type(form, R.id.companyEdit, "测试商贸" + phone);
        type(form, R.id.aet_taxpayer, "91110101MA" + phone.substring(3));
        pickProvince(form, "北京市");
        type(form, R.id.phoneEdit, phone);
        type(form, R.id.passEdit, PASSWORD);
        String code = sms(() -> click(form, R.id.sendAuthCodeText));
        waitFor(() -> sent() == 1);
        // No line the HTTP client logged contains the code, so the send answer does not carry it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RxHttpUtils")) {
            assertFalse(item.msg, item.msg.contains(code));
        }
        // Picks whichever of two fixed codes differs from the real one, so the rejection is
        // certain.
        type(form, R.id.authCodeEdit, code.equals("000000") ? "111111" : "000000");
        click(form, R.id.loginTv);
        waitForToast("验证码错误");
        // No company was made: the right code still registers this phone.
        type(form, R.id.authCodeEdit, code);
        click(form, R.id.loginTv);
        // The success dialog shows that the failed attempt created no company.
        assertTrue(waitForDialog().isShowing());
    }

    /** From the launcher: 注册, fill the form, confirm the dialog; returns the purchase screen. */
    public static PaymentActivity registerOnScreen(String phone, String province) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        RegisterActivity form = next(login, RegisterActivity.class);
        type(form, R.id.companyEdit, "测试商贸" + phone);
        type(form, R.id.aet_taxpayer, "91440101MA" + phone.substring(3));
        type(form, R.id.phoneEdit, phone);
        type(form, R.id.authCodeEdit, sms(() -> click(form, R.id.sendAuthCodeText)));
        pickProvince(form, province);
        if (province.equals("广东省")) {
            type(form, R.id.aet_device_no, "SB" + phone);
            type(form, R.id.aet_project_name, "零售");
            type(form, R.id.aet_core_no, "HX" + phone);
            type(form, R.id.atv_default_name, "餐饮服务");
            type(form, R.id.aet_drawer, "张三");
        }
        type(form, R.id.passEdit, PASSWORD);
        click(form, R.id.loginTv);
        // The positive button of the success dialog leads to purchase, and the form finishes
        // before `PaymentActivity` is read.
        assertTrue(waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        waitFor(form::isFinishing);
        return next(form, PaymentActivity.class);
    }

    private static void submit(RegisterActivity form, String expectedToast) {
        click(form, R.id.loginTv);
        assertEquals(expectedToast, toast());
    }

    private static void pickProvince(RegisterActivity form, String name) {
        click(form, R.id.atv_province);
        // The province popup is the latest PopupWindow the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.pop_recycler);
        List<Province> provinces = ((PopAdapter) list.getAdapter()).getData();
        int position = 0;
        // Finds the row index of the named province in the adapter's data. An unknown name runs
        // past the end and fails with an index error.
        while (!provinces.get(position).getName().equals(name)) {
            position++;
        }
        // `clickRow` lays the list out 1080 pixels wide so that the row's view holder exists, then
        // clicks the whole row (id 0).
        clickRow(list, position, 0);
        assertEquals(name, text(form, R.id.atv_province));
        // Picking a row writes its name into `atv_province` and closes the popup.
        assertFalse(popup.isShowing());
    }

    private static AlertDialog waitForDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** How many times the back end answered that it sent a code. */
    private static int sent() {
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RxHttpUtils")) {
            // Counts logged lines that match the success body exactly. One send gives 1, and an
            // ignored click during the countdown adds nothing.
            sent += item.msg.equals("{\"code\":0,\"message\":\"验证码已发送\"}") ? 1 : 0;
        }
        return sent;
    }
}
