/*
 * Drives the goods-invoice screen end to end under Robolectric. Goods are picked from the search
 * dialog, edited in the row dialog and deleted from the list, and the price and tax totals are
 * checked after each change. The helpers at the bottom wrap the UI steps: openIssue signs in and
 * waits for the drawer name, addGoods narrows the dialog's four goods to one and picks it, edit
 * opens a row's dialog, and save fills and confirms it. Tests then follow the invoice to the
 * verify screen and the printed receipt, and claim it through its QR to read what the back end
 * stored.
 */
package com.pelralix.invoicehash;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.activity.main.InvoiceVerifyActivity;
import com.pelralix.invoicehash.activity.main.IssueInvoiceActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.callback.CallbackManager;
import com.pelralix.invoicehash.callback.CallbackType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: goods invoice (goods dialog, edit, delete, totals, checks) -> verify screen -> receipt. */
@RunWith(RobolectricTestRunner.class)
public class GoodsInvoiceTest {

    @Test
    public void goodsInvoiceIsVerifiedAndPrinted() {
        // The returned phone is kept because the seller name, tax number and device number on the
        // verify screen are all built from it.
        String phone = registerCompany(true);
        IssueInvoiceActivity issue = openIssue(phone);
        addGoods(issue, "技术");
        // Price 180 times quantity 2 gives the row amount 360, and at 6% that line's tax is 21.6.
        save(edit(issue, 0), "180", "2");
        // The office supplies line keeps its listed 50.00 and quantity 1, which adds 6.5 of tax at
        // 13%.
        addGoods(issue, "办公");
        RecyclerView goods = issue.findViewById(R.id.rv_goods);
        // Rows are laid out asynchronously, so the test waits for both children before reading
        // them.
        waitFor(() -> goods.getChildCount() == 2);
        // The row text is name, price, quantity, amount, rate and the delete label. The edited
        // price stays as typed (180), while the untouched row keeps its listed two decimals.
        assertEquals("技术服务费\n180\n2\n360\n6%\n删除\n", screenText(goods.getChildAt(0)));
        assertEquals("办公用品\n50.00\n1\n50.00\n13%\n删除\n", screenText(goods.getChildAt(1)));
        // The amount is 360 + 50 = 410.00 and the tax is 21.6 + 6.5 = 28.1; the tax label is not
        // padded to two decimals.
        assertTotals(issue, "410.00", "28.1");
        type(issue, R.id.aet_info, "午餐");
        click(issue, R.id.atv_next);

        InvoiceVerifyActivity verify = next(issue, InvoiceVerifyActivity.class);
        waitFor(() -> "张三".equals(text(verify, R.id.atv_verify_drawer)));
        assertEquals("测试商贸" + phone, text(verify, R.id.atv_sale_name));
        // The tax number is a fixed prefix followed by the phone from its fourth character on.
        assertEquals("91440101MA" + phone.substring(3), text(verify, R.id.atv_tax_num));
        assertEquals("SB" + phone, text(verify, R.id.atv_device_no));
        assertEquals("410.00", text(verify, R.id.atv_verify_amount));
        assertEquals("28.1", text(verify, R.id.atv_verify_tax));
        assertEquals("午餐", text(verify, R.id.atv_verify_remark));
        assertEquals(2, ((RecyclerView) verify.findViewById(R.id.rv_verify)).getAdapter().getItemCount());

        // With isSetting false and the manufacturer set, the print click takes the built-in
        // printer path; printed runs the click and collects the output up to the given marker.
        SPUtils.getInstance().put("isSetting", false);
        ShadowBuild.setManufacturer("SUNMI");
        String receipt = printed("步骤四", () -> click(verify, R.id.atv_print));
        assertTrue(receipt.contains("本次开票金额: 410.00") && receipt.contains("商户批注: 午餐"));
        JSONObject issued = claim(qrOf(receipt), "丁公司");
        // The back end's billed total includes tax: 410.00 + 28.10 = 438.10.
        assertEquals("438.10", issued.getString("sumBillPrice"));
        // Goods lines keep the order they were added in, so the edited line with quantity 2 comes
        // first.
        assertEquals("技术服务费", issued.getJSONArray("goodsList").getJSONObject(0).getString("goodsName"));
        assertEquals("2", issued.getJSONArray("goodsList").getJSONObject(0).getString("goodsNum"));
    }

