/*
 * Exercises the invoice query screen: its paged list, the count and amount labels, the filter
 * popup with buyer, number, date and type fields, and opening a row. openQuery waits for the first
 * page. confirm drives the popup and waits until the list has been replaced with the expected
 * count. listRequests wraps the app's OkHttp client with an interceptor that records each list
 * request body and can fail one request for a chosen page. Each listRequests call wraps whatever
 * client is current at that moment, so interceptors from earlier calls in the same test stay in
 * the chain.
 */
package com.pelralix.invoicehash;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.pelralix.invoicehash.activity.invoice.InvoiceDetailActivity;
import com.pelralix.invoicehash.activity.invoice.InvoiceInquireActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the paged invoice list, its filter popup, and a row opening the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceQueryTest {

    @Test
    public void invoiceListFiltersByBuyerAndNumberAndOpensARow() {
        MainActivity main = signIn(registerCompany(true), MainActivity.class);
        JSONObject other = null;
        // Sixteen invoices of 10.00 are issued, and only the eighth goes to the second buyer, so
        // the buyer filter has exactly one hit; other ends up holding the last invoice issued.
        for (int i = 0; i < 16; i++) {
            other = issueInvoice("10.00", i == 7 ? "乙商店" : "甲商店");
        }
        InvoiceInquireActivity query = openQuery(main, 16);
        RecyclerView list = query.findViewById(R.id.rv_inquire);
        // The first page holds 15 rows although 16 exist.
        assertEquals(15, list.getAdapter().getItemCount());
        // The amount label covers all 16 invoices: 16 × 10.30 = 164.80, where 10.30 is 10.00 with
        // 3% added.
        assertEquals("发票金额: 164.80元", text(query, R.id.atv_invoice_price));
        String row = screenText(list.getChildAt(0));
        assertTrue(row, row.contains("电子发票") && row.contains("开票成功") && row.contains("甲商店") && row.contains("10.30"));

        // A buyer field of "乙" matches only the one invoice to that buyer.
        confirm(query, popup -> fill(popup, R.id.aet_invoice_head, "乙"), 1);
        assertTrue(screenText(list).contains("乙商店"));
        // Filtering by the last invoice's number alone also matches one row.
        String number = other.getString("oldBillNum");
        confirm(query, popup -> fill(popup, R.id.aet_invoice_no, number), 1);
        assertTrue(screenText(list).contains(number));

        list.getChildAt(0).performClick();
        InvoiceDetailActivity detail = next(query, InvoiceDetailActivity.class);
        assertEquals(number, text(detail, R.id.atv_detail_number));
    }

    @Test
    public void loadMoreAsksForTheNextPageAndStopsAtTheTotal() throws Exception {
        MainActivity main = signIn(registerCompany(true), MainActivity.class);
        for (int i = 0; i < 16; i++) {
            issueInvoice("1.00", "甲商店");
        }
        List<JSONObject> asked = listRequests();
        InvoiceInquireActivity query = openQuery(main, 16);
        RecyclerView list = query.findViewById(R.id.rv_inquire);
        // Scrolling near the end of the first 15 rows loads page 2, which brings the count to 16.
        list.scrollToPosition(14);
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        list.scrollToPosition(15);
        waitFor(() -> list.findViewHolderForAdapterPosition(15) != null);
        waitFor(() -> true);
        Thread.sleep(500); // time for a further request, if one were asked for
        // Exactly two requests are made, pages 1 and 2; once the total is reached, no further page
        // is asked for.
        assertEquals(2, asked.size());
        assertEquals(1, asked.get(0).getIntValue("pageNum"));
        assertEquals(2, asked.get(1).getIntValue("pageNum"));
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedRefreshKeepsTheRowsAndAFailedPageIsAskedAgain() throws Exception {
        MainActivity main = signIn(registerCompany(true), MainActivity.class);
        for (int i = 0; i < 16; i++) {
            issueInvoice("1.00", "甲商店");
        }
        InvoiceInquireActivity query = openQuery(main, 16);
        RecyclerView list = query.findViewById(R.id.rv_inquire);
        // The next request for page 1, which is the refresh confirmed below, fails with HTTP 500.
        listRequests(1, 500);
        click(query, R.id.atv_filter);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.atv_pop_confirm);
        waitForToast("服务器异常 (HTTP 500)");
        // The old rows remain after the failure, and a row still opens the detail screen.
        list.getChildAt(0).performClick();
        next(query, InvoiceDetailActivity.class);

        List<JSONObject> asked = listRequests(2, 200); // page 2 answers status false once
        list.scrollToPosition(14);
        waitFor(() -> {
            list.getAdapter().notifyDataSetChanged(); // the last row is shown again
            return list.getAdapter().getItemCount() == 16;
        });
        // Request 0 is the page 2 request that failed, and request 1 is its repeat.
        assertEquals(2, asked.get(1).getIntValue("pageNum"));
    }

    @Test
    public void dismissingTheFilterQueriesWithThePicks() {
        MainActivity main = signIn(registerCompany(true), MainActivity.class);
        issueInvoice("5.00", "甲商店");
        InvoiceInquireActivity query = openQuery(main, 1);
        click(query, R.id.atv_filter);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picking a type and then tapping the popup's background dismisses it, which also runs the
        // query; the issued invoice does not match this type, so the count becomes 0.
        tap(popup, R.id.atv_common);
        tap(popup, R.id.pop_view);
        waitFor(() -> "发票数量: 0张".equals(text(query, R.id.atv_invoice_num)));
    }

    @Test
    public void quickRangesCustomDatesAndTypeSetTheQuery() throws Exception {
        MainActivity main = signIn(registerCompany(true), MainActivity.class);
        issueInvoice("5.00", "甲商店");
        List<JSONObject> asked = listRequests();
        InvoiceInquireActivity query = openQuery(main, 1);
        LocalDate today = LocalDate.now();
        // This is the first month of the current quarter; for example, month 8 gives (8 - 1) / 3 *
        // 3 + 1 = 7.
        LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);

        confirm(query, popup -> tap(popup, R.id.atv_pop_month), 1);
        // The month range runs from the first to the last day of the month.
        assertRange(asked, today.withDayOfMonth(1), today.withDayOfMonth(today.lengthOfMonth()));
        confirm(query, popup -> tap(popup, R.id.atv_pop_quarter), 1);
        // The quarter ends on the day before the next quarter starts.
        assertRange(asked, quarter, quarter.plusMonths(3).minusDays(1));
        confirm(query, popup -> tap(popup, R.id.atv_pop_year), 1);
        assertRange(asked, today.withDayOfYear(1), today.withDayOfYear(today.lengthOfYear()));

        LocalDate tomorrow = today.plusDays(1);
        // A range that starts tomorrow leaves out today's invoice, so 0 rows are expected.
        confirm(query, popup -> {
            pickDate(popup, R.id.llc_time_start, tomorrow);
            pickDate(popup, R.id.llc_time_end, tomorrow.plusDays(40));
            // The label keeps the picker's unpadded text; the query gets yyyy-MM-dd.
            assertEquals(tomorrow.getYear() + "-" + tomorrow.getMonthValue() + "-" + tomorrow.getDayOfMonth(),
                    ((TextView) popup.findViewById(R.id.atv_pop_start)).getText().toString());
        }, 0);
        assertRange(asked, tomorrow, tomorrow.plusDays(40));
        // Setting the range back to today brings the invoice back, so the type checks that follow
        // run on a range that includes it.
        confirm(query, popup -> {
            pickDate(popup, R.id.llc_time_start, today);
            pickDate(popup, R.id.llc_time_end, today);
        }, 1);

        confirm(query, popup -> tap(popup, R.id.atv_common), 0);
        // Each type tap sets its own code, and only atv_ele finds the invoice.
        assertEquals("007", last(asked).getString("billTypeCode"));
        confirm(query, popup -> tap(popup, R.id.atv_ele), 1);
        assertEquals("026", last(asked).getString("billTypeCode"));
        confirm(query, popup -> tap(popup, R.id.atv_use), 0);
        assertEquals("004", last(asked).getString("billTypeCode"));
    }

    /**
     * Opens the query screen from home and waits until the count label shows the expected total
     * and at least one row is drawn.
     */
    private static InvoiceInquireActivity openQuery(MainActivity main, int total) {
        click(main, R.id.selectLinear);
        InvoiceInquireActivity query = next(main, InvoiceInquireActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_inquire);
        waitFor(() -> ("发票数量: " + total + "张").equals(text(query, R.id.atv_invoice_num)) && list.getChildCount() > 0);
        return query;
    }

    /** Opens the filter popup, lets the action use it, confirms, and waits for the new rows. */
    private static void confirm(InvoiceInquireActivity query, Consumer<View> action, int count) {
        click(query, R.id.atv_filter);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        action.accept(popup);
        RecyclerView list = query.findViewById(R.id.rv_inquire);
        boolean[] answered = {false}; // the rows are replaced when the answer arrives
        // The observer is registered before confirming, so a list that already had the expected
        // count cannot pass the wait before the new answer replaces the rows.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { answered[0] = true; }
        });
        tap(popup, R.id.atv_pop_confirm);
        // The count label, the adapter's item count and the laid-out children must all equal
        // count.
        waitFor(() -> answered[0] && ("发票数量: " + count + "张").equals(text(query, R.id.atv_invoice_num))
                && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
    }

    private static void tap(View parent, int id) {
        assertTrue(parent.findViewById(id).performClick());
    }

    private static void fill(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /**
     * Opens the date dialog from the given row and sets the date; DatePickerDialog months are
     * zero-based, hence the minus one. It then confirms and waits for the dialog to close.
     */
    private static void pickDate(View popup, int id, LocalDate date) {
        tap(popup, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    private static JSONObject last(List<JSONObject> asked) {
        // Returns the most recently recorded request body.
        return asked.get(asked.size() - 1);
    }

    /**
     * LocalDate.toString yields yyyy-MM-dd, which both bounds in the request must match.
     */
    private static void assertRange(List<JSONObject> asked, LocalDate start, LocalDate end) {
        assertEquals(start.toString(), last(asked).getString("startTime"));
        assertEquals(end.toString(), last(asked).getString("endTime"));
    }

    /**
     * The list requests seen here never ask for page 0, so this call only records.
     */
    static List<JSONObject> listRequests() throws Exception {
        return listRequests(0, 0);
    }

    /**
     * Records the bodies of the list requests the app sends from now on (wraps the app's client);
     * the next one for page failPage is answered with code (200: a status-false body).
     */
    static List<JSONObject> listRequests(int failPage, int code) throws Exception {
        // The client is read through reflection from RxHttpUtils' private mOkClient field, then
        // rebuilt with the interceptor and set back.
        Field field = RxHttpUtils.class.getDeclaredField("mOkClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(RxHttpUtils.getInstance());
        // A CopyOnWriteArrayList is used because the interceptor may add entries from a network
        // thread while the test reads the list.
        List<JSONObject> asked = new CopyOnWriteArrayList<>();
        // The counter sits in an array so the lambda can change it; the post-decrement lets only
        // the first matching request fail.
        int[] fails = {1};
        RxHttpUtils.getInstance().setOkClient(client.newBuilder().addInterceptor(chain -> {
            // Only requests whose path ends in alreadyInvoicedList are recorded; all others pass
            // through untouched.
            if (chain.request().url().encodedPath().endsWith("alreadyInvoicedList")) {
                Buffer body = new Buffer();
                // The request body is written into an okio Buffer and parsed as JSON.
                chain.request().body().writeTo(body);
                asked.add(JSON.parseObject(body.readUtf8()));
                if (asked.get(asked.size() - 1).getIntValue("pageNum") == failPage && fails[0]-- > 0) {
                    // This built response never reaches the server. With code 200, only the body's
                    // false status marks the request as failed.
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                            .body(ResponseBody.create(MediaType.get("application/json"), "{\"status\":false}")).build();
                }
            }
            // Any other request, and any matched request after the single failure, goes on to the
            // server.
            return chain.proceed(chain.request());
        }).build());
        return asked;
    }
}
