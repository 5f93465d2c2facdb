package com.pelralix.invoicehash;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allen.library.RxHttpUtils;
import com.blankj.utilcode.util.SPUtils;
import com.pelralix.invoicehash.activity.login.LoginActivity;
import com.pelralix.invoicehash.activity.main.MainActivity;
import com.pelralix.invoicehash.activity.main.SettingActivity;

import net.posprinter.service.PosprinterService;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting on the app's requests, reading the screen, a signed-in company. */
public final class TestSupport {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    public static final String PASSWORD = "secret1";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds: the app's answers arrive on it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest toast (utilcode shows its own view). */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView message = toast.getView().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Every text shown under the view, in order, one line each. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Clicks the one view that shows this text (for views the layout gives no id). */
    public static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.contentEquals(((TextView) v).getText()));
        assertEquals("views showing " + text, 1, found.size());
        assertTrue(found.get(0).performClick());
    }

    /** Presses self-service keypad keys ('.' is the dot, 'c' backspace); returns the amount shown. */
    public static String keypad(View root, String keys) {
        for (char k : keys.toCharArray()) {
            String name = k == '.' ? "atv_dot" : "atv_" + k;
            int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
            assertTrue(root.findViewById(id).performClick());
        }
        return ((TextView) root.findViewById(R.id.atv_price)).getText().toString();
    }

    /** The same on the whole screen of the activity. */
    public static String keypad(Activity activity, String keys) {
        return keypad(activity.getWindow().getDecorView(), keys);
    }

    /**
     * What the device printers write to standard output while the action runs and until the
     * text `end` is out (the app's answers arrive meanwhile); it is echoed to the real output too.
     */
    public static String printed(String end, Runnable action) {
        PrintStream real = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(out, true, "UTF-8"));
            action.run();
            waitFor(() -> new String(out.toByteArray(), StandardCharsets.UTF_8).contains(end));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        } finally {
            System.setOut(real);
            real.println("Printed:\n" + new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The QR content of a printed receipt (`[QR content]`). */
    public static String qrOf(String receipt) {
        Matcher m = Pattern.compile("\\[QR (\\S+)]").matcher(receipt);
        assertTrue(receipt, m.find());
        return m.group(1);
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    /** The same, as its controller (to pause and resume it later). */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Home -> self-service (portrait or landscape screen), once home has loaded the tax rate. */
    public static <T extends Activity> T selfService(MainActivity home, Class<T> screen) {
        waitFor(() -> !SPUtils.getInstance().getString("sl").isEmpty());
        click(home, R.id.openLinear);
        return next(home, screen);
    }

    /** Home -> "设置". */
    public static SettingActivity openSettings(MainActivity home) {
        clickText(home, "设置");
        return next(home, SettingActivity.class);
    }

    /** The preferences (SPUtils) outlive a test in this JVM: forgets the printer, days and goods kept. */
    public static void clearSettings() {
        for (String key : new String[] {"isSetting", "manufacturer", "bluetooth", "validDay", "sl", "defaultGoods"}) {
            SPUtils.getInstance().remove(key);
        }
    }

    /** Lets the app bind the Xprinter service (PosprinterService); returns its binder. */
    public static IBinder bindPosprinter() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(PosprinterService.class).onBind(new Intent(app, PosprinterService.class));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PosprinterService.class),
                new ComponentName(app, PosprinterService.class), binder);
        return binder;
    }

    /** The receipt deadline, the given days from today (yyyyMMdd). */
    public static String deadline(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    public static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Runs the action; returns the code the back end "sent by SMS" (to standard output) meanwhile. */
    public static String sms(Runnable action) {
        Matcher m = Pattern.compile("验证码：(\\d{6})").matcher(printed("验证码：", action));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Registers and activates a company through the app's own Api; returns its phone. */
    public static String registerCompany(boolean guangdong) {
        Api api = RxHttpUtils.createApi(Api.class);
        String phone = newPhone();
        String code = sms(() -> api.sendAuthCode(phone).blockingFirst());
        Map<String, String> map = new HashMap<>();
        map.put("companyName", "测试商贸" + phone);
        map.put("nsrsbh", "91440101MA" + phone.substring(3));
        map.put("province", guangdong ? "广东省" : "北京市");
        map.put("provinceno", guangdong ? "440000" : "110000");
        map.put("ifgd", guangdong ? "1" : "0");
        if (guangdong) {
            map.put("sbbh", "SB" + phone);
            map.put("xmmc", "零售");
            map.put("hxbbh", "HX" + phone);
            map.put("defaultGoods", "餐饮服务");
            map.put("kpr", "张三");
        }
        map.put("phone", phone);
        map.put("password", PASSWORD);
        map.put("jsbh", "");
        map.put("loginStr", "haxi");
        map.put("authCode", code);
        String companyCode = JSON.parseObject(api.singUp(map).blockingFirst()).getString("message");
        Map<String, String> open = new HashMap<>();
        open.put("companyCode", companyCode);
        api.openApp(open).blockingFirst();
        return phone;
    }

    /** Signs in on the launcher screen and returns the home screen it opens. */
    public static <T extends Activity> T signIn(String phone, Class<T> home) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.accountEdit, phone);
        type(login, R.id.passWordEdit, PASSWORD);
        click(login, R.id.loginTv);
        waitFor(login::isFinishing);
        return next(login, home);
    }

    /** Lays the list out and clicks the row at the position (or the view with the id inside it). */
    public static void clickRow(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue((id == 0 ? row : row.findViewById(id)).performClick());
    }

    /** How many lines the HTTP client logged (requests and answers) hold all the parts. */
    public static long logged(String... parts) {
        return ShadowLog.getLogsForTag("RxHttpUtils").stream()
                .filter(item -> Arrays.stream(parts).allMatch(item.msg::contains)).count();
    }

    /**
     * Asks for a QR code as the self-service screen does (the signed-in company, one line of
     * 餐饮服务 at 3%), then lets the buyer claim it; returns the issued invoice row.
     */
    public static JSONObject issueInvoice(String price, String buyer) {
        Map<String, String> map = new HashMap<>();
        map.put("goodsName", "餐饮服务");
        map.put("goodsPrice", price);
        map.put("goodsNum", "1");
        map.put("taxRate", "3.00");
        map.put("endTime", "2099-01-01 00:00:00");
        map.put("remark", "");
        String qr = JSON.parseObject(RxHttpUtils.createApi(Api.class).getQrCode(map).blockingFirst()).getString("data");
        return claim(qr, buyer);
    }

    /** What a buyer gets from the QR link: GET qr?buyer=NAME issues the invoice; returns its row. */
    public static JSONObject claim(String qr, String buyer) {
        HttpUrl url = HttpUrl.parse(qr).newBuilder().addQueryParameter("buyer", buyer).build();
        try {
            String answer = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
            JSONObject result = JSON.parseObject(answer);
            assertTrue(answer, result.getBoolean("status"));
            return result.getJSONObject("data");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