    @Test
    public void editRefusesEmptyOrZeroValuesAndTotalsFollowEditsAndDeletes() {
        IssueInvoiceActivity issue = openIssue(registerCompany(true));
        // Next with an empty goods list is refused with a toast, and nothing opens.
        click(issue, R.id.atv_next);
        waitForToast("请您先选择要开票的商品");
        addGoods(issue, "技术");
        // The technical service line comes in at 200.00 and 6%, which gives 12 of tax.
        assertTotals(issue, "200.00", "12");
        Dialog edit = edit(issue, 0);
        // An empty value, zero and a lone dot are each refused, first for the price and then for
        // the quantity; a lone dot counts as empty, not as zero.
        save(edit, "", "1");
        waitForToast("商品单价不可为空");
        save(edit, "0", "1");
        waitForToast("商品单价不可为零");
        save(edit, ".", "1");
        waitForToast("商品单价不可为空");
        save(edit, "200", "");
        waitForToast("商品数量不可为空");
        save(edit, "200", "0");
        waitForToast("商品数量不可为零");
        save(edit, "200", ".");
        waitForToast("商品数量不可为空");
        // After every refusal the dialog stays open and the totals are unchanged.
        assertTrue(edit.isShowing());
        assertTotals(issue, "200.00", "12");
        // 200 × 5 = 1000.00, and 6% of that is 60.
        save(edit, "200", "5");
        assertFalse(edit.isShowing());
        assertTotals(issue, "1000.00", "60");
        addGoods(issue, "办公");
        // Adding office supplies gives 1000 + 50 = 1050.00 and 60 + 6.5 = 66.5.
        assertTotals(issue, "1050.00", "66.5");

        RecyclerView goods = issue.findViewById(R.id.rv_goods);
        waitFor(() -> goods.getChildCount() == 2);
        // Deleting the first row leaves only the 50.00 line at 6.5 tax. The totals update before
        // the list is laid out again, so the child count is waited for only after the assertion.
        assertTrue(goods.getChildAt(0).findViewById(R.id.atv_goods_delete).performClick());
        assertTotals(issue, "50.00", "6.5");
        waitFor(() -> goods.getChildCount() == 1);
        assertTrue(goods.getChildAt(0).findViewById(R.id.atv_goods_delete).performClick());
        // With no rows left, both totals are blank rather than zero.
        assertTotals(issue, "", "");
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyViewAndAZeroPriceStopsNext() {
        IssueInvoiceActivity issue = openIssue(registerCompany(true));
        click(issue, R.id.atv_add_goods);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_dialog);
        // The dialog lists all four of the company's goods before any search.
        waitFor(() -> rows.getChildCount() == 4);
        // The search matches part of a name: the first term matches two rows, the service-fee term
        // one, and the shorter service term three.
        search(dialog, "餐饮");
        waitFor(() -> rows.getChildCount() == 2);
        search(dialog, "服务费");
        waitFor(() -> rows.getChildCount() == 1);
        search(dialog, "服务");
        waitFor(() -> rows.getChildCount() == 3);
        search(dialog, "咖啡");
        // A search with no match shows only the empty-view text in place of rows.
        waitFor(() -> "暂无商品\n".equals(screenText(rows)));
        search(dialog, "");
        waitFor(() -> rows.getChildCount() == 4);
        assertTrue(dialog.findViewById(R.id.atv_dialog_back).performClick());
        assertFalse(dialog.isShowing());

        // A goods line priced at zero, handed over as the goods dialog does.
        CallbackManager.getInstance().<JSONObject>getCallback(CallbackType.TAG_GOODS_CLICK).executeCallback(new JSONObject()
                .fluentPut("goodsName", "赠品").fluentPut("goodsPrice", "0.00").fluentPut("goodsNum", "1").fluentPut("taxRate", "0.06"));
        // A zero price makes both totals zero, shown as 0.00 and 0.
        assertTotals(issue, "0.00", "0");
        click(issue, R.id.atv_next);
        waitForToast("您所选商品金额不可为零");
        // No activity was started, so the verify screen never opened.
        assertNull(shadowOf(issue).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTenPercentRateShowsAsTenPercent() {
        IssueInvoiceActivity issue = openIssue(registerCompany(true));
        click(issue, R.id.atv_add_goods);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_dialog);
        waitFor(() -> rows.getChildCount() == 4);
        // The back end sends the first goods item at 10%.
        ((BaseQuickAdapter<JSONObject, ?>) rows.getAdapter()).getData().get(0).put("taxRate", "0.10");
        // notifyItemChanged rebinds the row so that the changed rate reaches the screen; a dialog
        // row shows name, price and rate.
        rows.getAdapter().notifyItemChanged(0);
        waitFor(() -> "餐饮服务\n100.00\n10%\n".equals(screenText(rows.getChildAt(0))));
        // Picking the row adds it to the invoice with quantity 1.
        rows.getChildAt(0).performClick();
        RecyclerView goods = issue.findViewById(R.id.rv_goods);
        waitFor(() -> goods.getChildCount() == 1);
        assertEquals("餐饮服务\n100.00\n1\n100.00\n10%\n删除\n", screenText(goods.getChildAt(0)));
        // 100.00 at 10% gives 10 of tax.
        assertTotals(issue, "100.00", "10");
        // The edit dialog shows the same rate text as the list row.
        assertEquals("10%", ((TextView) edit(issue, 0).findViewById(R.id.aet_edit_tax)).getText().toString());
    }

    @Test
    public void aZeroQuantityCountsAsOneInRowAndTotals() {
        IssueInvoiceActivity issue = openIssue(registerCompany(true));
        // The goods line is handed straight to the callback that the goods dialog uses, here with
        // quantity "0".
        CallbackManager.getInstance().<JSONObject>getCallback(CallbackType.TAG_GOODS_CLICK).executeCallback(new JSONObject()
                .fluentPut("goodsName", "茶叶").fluentPut("goodsPrice", "20.00").fluentPut("goodsNum", "0").fluentPut("taxRate", "0.13"));
        // Quantity 0 is counted as 1, so the amount is 20.00 and the 13% tax is 2.6.
        assertTotals(issue, "20.00", "2.6");
        RecyclerView goods = issue.findViewById(R.id.rv_goods);
        waitFor(() -> goods.getChildCount() == 1);
        assertEquals("茶叶\n20.00\n1\n20.00\n13%\n删除\n", screenText(goods.getChildAt(0)));
    }

    @Test
    public void aGoodsInvoicePrintsOnNewland() {
        IssueInvoiceActivity issue = openIssue(registerCompany(true));
        addGoods(issue, "办公");
        click(issue, R.id.atv_next);
        InvoiceVerifyActivity verify = next(issue, InvoiceVerifyActivity.class);
        // This uses the same print setup as the first test but with another manufacturer; the
        // ReceiptPrintingTest helper prepares that printer service, and END marks the end of its
        // output.
        SPUtils.getInstance().put("isSetting", false);
        ShadowBuild.setManufacturer("newland");
        ReceiptPrintingTest.newlandService();
        String receipt = printed(ReceiptPrintingTest.END, () -> click(verify, R.id.atv_print));
        assertTrue(receipt, receipt.contains("本次开票金额: 50.00"));
    }

    /**
     * Signs in, opens the issue screen from home, and waits until the drawer name has loaded,
     * which shows that the screen's data has arrived.
     */
    private static IssueInvoiceActivity openIssue(String phone) {
        MainActivity main = signIn(phone, MainActivity.class);
        click(main, R.id.llc_issue);
        IssueInvoiceActivity issue = next(main, IssueInvoiceActivity.class);
        waitFor(() -> "张三".equals(text(issue, R.id.atv_drawer)));
        return issue;
    }

    /**
     * Setting the search field's text is enough to run the filter; no button is pressed.
     */
    private static void search(Dialog dialog, String text) {
        ((TextView) dialog.findViewById(R.id.aet_dialog_search)).setText(text);
    }

    /** Opens the goods dialog, searches the company's goods and picks the only match. */
    private static void addGoods(IssueInvoiceActivity issue, String name) {
        click(issue, R.id.atv_add_goods);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.rv_dialog);
        // All four rows must be loaded before the search so that the filter acts on real data;
        // picking the single match closes the dialog.
        waitFor(() -> rows.getChildCount() == 4);
        search(dialog, name);
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Waits until the row exists, clicks it and returns the dialog it opened. Because refusals
     * keep that dialog open, the same object can be saved again.
     */
    private static Dialog edit(IssueInvoiceActivity issue, int row) {
        RecyclerView goods = issue.findViewById(R.id.rv_goods);
        waitFor(() -> goods.getChildCount() > row);
        goods.getChildAt(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills price and quantity, then confirms. performClick returns true only when a listener
     * handled the click, so the assertion shows the button is wired.
     */
    private static void save(Dialog edit, String price, String num) {
        ((TextView) edit.findViewById(R.id.aet_edit_price)).setText(price);
        ((TextView) edit.findViewById(R.id.aet_edit_num)).setText(num);
        assertTrue(edit.findViewById(R.id.atv_edit_sure).performClick());
    }

    /**
     * Compares the two total labels as text, so their formatting is part of what is checked.
     */
    private static void assertTotals(IssueInvoiceActivity issue, String price, String tax) {
        assertEquals(price, text(issue, R.id.atv_all_price));
        assertEquals(tax, text(issue, R.id.atv_all_tax));
    }
}
