/*
 * Drives PaymentActivity through plan choice, promotion codes and ordering, then checks how
 * WXPayEntryActivity reacts to a WeChat payment answer. The plan rows list one, two and three
 * years at 365, 680 and 980. The total shown is the chosen plan's price minus the discount fetched
 * for the promotion code, and that discount is also kept in SPUtils under "sale". Orders are
 * confirmed by counting matching log entries through logged, so each online or offline order adds
 * one. The plans helper polls until the list has an adapter, because rows can only be clicked
 * after that.
 */
package com.pelralix.invoicehash;

import android.support.v7.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.activity.login.PaymentActivity;
import com.pelralix.invoicehash.activity.login.PaymentSuccessActivity;
import com.pelralix.invoicehash.activity.login.RegisterTest;
import com.pelralix.invoicehash.db.DBManager;
import com.pelralix.invoicehash.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: buy the app on PaymentActivity (plans, promotion code, WeChat or offline order). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void freshDevice() {
        new File(DBManager.DB_PATH).mkdirs();
        SPUtils.getInstance().clear(); // SPUtils keeps its preferences from earlier tests
    }

    @Test
    public void newCompanyOrdersAPlanWithAPromotionCodeOnlineAndOffline() {
        // Registering through the screens ends on the payment screen, so this company is able to
        // order.
        PaymentActivity payment = RegisterTest.registerOnScreen(newPhone(), "北京市");
        RecyclerView plans = plans(payment);
        // Row index 1 is the two-year plan, so the total shows 680.00.
        clickRow(plans, 1, R.id.llc_payment_parent);
        assertEquals("一年\n¥ 365.00\n两年\n¥ 680.00\n三年\n¥ 980.00\n", screenText(plans));
        assertEquals("¥ 680.00", text(payment, R.id.atv_all_price));
        type(payment, R.id.aet_promotion_code, "NEWSHOP");
        // NEWSHOP takes 50 off: 680.00 - 50.00 = 630.00. The check polls because the code is
        // looked up on the back end.
        waitFor(() -> "¥ 630.00".equals(text(payment, R.id.atv_all_price)));

        click(payment, R.id.atv_go_pay);
        waitForToast("无法打开微信支付"); // billing made the WeChat request, but WeChat is not installed
        // One successful order at 630.00 is logged, along with one HTTP 200 on the wx-pay request
        // carrying that total.
        assertEquals(1, logged("\"message\":\"下单成功\"", "\"price\":\"630.00\""));
        assertEquals(1, logged("<-- 200", "wx-pay?", "totalMoney=630.00"));
        // The offline order is a second order at the same price, so the count rises to 2 and the
        // screen finishes.
        click(payment, R.id.atv_offline_pay);
        waitForToast("提交成功，您可以联系工作人员确认支付");
        assertTrue(payment.isFinishing());
        assertEquals(2, logged("\"message\":\"下单成功\"", "\"price\":\"630.00\""));
    }

    @Test
    public void promotionCodeTakesItsDiscountOffThePlanAndAWrongOneRestoresIt() {
        // Built directly, with no company registered in SPUtils.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        RecyclerView plans = plans(payment);
        // Paying with no plan chosen is refused at once.
        click(payment, R.id.atv_go_pay);
        assertEquals("您未选择任何期限", toast());
        type(payment, R.id.aet_promotion_code, "FRIEND");
        // FRIEND is worth 20.00, visible in SPUtils before any plan is picked. The one-year plan
        // then shows 365.00 - 20.00 = 345.00.
        waitFor(() -> "20.00".equals(SPUtils.getInstance().getString("sale")));
        clickRow(plans, 0, R.id.llc_payment_parent);
        assertEquals("¥ 345.00", text(payment, R.id.atv_all_price));
        click(payment, R.id.atv_offline_pay);
        // An offline order needs a registered user, so it is refused here.
        assertEquals("您还没有注册用户，请先注册", toast());
        clickRow(plans, 2, R.id.llc_payment_parent);
        // Switching to the three-year plan keeps the discount: 980.00 - 20.00 = 960.00.
        assertEquals("¥ 960.00", text(payment, R.id.atv_all_price));
        type(payment, R.id.aet_promotion_code, "WRONG");
        // An unknown code drops the discount, back to the full 980.00. NEWSHOP then gives 980.00 -
        // 50.00 = 930.00.
        waitFor(() -> "¥ 980.00".equals(text(payment, R.id.atv_all_price)));
        type(payment, R.id.aet_promotion_code, "NEWSHOP");
        waitFor(() -> "¥ 930.00".equals(text(payment, R.id.atv_all_price)));
    }

    @Test
    public void weChatAnswerOpensTheSuccessScreenOnlyWhenPaid() {
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp answer = new PayResp();
        // errCode -2 yields the cancel toast and finishes the screen, and nothing else is started.
        answer.errCode = -2;
        cancelled.onResp(answer);
        assertEquals("支付已取消", toast());
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // The same answer object, now with errCode 0, counts as paid and opens the success screen.
        answer.errCode = 0;
        paid.onResp(answer);
        assertTrue(paid.isFinishing());
        PaymentSuccessActivity success = next(paid, PaymentSuccessActivity.class);
        String screen = screenText(success.getWindow().getDecorView());
        assertTrue(screen, screen.contains("购买成功") && screen.contains("支付成功，感谢您的购买"));
    }

    private static RecyclerView plans(PaymentActivity payment) {
        RecyclerView plans = payment.findViewById(R.id.payment_recycler);
        waitFor(() -> plans.getAdapter() != null);
        return plans;
    }
}
