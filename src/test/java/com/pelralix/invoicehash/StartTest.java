package com.pelralix.invoicehash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.allen.library.RxHttpUtils;
import com.pelralix.invoicehash.activity.login.LoginActivity;
import com.pelralix.invoicehash.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the manifest's launcher opens the sign-in screen on the HTTP client MyApplication builds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSignInScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(LoginActivity.class, first.getClass());
        String screen = TestSupport.screenText(first.getWindow().getDecorView());
        System.out.println("The first screen shows:\n" + screen);
        assertTrue(screen.contains("登录"));
    }
}
