/*
 * Checks the self-service receipt for several terminal makers, setting the maker on ShadowBuild
 * before the app picks how to print. Most tests sign in and open self-service, then key an amount,
 * type an invoice remark and a receipt note, and print. The print helper then checks what each
 * receipt must carry: the company name, a deadline three days out, and the note but not the
 * remark. An unknown maker is told printing is unsupported. newlandService must run before the
 * Newland tests so the app's bind reaches a service, and the landscape test checks content handed
 * to another app through an intent.
 */
package com.pelralix.invoicehash;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.nld.cloudpos.service.CloudPosDeviceService;
import com.pelralix.invoicehash.activity.invoice.InvoiceMakeActivity;
import com.pelralix.invoicehash.activity.invoice.printer.NewLandPrinter;
import com.pelralix.invoicehash.activity.landscape.InvoiceLandscapeActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the self-service receipt on each terminal's built-in printer, chosen by the maker. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintingTest {
    static final String END = "加入卡包或下载电子发票";

    /** The preferences (SPUtils) outlive a test in this JVM: each test starts as a fresh install. */
    @Before
    @After
    public void freshSettings() {
        clearSettings();
    }

    @Test
    public void landiPrintsTheReceipt() {
        String receipt = printOn("LANDI", "12.5", "谢谢惠顾");
        // The QR line points at the claim path under the back end's base URL, read from a system
        // property.
        assertTrue(receipt, receipt.contains("[QR " + System.getProperty("invoicehash.baseUrl") + "claim/"));
        // 12.5 keyed on the keypad prints with two decimals as 12.50.
        assertTrue(receipt, receipt.contains("本次开票金额: 12.50"));
        // The buyer scans the QR code: it claims the invoice the app asked for.
        JSONObject invoice = claim(qrOf(receipt), "王五");
        // The claimed invoice holds the amount, the remark that the receipt left out, and the
        // registered company as seller.
        assertEquals("12.50", invoice.getString("sumPrice"));
        assertEquals("发票备注不上小票", invoice.getString("remark"));
        assertEquals(SPUtils.getInstance().getString("companyName"), invoice.getString("saleCompanyName"));
    }

    @Test
    public void newlandPrintsTheReceipt() {
        newlandService();
        String receipt = printOn("newland", "0.05", "二号桌");
        assertTrue(receipt, receipt.contains("[QR " + System.getProperty("invoicehash.baseUrl") + "claim/"));
        assertTrue(receipt, receipt.contains("本次开票金额: 0.05"));
        // The job printed, the device service is let go.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void newlandServiceLostBeforeThePrintIsNoCrash() {
        ComponentName cn = newlandService();
        // Asking for the printer makes the app bind the device service.
        NewLandPrinter.getInstance().getPrinter(Robolectric.buildActivity(InvoiceMakeActivity.class).setup().get());
        // waitFor with a condition that is already true still runs the queued main-looper work, so
        // the bind completes and its connection is listed.
        waitFor(() -> true);
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        // The most recent connection is dropped before anything is printed.
        bound.get(bound.size() - 1).onServiceDisconnected(cn);
        NewLandPrinter.getInstance().initPrinter("http://qr/", "1", "", 3); // nothing to print on, no crash
    }

    /** Installs the Newland device service stand-in for the app to bind. */
    static ComponentName newlandService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(app, CloudPosDeviceService.class);
        // The service component and its action filter are registered with the package manager, so
        // an intent for the action resolves to it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(CloudPosDeviceService.ACTION));
        IBinder service = Robolectric.setupService(CloudPosDeviceService.class).onBind(new Intent(CloudPosDeviceService.ACTION));
        // A bind to the action with this component gets back the binder created above, so the app
        // and the service run in one process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CloudPosDeviceService.ACTION).setComponent(cn), cn, service);
        // The component is returned so a test can report it disconnected.
        return cn;
    }

    @Test
    public void xgdPrintsTheReceipt() {
        String receipt = printOn("XGD", "300", "外带");
        // This maker's receipt carries the code as a 380x380 image instead of a QR line; 300
        // prints as 300.00.
        assertTrue(receipt, receipt.contains("[image 380x380]"));
        assertTrue(receipt, receipt.contains("本次开票金额: 300.00"));
    }

    @Test
    public void unknownMakerIsToldAndTheAmountIsCleared() {
        ShadowBuild.setManufacturer("HUAWEI");
        InvoiceMakeActivity make = selfService(signIn(registerCompany(true), MainActivity.class), InvoiceMakeActivity.class);
        keypad(make, "5");
        click(make, R.id.atv_invoice_print);
        waitForToast("尚未适配您的机型，无法正常打印");
        // After the refusal the amount field is reset to the zero string resource.
        assertEquals(make.getString(R.string.text_0), text(make, R.id.atv_price));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeLandiHandsTheReceiptToAllinpay() {
        ShadowBuild.setManufacturer("LANDI");
        InvoiceLandscapeActivity land = selfService(signIn(registerCompany(true), MainActivity.class),
                InvoiceLandscapeActivity.class);
        // The check polls until the print button exists before keying in.
        waitFor(() -> land.findViewById(R.id.atv_invoice_print) != null);
        keypad(land, "36.8");
        type(land, R.id.aet_edit, "欢迎再来");
        click(land, R.id.atv_invoice_print);
        // Printing here starts another app's activity instead of printing directly, so the check
        // waits until that start is recorded.
        waitFor(() -> shadowOf(land).peekNextStartedActivity() != null);
        Intent allinpay = shadowOf(land).getNextStartedActivity();
        assertEquals(new ComponentName("com.allinpay.usdk", "com.allinpay.usdk.MainActivity"), allinpay.getComponent());
        // The request travels as a JSON string extra, and its append-content field holds the
        // receipt text.
        String content = JSON.parseObject(allinpay.getStringExtra("REQUEST")).getString("PRINT_APPEND_CONTENT");
        // The content must hold the company name on its own line, the picture marker, a three-day
        // deadline, 36.8 written as 36.80, and the note.
        for (String part : new String[] {SPUtils.getInstance().getString("companyName") + "\n", "PRINT_APPEND_PIC",
                "开票截止日期:" + deadline(3), "本次开票金额: 36.80", "商户批注: 欢迎再来"}) {
            assertTrue(content, content.contains(part));
        }
    }

    /** Home -> self-service on a terminal of this maker, printed on its built-in printer. */
    private static String printOn(String maker, String amount, String note) {
        ShadowBuild.setManufacturer(maker);
        return print(selfService(signIn(registerCompany(true), MainActivity.class), InvoiceMakeActivity.class), amount, note);
    }

    /** Types the amount, an invoice remark and a receipt note; prints; checks what all receipts show. */
    static String print(InvoiceMakeActivity make, String amount, String note) {
        keypad(make, amount);
        type(make, R.id.aet_edit_remark, "发票备注不上小票");
        type(make, R.id.aet_edit, note);
        // printed runs the click and returns the captured receipt text; END is handed to it as
        // well.
        String receipt = printed(END, () -> click(make, R.id.atv_invoice_print));
        assertTrue(receipt, receipt.contains(SPUtils.getInstance().getString("companyName")));
        assertTrue(receipt, receipt.contains("开票截止日期:" + deadline(3)));
        // The note follows its label and ends a line, while the remark typed above must be absent.
        assertTrue(receipt, receipt.contains("商户批注: " + note + "\n") && !receipt.contains("发票备注不上小票"));
        return receipt;
    }
}
