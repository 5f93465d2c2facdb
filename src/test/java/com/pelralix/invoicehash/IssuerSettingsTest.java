/*
 * Checks that the issuer settings screen, opened from settings, loads the drawer given at
 * registration, refuses to save an empty drawer, and saves a new drawer and payee. The open helper
 * taps the settings row and returns the started screen. This lets the test open the screen a
 * second time and see that the new instance reads back what the first one saved.
 */
package com.pelralix.invoicehash;

import com.pelralix.invoicehash.activity.main.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.*;

/** Job 13: the issuer settings (drawer, payee, reviewer), opened from settings. */
@RunWith(RobolectricTestRunner.class)
public class IssuerSettingsTest {

    @Test
    public void issuerSettingsLoadAndSaveAndRefuseAnEmptyDrawer() {
        MainActivity main = signIn(registerCompany(true), MainActivity.class);
        SettingActivity settings = openSettings(main);
        DrawerSettingActivity issuer = open(settings);
        // Loading is asynchronous, so the check polls until the registered drawer shows.
        waitFor(() -> text(issuer, R.id.aet_drawer).equals("张三")); // the issuer given at registration

        // Clearing the drawer and tapping complete must raise the "drawer may not be empty" toast
        // and keep the screen open.
        type(issuer, R.id.aet_drawer, "");
        click(issuer, R.id.atv_complete);
        waitForToast("开票人不可为空");
        assertFalse(issuer.isFinishing());

        // Only the drawer is required: the reviewer stays empty.
        type(issuer, R.id.aet_drawer, "李四");
        type(issuer, R.id.aet_payee, "王五");
        click(issuer, R.id.atv_complete);
        waitForToast("保存成功");
        assertTrue(issuer.isFinishing());

        // A second instance reads the saved values, so these checks prove the save reached
        // storage.
        DrawerSettingActivity again = open(settings);
        waitFor(() -> text(again, R.id.aet_drawer).equals("李四"));
        assertEquals("王五", text(again, R.id.aet_payee));
        assertEquals("", text(again, R.id.aet_reviewer));
    }

    private static DrawerSettingActivity open(SettingActivity settings) {
        click(settings, R.id.rl_drawer);
        return next(settings, DrawerSettingActivity.class);
    }
}
