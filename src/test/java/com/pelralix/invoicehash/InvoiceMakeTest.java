/*
 * Covers the self-service keypad screen and the landscape make pane: entering an amount, printing
 * a receipt with its remark and QR, and the refusals for a zero amount or a missing default goods
 * setting. keypad types characters on a pane and returns the amount it shows. print and refusal
 * both click the print button: print returns the receipt text and refusal returns the toast. print
 * is shared with HomeTest and InvoiceLandscapeTest.
 */
package com.pelralix.invoicehash;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.activity.invoice.InvoiceMakeActivity;
import com.pelralix.invoicehash.activity.landscape.InvoiceLandscapeActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: self-service invoicing on the keypad screen, printed on the SUNMI inner printer. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceMakeTest {

    @Test
    public void selfServiceInvoicePrintsTheReceipt() {
        SPUtils.getInstance().remove("sl");
        InvoiceMakeActivity make = selfService(signIn(registerCompany(true), MainActivity.class), InvoiceMakeActivity.class);
        View root = make.getWindow().getDecorView();
        keypad(root, "12.5");
        type(make, R.id.aet_edit_remark, "三号桌");
        type(make, R.id.aet_edit, "谢谢惠顾");
        ShadowBuild.setManufacturer("SUNMI");

        String receipt = print(root);
        // The receipt starts with the company name stored at sign-in.
        assertTrue(receipt.startsWith(SPUtils.getInstance().getString("companyName") + "\n"));
        assertTrue(receipt.contains("开票截止日期:" + deadline(3)));
        assertTrue(receipt.contains("本次开票金额: 12.50"));
        assertTrue(receipt.contains("商户批注: 谢谢惠顾"));
        // After a successful print the amount resets to 0.
        assertEquals("0", text(make, R.id.atv_price));
        // The QR holds the back end's claim link of the invoice just sent.
        JSONObject claimed = claim(qrOf(receipt), "某某公司");
        // The typed 12.5 is stored as 12.50.
        assertEquals("12.50", claimed.getString("sumPrice"));
        // The first remark field becomes the invoice remark; the second appears only as the
        // receipt's merchant note.
        assertEquals("三号桌", claimed.getString("remark"));
    }

    @Test
    public void keypadTakesLeadingZerosOneDotTwoDecimalsAndBackspace() {
        // The portrait screen and the landscape make pane share the rules.
        Activity portrait = Robolectric.buildActivity(InvoiceMakeActivity.class).setup().get();
        Activity landscape = Robolectric.buildActivity(InvoiceLandscapeActivity.class).setup().get();
        for (View root : new View[]{portrait.getWindow().getDecorView(), landscape.findViewById(R.id.make_container)}) {
            // Each call continues from the previous display. 00 collapses to a single 0. c deletes
            // a character and an empty display shows 0, so c followed by . stays 0. 0.05 builds up
            // to two decimals, after which a second dot or a third decimal is dropped. Four
            // deletes empty 0.05, and a further delete on an empty display keeps 0. 30. keeps its
            // trailing dot, and 1 then follows it.
            assertEquals("0", keypad(root, "00"));
            assertEquals("5", keypad(root, "c5"));
            assertEquals("0", keypad(root, "c.")); // no leading dot
            assertEquals("0.05", keypad(root, "0.05"));
            assertEquals("0.05", keypad(root, ".")); // one dot only
            assertEquals("0.05", keypad(root, "9")); // two decimals only
            assertEquals("0", keypad(root, "cccc"));
            assertEquals("0", keypad(root, "c")); // backspace on empty
            assertEquals("30.", keypad(root, "30."));
            assertEquals("30.1", keypad(root, "1"));
        }
    }

    @Test
    public void zeroAmountAndMissingDefaultGoodsAreRefused() {
        ShadowBuild.setManufacturer("SUNMI");
        // With a rate stored, only the zero check can refuse the amount.
        SPUtils.getInstance().put("sl", "0.03");
        Activity portrait = Robolectric.buildActivity(InvoiceMakeActivity.class).setup().get();
        Activity landscape = Robolectric.buildActivity(InvoiceLandscapeActivity.class).setup().get();
        for (View root : new View[]{portrait.getWindow().getDecorView(), landscape.findViewById(R.id.make_container)}) {
            // "0." has the value zero, so it is refused even though it was typed with a dot.
            keypad(root, "0.");
            assertEquals("输入的金额为 0", refusal(root));
        }
        // Without a stored rate, the print is refused for missing default goods.
        SPUtils.getInstance().remove("sl");
        for (View root : new View[]{portrait.getWindow().getDecorView(), landscape.findViewById(R.id.make_container)}) {
            // cc removes "0." before 8 is typed.
            keypad(root, "cc8");
            assertEquals("您未设置默认商品，无法使用打印功能", refusal(root));
            // A refused print keeps the amount, unlike a successful one, which resets it to 0.
            assertEquals("8", ((TextView) root.findViewById(R.id.atv_price)).getText().toString());
        }
    }

    /**
     * Clears earlier toasts so that the returned toast is the one raised by this click.
     */
    private static String refusal(View root) {
        ShadowToast.reset();
        assertTrue(root.findViewById(R.id.atv_invoice_print).performClick());
        return toast();
    }

    /** Clicks the print button on the built-in printer; returns the receipt printed. */
    static String print(View root) {
        // isSetting is removed before printing; printed runs the click and waits for output that
        // contains the "[QR " marker.
        SPUtils.getInstance().remove("isSetting");
        String receipt = printed("[QR ", () -> assertTrue(root.findViewById(R.id.atv_invoice_print).performClick()));
        assertFalse(receipt.isEmpty());
        return receipt;
    }
}
