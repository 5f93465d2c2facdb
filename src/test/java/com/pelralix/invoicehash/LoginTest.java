/*
 * Exercises sign-in on LoginActivity against the back end through the TestSupport helpers. One
 * test registers a company and signs in. It then checks that the phone, company name, user id and
 * company code are stored in SPUtils, and that exactly one matching login log is recorded. The
 * other test checks that missing fields and a wrong password keep the screen open with no company
 * code stored, and that the register link starts RegisterActivity.
 */
package com.pelralix.invoicehash;

import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.activity.login.LoginActivity;
import com.pelralix.invoicehash.activity.login.RegisterActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.db.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.pelralix.invoicehash.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: sign in on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void freshDevice() {
        SPUtils.getInstance().clear(); // SPUtils keeps its preferences from earlier tests
    }

    @Test
    public void signInStoresTheAccountLogsTheLoginAndOpensHome() {
        String phone = registerCompany(false);
        signIn(phone, MainActivity.class);
        SPUtils sp = SPUtils.getInstance();
        assertEquals(phone, sp.getString("phone"));
        // The stored company name is the one registration gave: the fixed prefix followed by the
        // phone number.
        assertEquals("测试商贸" + phone, sp.getString("companyName"));
        assertFalse(sp.getString("userId").isEmpty());
        String companyCode = sp.getString("companyCode");
        assertFalse(companyCode.isEmpty());
        // The back end answers the login log with what it recorded.
        waitFor(() -> logged("已记录登录日志", "\"companyCode\":\"" + companyCode + "\"", "\"phone\":\"" + phone + "\"") == 1);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordStayOnTheScreen_registerLinkOpensRegister() {
        String phone = registerCompany(false);
        // Built directly rather than through signIn, so nothing is stored yet.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The same prompt appears with both fields empty and again with only the account filled,
        // so both fields are required before any request is made.
        click(login, R.id.loginTv);
        assertEquals("请输入账号和密码", toast());
        type(login, R.id.accountEdit, phone);
        click(login, R.id.loginTv);
        assertEquals("请输入账号和密码", toast());
        // Appending a character makes the registered password wrong; the refusal comes from the
        // back end, hence waitForToast rather than toast().
        type(login, R.id.passWordEdit, PASSWORD + "x");
        click(login, R.id.loginTv);
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        // A failed login stores no company code, so reading it yields an empty string.
        assertEquals("", SPUtils.getInstance().getString("companyCode"));

        // The database directory is created before the register screen opens, as PaymentTest's
        // setup also does.
        new File(DBManager.DB_PATH).mkdirs();
        click(login, R.id.tv_register);
        assertEquals("注册", text(next(login, RegisterActivity.class), R.id.title_name));
    }
}
