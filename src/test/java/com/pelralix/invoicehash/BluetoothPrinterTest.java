/*
 * Robolectric tests that drive printer setup through the real screens. pair puts chosen devices
 * into the shadow adapter's bonded set, a registered company signs in, and tapDevice walks home,
 * settings, maker list and scan list and confirms the connect or disconnect dialog. After a
 * connection, ReceiptPrintingTest.print produces a receipt whose text is checked for the image
 * size and the amount line. The settings label and the built-in printer checkbox are checked after
 * each change. A third test binds ScanAdapter rows directly to show that a reused row loses its
 * connected marker.
 */
package com.pelralix.invoicehash;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.pelralix.invoicehash.activity.invoice.InvoiceMakeActivity;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelralix.invoicehash.activity.main.DeviceBean;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.activity.main.ScanAdapter;
import com.pelralix.invoicehash.activity.main.ScanPrinterActivity;
import com.pelralix.invoicehash.activity.main.SelectedBluetoothActivity;
import com.pelralix.invoicehash.activity.main.SettingActivity;
import com.smartdevice.sdk.printer.PrintService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.pelralix.invoicehash.ReceiptPrintingTest.print;
import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14, and job 15's Bluetooth printers: settings -> Bluetooth printer -> maker -> scan (the
 * paired devices) -> connect, print a self-service receipt on it, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {
    /**
     * Set by tapDevice and used by backToSettings and the assertions, so each flow must call
     * tapDevice before those.
     */
    private ActivityController<SettingActivity> settings;
    private ActivityController<SelectedBluetoothActivity> makers;

    /** The ZKC service and the preferences are statics that outlive a test in this JVM. */
    @Before
    @After
    public void freshDevice() {
        // Disconnecting and clearing on both sides of every test means a link or preference from
        // one test cannot affect the next.
        PrintService.pl().disconnect();
        clearSettings();
    }

    @Test
    public void zkcPrinterConnectsPrintsAndDisconnects() {
        String phone = registerCompany(true);
        // A second, non-printer device is paired so the scan list has an extra unconnected row.
        pair("ZKC-58", "00:11:22:33:44:01", "耳机", "00:11:22:33:44:02");
        MainActivity home = signIn(phone, MainActivity.class);
        ScanPrinterActivity scan = tapDevice(home, "智谷电", "ZKC-58", "您确认要连接此蓝牙设备吗？");
        assertTrue(screenText(scan.findViewById(R.id.rv_scan)).contains("耳机"));
        // The scan screen closes itself after connecting; waiting for that keeps the settings
        // checks from running too early.
        waitFor(scan::isFinishing);
        backToSettings();
        assertEquals("蓝牙设备已连接", toast());
        assertEquals("已连接: ZKC-58", text(settings.get(), R.id.atv_setting_bluetooth));
        // Once the Bluetooth printer is connected, the built-in printer box is unticked, so the
        // receipt below goes to the Bluetooth printer.
        assertFalse(((CheckBox) settings.get().findViewById(R.id.cb_selected_printer)).isChecked());
        String receipt = print(selfService(home, InvoiceMakeActivity.class), "66.6", "ZKC小票");
        // The amount is printed with two decimals, e.g. "66.6" becomes 66.60; the image marker
        // here is 380x380, against 384x380 in the next test.
        assertTrue(receipt, receipt.contains("[image 380x380]") && receipt.contains("本次开票金额: 66.60"));

        scan = tapDevice(home, "智谷电", "ZKC-58", "您要断开此蓝牙设备吗？");
        // After disconnecting, no row in the scan list carries the connected text.
        assertFalse(screenText(scan.findViewById(R.id.rv_scan)).contains("已连接"));
        click(scan, R.id.aiv_back);
        backToSettings();
        assertEquals("选择蓝牙连接", text(settings.get(), R.id.atv_setting_bluetooth));
        // Unticking the built-in printer with no Bluetooth printer connected: printing is refused.
        click(settings.get(), R.id.cb_selected_printer);
        // A fresh input screen with the built-in printer unticked and no Bluetooth printer
        // connected.
        InvoiceMakeActivity make = selfService(home, InvoiceMakeActivity.class);
        keypad(make, "1");
        click(make, R.id.atv_invoice_print);
        // The print tap ends in this toast instead of a receipt.
        waitForToast("未连接蓝牙打印机，请到设置界面连接蓝牙设备");
    }

    @Test
    public void xprinterConnectsThroughTheHomeBinderAndPrints() {
        // Set up before sign-in, so it is in place by the time the home screen opens.
        bindPosprinter();
        String phone = registerCompany(true);
        pair("XP-58", "00:11:22:33:44:03");
        MainActivity home = signIn(phone, MainActivity.class);
        ScanPrinterActivity scan = tapDevice(home, "芯烨热敏票据打印机", "XP-58", "您确认要连接此蓝牙设备吗？");
        // Here success shows as a toast, which is awaited before the scan screen is checked for
        // finishing.
        waitForToast("蓝牙设备已连接");
        assertTrue(scan.isFinishing());
        backToSettings();
        assertEquals("已连接: XP-58", text(settings.get(), R.id.atv_setting_bluetooth));
        // Back through the maker list, whose ZKC link is down, the built-in printer is ticked again.
        CheckBox builtIn = settings.get().findViewById(R.id.cb_selected_printer);
        assertTrue(builtIn.isChecked());
        // Unticking the built-in printer sends the receipt to the connected Bluetooth printer.
        builtIn.performClick();
        String receipt = print(selfService(home, InvoiceMakeActivity.class), "8", "XP小票");
        // e.g. "8" prints as 8.00.
        assertTrue(receipt, receipt.contains("[image 384x380]") && receipt.contains("本次开票金额: 8.00"));
    }

    @Test
    public void scanRowReusedForAnUnconnectedDeviceHidesTheMarker() {
        // First row connected, second not; binding both to one holder mimics RecyclerView reusing
        // a row.
        ScanAdapter adapter = new ScanAdapter(Arrays.asList(new DeviceBean("ZKC-58", "00:11:22:33:44:01", true),
                new DeviceBean("耳机", "00:11:22:33:44:02", false)));
        // View type 0 on a bare FrameLayout parent; creating and binding a holder needs no
        // RecyclerView.
        BaseViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // GONE is required, not merely INVISIBLE, so the stale marker takes no space either.
        assertEquals(View.GONE, row.getView(R.id.atv_connected).getVisibility());
    }

    /**
     * Arguments alternate name and address; an odd count fails when the loop reads the missing
     * address.
     */
    private static void pair(String... namesAndAddresses) {
        // Granted before the devices are named and the bonded set is installed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = new HashSet<>();
        for (int i = 0; i < namesAndAddresses.length; i += 2) {
            BluetoothDevice device = adapter.getRemoteDevice(namesAndAddresses[i + 1]);
            shadowOf(device).setName(namesAndAddresses[i]);
            paired.add(device);
        }
        // Replaces the whole bonded set, so the scan list shows only the devices passed in this
        // call.
        shadowOf(adapter).setBondedDevices(paired);
    }

    /**
     * Home -> settings -> Bluetooth printer -> the maker -> the device in the scan list; checks and
     * confirms the dialog; returns the scan screen.
     */
    private ScanPrinterActivity tapDevice(MainActivity home, String maker, String device, String question) {
        clickText(home, "设置");
        settings = started(home, SettingActivity.class);
        click(settings.get(), R.id.rl_bluetooth);
        makers = started(settings.get(), SelectedBluetoothActivity.class);
        row(makers.get(), R.id.rv_bluetooth, maker).performClick();
        ScanPrinterActivity scan = next(makers.get(), ScanPrinterActivity.class);
        row(scan, R.id.rv_scan, device).performClick();
        // The latest dialog is the one the tap raised: its title is the question and its message
        // the device name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getTitle());
        assertEquals(device, shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return scan;
    }

    /** Back on the maker list (resumed), then back on the settings screen (resumed). */
    private void backToSettings() {
        // Pausing and resuming runs each screen's onResume again before its state is read.
        makers.pause().resume();
        click(makers.get(), R.id.title_back);
        settings.pause().resume();
    }

    /** The list row that shows this text, once the list has laid it out. */
    private static View row(Activity screen, int list, String label) {
        RecyclerView rows = screen.findViewById(list);
        // A one-element array lets the lambda hand back its find, since captured locals must be
        // effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                // If several rows match, the last one in child order wins.
                if (screenText(rows.getChildAt(i)).contains(label)) {
                    found[0] = rows.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
