package com.pelralix.invoicehash;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.*;

import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.activity.invoice.InvoiceMakeActivity;
import com.pelralix.invoicehash.activity.main.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the settings screen opened from home's "设置". */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** SPUtils keeps its values for the whole run: forget the printer choice and days. */
    @After
    public void forgetSettings() {
        clearSettings();
    }

    @Test
    public void settingsKeepValidDaysAndPrinterChoiceAndOpenTheirScreens() {
        MainActivity main = signIn(registerCompany(false), MainActivity.class);
        SettingActivity settings = openSettings(main);
        assertEquals("发票有效天数: 3天", text(settings, R.id.atv_setting_date));
        saveDays(settings, " ");
        waitForToast("输入正确的天数");
        assertEquals("发票有效天数: 3天", text(settings, R.id.atv_setting_date));
        saveDays(settings, "7");
        assertEquals("发票有效天数: 7天", text(settings, R.id.atv_setting_date));

        CheckBox builtIn = settings.findViewById(R.id.cb_selected_printer);
        assertTrue(builtIn.isChecked());
        builtIn.performClick();

        click(settings, R.id.rl_version); // Bugly's upgrade check: nothing to offer, the screen stays
        assertFalse(settings.isFinishing());
        click(settings, R.id.rl_bluetooth);
        assertEquals(SelectedBluetoothActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.rl_drawer);
        next(settings, DrawerSettingActivity.class);

        SettingActivity again = openSettings(main);
        assertEquals("发票有效天数: 7天", text(again, R.id.atv_setting_date));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_selected_printer)).isChecked());
    }

    /** The saved days set the receipt's deadline; the checkbox switches between built-in and Bluetooth printer. */
    @Test
    public void savedDaysAndPrinterChoiceAreUsedWhenInvoicing() {
        ShadowBuild.setManufacturer("SUNMI");
        SPUtils.getInstance().put("bluetooth", "XP-58"); // as the Bluetooth screens leave it
        MainActivity main = signIn(registerCompany(true), MainActivity.class);
        SettingActivity settings = openSettings(main);
        saveDays(settings, "7");
        click(settings, R.id.rl_date);
        assertEquals("7天", dayField().getHint().toString());
        ShadowDialog.getLatestDialog().dismiss();

        CheckBox builtIn = settings.findViewById(R.id.cb_selected_printer);
        builtIn.performClick(); // unchecked: the Bluetooth printer, of no known maker yet
        assertEquals("已连接: XP-58", text(settings, R.id.atv_setting_bluetooth));
        assertFalse(invoiceOneYuan(main).contains("开票截止日期"));
        waitForToast("尚未适配您的机型，无法正常打印");

        builtIn.performClick(); // checked again: the terminal's own printer
        assertEquals("选择蓝牙连接", text(settings, R.id.atv_setting_bluetooth));
        assertTrue(invoiceOneYuan(main).contains("开票截止日期:" + deadline(7)));
    }

    private static void saveDays(SettingActivity settings, String days) {
        click(settings, R.id.rl_date);
        dayField().setText(days);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true); // the dialog hands the click on through the main looper
    }

    private static EditText dayField() {
        return (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
    }

    /** Keys in 1 on the self-service screen and prints; returns what the printers wrote. */
    private static String invoiceOneYuan(MainActivity main) {
        click(main, R.id.openLinear);
        InvoiceMakeActivity make = next(main, InvoiceMakeActivity.class);
        click(make, R.id.atv_1);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            click(make, R.id.atv_invoice_print);
            waitFor(() -> text(make, R.id.atv_price).equals("0"));
            waitFor(() -> true);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
