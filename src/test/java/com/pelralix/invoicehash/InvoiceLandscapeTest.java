/*
 * Runs the landscape self-service screen under the land qualifier. That screen holds a make pane,
 * with the keypad and print button, and a query pane with the invoice list. One test prints from
 * the make pane, claims the invoice and refreshes the query pane through the filter popup. The
 * other uses InvoiceQueryTest.listRequests to fail one page request and one refresh, and checks
 * that the page is asked for again and that the existing rows stay.
 */
package com.pelralix.invoicehash;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.activity.invoice.InvoiceDetailActivity;
import com.pelralix.invoicehash.activity.landscape.InvoiceLandscapeActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: on a landscape terminal, self-service invoicing shows the make and the query panes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class InvoiceLandscapeTest {

    @Test
    public void makePaneInvoicesAndQueryPaneListsTheClaimedInvoice() {
        // The test starts with no stored rate, so the rate in use comes from this sign-in.
        SPUtils.getInstance().remove("sl");
        InvoiceLandscapeActivity screen = selfService(signIn(registerCompany(true), MainActivity.class),
                InvoiceLandscapeActivity.class);
        View make = screen.findViewById(R.id.make_container);
        View query = screen.findViewById(R.id.content_container);
        // Both panes live in the same activity.
        assertTrue(make.findViewById(R.id.atv_invoice_print) != null && query.findViewById(R.id.rv_query) != null);

        ShadowBuild.setManufacturer("SUNMI");
        keypad(make, "88.8");
        type(screen, R.id.aet_edit, "欢迎再来");
        String receipt = InvoiceMakeTest.print(make);
        // The keypad amount 88.8 is printed with two decimals.
        assertTrue(receipt, receipt.contains("本次开票金额: 88.80") && receipt.contains("商户批注: 欢迎再来"));
        assertEquals(1, claim(qrOf(receipt), "丙公司").getIntValue("creatResult")); // 开票成功

        // Confirming the (empty) filter queries the list again.
        click(screen, R.id.atv_filter);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(popup.findViewById(R.id.atv_pop_confirm).performClick());
        waitFor(() -> screenText(query).contains("丙公司"));
        // 88.80 with 3% added is 91.464, which is shown as 91.46.
        assertTrue(screenText(query).contains("91.46"));
    }

    @Test
    public void aFailedPageIsAskedAgainAndAFailedQueryKeepsTheRows() throws Exception {
        MainActivity home = signIn(registerCompany(true), MainActivity.class);
        // Eleven invoices leave a second page holding a single row.
        for (int i = 0; i < 11; i++) {
            issueInvoice("1.00", "甲商店");
        }
        // The next request for page 2 is answered with HTTP 503, once.
        List<JSONObject> asked = InvoiceQueryTest.listRequests(2, 503);
        InvoiceLandscapeActivity screen = selfService(home, InvoiceLandscapeActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_query);
        waitForToast("服务器异常 (HTTP 503)"); // the ten rows fit, so page 2 was asked at once
        list.getAdapter().notifyDataSetChanged(); // the last row is shown again
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Request 0 is page 1, request 1 is the failed page 2, and request 2 repeats page 2.
        assertEquals(2, asked.get(2).getIntValue("pageNum"));

        // The next request for page 1, which is the refresh below, fails with HTTP 500.
        InvoiceQueryTest.listRequests(1, 500);
        click(screen, R.id.atv_filter);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(popup.findViewById(R.id.atv_pop_confirm).performClick());
        waitForToast("服务器异常 (HTTP 500)");
        // The old rows stay after the failed refresh, so row 0 still opens the detail screen.
        list.getChildAt(0).performClick();
        next(screen, InvoiceDetailActivity.class);
    }
}
