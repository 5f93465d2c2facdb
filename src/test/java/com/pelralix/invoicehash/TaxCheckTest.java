/*
 * Checks the tax-disk screen reached from home by reading which drawable each result row shows and
 * the stock text. One company is registered with Guangdong device data and default goods, and
 * every row shows the open icon. The other has neither, and its electronic stock is used up by
 * issuing invoices through the back end, so three rows show the close icon. `openCheck` waits
 * until no row still reads "检测中" before anything is read.
 */
package com.pelralix.invoicehash;

import android.view.View;
import android.widget.ImageView;

import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.activity.tax.TaxDetectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the tax-disk check shows device state, goods info, invoice stock and default goods. */
@RunWith(RobolectricTestRunner.class)
public class TaxCheckTest {

    @Test
    public void taxCheckShowsTheFourResults() {
        // `registerCompany(true)` sends a device number `sbbh` and the default goods 餐饮服务.
        MainActivity main = signIn(registerCompany(true), MainActivity.class);
        TaxDetectionActivity tax = openCheck(main);
        assertEquals(R.mipmap.icon_open, icon(tax, R.id.aiv_device_state));
        // With the device online, its time line is hidden rather than showing a message.
        assertEquals(View.GONE, tax.findViewById(R.id.atv_device_time).getVisibility());
        assertEquals(R.mipmap.icon_open, icon(tax, R.id.aiv_goods_info));
        assertEquals(R.mipmap.icon_open, icon(tax, R.id.aiv_enabled_invoice));
        // A new company starts with 100 electronic, 50 ordinary and 20 special invoices.
        assertEquals("电子发票:余量100张\n普通发票:余量50张\n专用发票:余量20张", text(tax, R.id.atv_enabled_invoice));
        assertEquals(R.mipmap.icon_open, icon(tax, R.id.aiv_default_goods));
    }

    /** A company without a device number or default goods, whose electronic stock is used up. */
    @Test
    public void offlineDeviceEmptyStockAndNoDefaultGoodsShowTheCloseIcon() {
        MainActivity main = signIn(registerCompany(false), MainActivity.class);
        // Each `issueInvoice` asks for a QR code and claims it over plain OkHttp, so 100 of them
        // take the electronic stock from 100 to 0. Ordinary and special stock stay at 50 and 20.
        for (int i = 0; i < 100; i++) {
            issueInvoice("1.00", "Buyer");
        }
        TaxDetectionActivity tax = openCheck(main);
        assertEquals(R.mipmap.icon_close, icon(tax, R.id.aiv_device_state));
        assertEquals("该设备不在线", text(tax, R.id.atv_device_time));
        // The goods-info row stays open even without a default good.
        assertEquals(R.mipmap.icon_open, icon(tax, R.id.aiv_goods_info));
        assertEquals(R.mipmap.icon_close, icon(tax, R.id.aiv_enabled_invoice));
        assertEquals("电子发票:余量0张\n普通发票:余量50张\n专用发票:余量20张", text(tax, R.id.atv_enabled_invoice));
        assertEquals(R.mipmap.icon_close, icon(tax, R.id.aiv_default_goods));
    }

    /** Opens the check from home and waits until no row shows "检测中..." any more. */
    private static TaxDetectionActivity openCheck(MainActivity main) {
        click(main, R.id.detectionLinear);
        TaxDetectionActivity tax = next(main, TaxDetectionActivity.class);
        // The check is done only when no row still shows "检测中". `waitFor` gives up after 15
        // seconds.
        waitFor(() -> !screenText(tax.getWindow().getDecorView()).contains("检测中"));
        return tax;
    }

    private static int icon(TaxDetectionActivity tax, int id) {
        ImageView view = tax.findViewById(id);
        // A hidden icon fails here instead of comparing a drawable nobody sees.
        assertEquals(View.VISIBLE, view.getVisibility());
        // `getCreatedFromResId` gives the mipmap id the drawable was loaded from, which lets it be
        // compared with `icon_open` and `icon_close`.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
