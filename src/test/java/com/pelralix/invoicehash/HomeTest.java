/*
 * Checks the home screen. On sign-in it binds the printer service and stores the company's default
 * goods and tax rate, and its counters total the invoices that buyers have claimed. Invoices are
 * made on the self-service screen and claimed through their QR codes, then a freshly built home
 * screen is read for its day, month and season figures. assertOpens clicks a view and checks which
 * activity the click started. Other tests cover a company without default goods, the press-twice
 * exit and unbinding on destroy.
 */
package com.pelralix.invoicehash;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.activity.invoice.InvoiceInquireActivity;
import com.pelralix.invoicehash.activity.invoice.InvoiceMakeActivity;
import com.pelralix.invoicehash.activity.landscape.InvoiceLandscapeActivity;
import com.pelralix.invoicehash.activity.main.IssueInvoiceActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.activity.main.SettingActivity;
import com.pelralix.invoicehash.activity.tax.TaxDetectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the home screen's totals, default goods, printer service and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeCountsClaimedInvoicesAndOpensItsScreens() {
        // The static binder is cleared so that assertSame proves the home screen set it during
        // this sign-in.
        IBinder binder = bindPosprinter();
        MainActivity.binder = null;
        // defaultGoods is removed so that waiting for it shows the home screen fetched and stored
        // it again.
        SPUtils.getInstance().remove("defaultGoods");
        MainActivity home = signIn(registerCompany(true), MainActivity.class);
        waitFor(() -> "餐饮服务".equals(SPUtils.getInstance().getString("defaultGoods")));
        // The stored rate of 0.03 is the one the tax figures below come from.
        assertEquals("0.03", SPUtils.getInstance().getString("sl"));
        assertSame(binder, MainActivity.binder);

        // Three invoices from the self-service screen; buyers claim two of them.
        ShadowBuild.setManufacturer("SUNMI");
        View make = selfService(home, InvoiceMakeActivity.class).getWindow().getDecorView();
        String[] qr = new String[3];
        String[] amounts = {"100", "50", "7"};
        for (int i = 0; i < 3; i++) {
            keypad(make, amounts[i]);
            qr[i] = qrOf(InvoiceMakeTest.print(make));
        }
        assertEquals(1, claim(qr[0], "甲公司").getIntValue("creatResult")); // 开票成功
        // Only two of the three invoices are claimed, so the unclaimed 7 must not be counted.
        assertEquals(1, claim(qr[1], "乙公司").getIntValue("creatResult"));

        // A new home screen is built so that the counters are loaded after the claims.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The season count is waited on first; the other figures are read once it shows.
        waitFor(() -> "2张".equals(text(reopened, R.id.seasonOpenNumber)));
        for (int id : new int[]{R.id.dayOpenNumberText, R.id.monthOpenNumberText}) {
            assertEquals("2张", text(reopened, id));
        }
        for (int id : new int[]{R.id.dayOpenMoneyText, R.id.monthOpenMoneyText, R.id.seasonOpenMoneyText}) {
            // 100 + 50 = 150.00; the unclaimed 7 is left out.
            assertEquals("150.00", text(reopened, id));
        }
        for (int id : new int[]{R.id.dayTaxMoneyText, R.id.monthTaxMoneyText, R.id.seasonTaxMoneyText}) {
            // 150.00 × 0.03 = 4.50.
            assertEquals("4.50", text(reopened, id));
        }

        assertOpens(reopened, reopened.findViewById(R.id.selectLinear), InvoiceInquireActivity.class);
        assertOpens(reopened, reopened.findViewById(R.id.detectionLinear), TaxDetectionActivity.class);
        assertOpens(reopened, reopened.findViewById(R.id.llc_issue), IssueInvoiceActivity.class);
        ArrayList<View> setting = new ArrayList<>();
        // The settings entry is found by its text, not by an id.
        reopened.getWindow().getDecorView().findViewsWithText(setting, "设置", View.FIND_VIEWS_WITH_TEXT);
        assertOpens(reopened, setting.get(0), SettingActivity.class);
        // The device turned after home opened: the choice is made at the click.
        RuntimeEnvironment.setQualifiers("+land");
        assertOpens(reopened, reopened.findViewById(R.id.openLinear), InvoiceLandscapeActivity.class);
    }

    @Test
    public void companyWithoutDefaultGoodsIsWarnedAndBackAsksOnceMore() {
        // Stale values are stored first so the test can show that signing in as a company without
        // default goods removes them.
        SPUtils.getInstance().put("defaultGoods", "旧商品");
        SPUtils.getInstance().put("sl", "0.13");
        MainActivity home = signIn(registerCompany(false), MainActivity.class);
        waitForToast("您未设置默认商品，请到后台设置");
        assertFalse(SPUtils.getInstance().contains("defaultGoods"));
        assertFalse(SPUtils.getInstance().contains("sl"));

        // Toasts are cleared so that toast() returns the back-press message and not the earlier
        // warning.
        ShadowToast.reset();
        home.onBackPressed(); // only the first press: the second one ends the process
        assertEquals("再按一次退出程序", toast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeLetsThePrinterServiceGoWhenDestroyed() {
        // Builds, sets up and destroys home; afterwards no service connection may remain bound.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    /**
     * A true performClick shows a listener ran, and the next started intent is then matched by
     * class name.
     */
    private static void assertOpens(Activity from, View view, Class<? extends Activity> screen) {
        assertTrue(view.performClick());
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }
}
