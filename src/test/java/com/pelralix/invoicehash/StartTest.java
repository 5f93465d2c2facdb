/*
 * Checks how the app starts under Robolectric: the launcher intent opens the sign-in activity, the
 * HTTP client answers 401 without a session and sends the user back to sign-in, the session cookie
 * survives a rebuilt client, and a failed request is toasted on sign-in but not on home. The tests
 * call `TestSupport.waitFor` because the app's answers arrive on the main looper, and it only
 * advances when idled. Two tests call `app.onCreate()` again to rebuild the client. The last test
 * points the `invoicehash.baseUrl` property at a dead address during that call.
 */
package com.pelralix.invoicehash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.pelralix.invoicehash.activity.login.LoginActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import retrofit2.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the manifest's launcher opens the sign-in screen on the HTTP client MyApplication builds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensSignInScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // The launcher is read from the merged manifest through the package manager, so the test
        // fails if the manifest's launcher changes. `asSubclass` fails at once if that class is
        // not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(LoginActivity.class, first.getClass());
        // `screenText` lists only visible TextViews, one per line, and shows an empty field's hint
        // in brackets.
        String screen = TestSupport.screenText(first.getWindow().getDecorView());
        System.out.println("The first screen shows:\n" + screen);
        assertTrue(screen.contains("登录"));
    }

    @Test
    public void httpClientKeepsTheSessionCookieAndSendsA401BackToSignIn() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Api api = RxHttpUtils.createApi(Api.class);
        try {
            // `blockingFirst` rethrows the stream's error, so a 401 arrives here as Retrofit's
            // `HttpException`.
            api.getIndexInfo().blockingFirst();
            fail("401 expected without a session");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        // A condition that is already true idles the main looper exactly once, which runs the
        // posted redirect before the started intent is read.
        TestSupport.waitFor(() -> true);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Android requires `FLAG_ACTIVITY_NEW_TASK` when an activity is started from the
        // application context rather than from an activity.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        String phone = TestSupport.registerCompany(false);
        Map<String, String> account = new HashMap<>();
        account.put("phone", phone);
        account.put("password", TestSupport.PASSWORD);
        // `singIn` is called with the phone and password that `registerCompany` just set up, and
        // the `status` flag must come back true.
        assertTrue(JSON.parseObject(api.singIn(account).blockingFirst()).getBoolean("status"));
        // A restart builds a new client; the cookie comes back from the preferences.
        app.onCreate();
        JSONObject info = JSON.parseObject(RxHttpUtils.createApi(Api.class).getIndexInfo().blockingFirst());
        assertTrue(info.getBoolean("status"));
        // A company registered moments ago has issued nothing, so today's count is the string "0".
        assertEquals("0", info.getJSONObject("data").getJSONObject("indexInfoOne").getString("todayCount"));
    }

    @Test
    public void aFailedRequestIsShownOnlyWhereTheScreenAllowsIt() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String backEnd = System.getProperty("invoicehash.baseUrl");
        // Nothing listens on port 1 of the loopback address, so every request fails fast. The real
        // address is put back in `finally` before any screen is built, so only the client made by
        // this `onCreate` uses the dead one.
        System.setProperty("invoicehash.baseUrl", "http://127.0.0.1:1/");
        try {
            app.onCreate();
        } finally {
            System.setProperty("invoicehash.baseUrl", backEnd);
        }
        // Home asks for its figures and default goods with the toast hidden.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for both failed requests to be logged makes the zero toast count below final for
        // them, not just early.
        TestSupport.waitFor(() -> TestSupport.logged("HTTP FAILED") >= 2);
        assertEquals(0, ShadowToast.shownToastCount());
        // Sign-in shows it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(login, R.id.accountEdit, TestSupport.newPhone());
        TestSupport.type(login, R.id.passWordEdit, TestSupport.PASSWORD);
        TestSupport.click(login, R.id.loginTv);
        TestSupport.waitForToast("网络连接失败");
        // A failed request leaves the sign-in screen open.
        assertFalse(login.isFinishing());
    }
}
