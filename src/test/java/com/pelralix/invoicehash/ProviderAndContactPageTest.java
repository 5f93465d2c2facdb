/*
 * Follows two information pages. From the sign-in screen, the provider link opens
 * WebDetailActivity titled with the provider name; its WebView must have loaded a fixed image
 * address, and its back button closes it. After registering and signing in, the service row in
 * settings opens ServiceActivity. That screen's visible text must contain the contact heading
 * followed by its advice, and its back icon closes it.
 */
package com.pelralix.invoicehash;

import android.webkit.WebView;

import com.pelralix.invoicehash.activity.login.LoginActivity;
import com.pelralix.invoicehash.activity.login.WebDetailActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.activity.main.ServiceActivity;
import com.pelralix.invoicehash.activity.main.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the provider page from the sign-in screen and the contact page from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProviderAndContactPageTest {

    @Test
    public void providerPageFromSignInAndContactPageFromSettings() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_provider);
        WebDetailActivity provider = next(login, WebDetailActivity.class);
        assertEquals("上海电子发票服务商", text(provider, R.id.title_name));
        WebView page = provider.findViewById(R.id.web_detail);
        // The WebView's shadow records the last address it was asked to load, so the page is
        // checked without any network fetch.
        assertEquals("http://img.example/uploadupload/notFoundFolder/electric_fp_20190903151440.jpg",
                shadowOf(page).getLastLoadedUrl());
        click(provider, R.id.title_back);
        assertTrue(provider.isFinishing());

        // A signed-in company is needed because settings is reached from home.
        MainActivity home = signIn(registerCompany(false), MainActivity.class);
        SettingActivity settings = openSettings(home);
        click(settings, R.id.rl_service);
        ServiceActivity contact = next(settings, ServiceActivity.class);
        String screen = screenText(contact.getWindow().getDecorView());
        // Heading and advice must be adjacent lines of screenText's output, which puts a newline
        // after each text, as the payment plan check shows.
        assertTrue(screen, screen.contains("联系客服\n使用中遇到问题，请联系为您开通本应用的服务商。"));
        click(contact, R.id.aiv_back);
        assertTrue(contact.isFinishing());
    }
}
