/*
 * Calls parts of the app directly and checks their results. The parts are the bundled city and
 * district database, UartDevice on every channel and with bad arguments, the loading dialog's
 * progress bar, the swipe-blocking pager and tab layout, the endless-scroll listener, and the
 * BaseFragmentActivity and BaseObserver bases. Sample is the smallest BaseFragmentActivity; it
 * records a view found during initEventAndData. swipe sends a down, three moves and an up, then
 * idles the main looper so posted work runs. refused runs a call and insists that it throws
 * exactly the given exception class.
 */
package com.pelralix.invoicehash;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.landicorp.android.eptapi.device.*;
import com.pelralix.invoicehash.activity.login.LoginActivity;
import com.pelralix.invoicehash.base.*;
import com.pelralix.invoicehash.db.*;
import com.pelralix.invoicehash.utils.CircleProgressBar;
import com.pelralix.invoicehash.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;

import io.reactivex.Observable;

import static com.landicorp.android.eptapi.device.UartDevice.BaudRate.BPS_9600;
import static com.landicorp.android.eptapi.device.UartDevice.DataBit.DBS_8;
import static com.landicorp.android.eptapi.device.UartDevice.Parity.NONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the parts nothing calls yet still do their work when called. */
@RunWith(RobolectricTestRunner.class)
public class SparePartsTest {

    @Test
    public void cityAndDistrictLookUpsReadTheBundledDatabase() {
        new File("/data/data/com.pelralix.invoicehash").mkdirs(); // DBManager copies ssh.db there
        ProCityDisDao dao = new ProCityDisDao(RuntimeEnvironment.getApplication());
        // With 0 the cities come back without districts; with 1 each city carries its district
        // list.
        List<City> cities = dao.getCityByProCode("440000", 0);
        assertEquals(21, cities.size());
        assertEquals("广州市 440100", cities.get(0).getCity_name() + " " + cities.get(0).getCity_code());
        assertNull(cities.get(0).getDistricts());
        // Index 2 of the list with districts is Shenzhen, which has 9 districts.
        City shenzhen = dao.getCityByProCode("440000", 1).get(2);
        assertEquals("深圳市", shenzhen.getCity_name());
        assertEquals(9, shenzhen.getDistricts().size());
        assertEquals("天河区", dao.getDisByCityCode("440100").get(3).getDistrict_name());
        assertTrue(dao.getCityByProCode("110000", 1).isEmpty()); // only Guangdong's cities are bundled
    }

    @Test
    public void uartDeviceLoopsBackOnWiredAndDockChannels() {
        for (Channel channel : Channel.values()) {
            UartDevice uart = UartDevice.getInstance("loop-" + channel);
            uart.init(channel);
            assertEquals(UartDevice.ERROR_NONE, uart.open(BPS_9600, NONE, DBS_8));
            assertTrue(uart.isRxEmpty());
            // write returns the byte count, and the written bytes come back on the receive side.
            assertEquals(5, uart.write("hello".getBytes(), 100));
            assertFalse(uart.isRxEmpty());
            byte[] head = new byte[2];
            // The first read takes 2 bytes, "he". The second asks for up to 5 bytes at offset 1
            // but only 3 remain, so it returns 3 and fills rest[1..3] with "llo".
            assertEquals(2, uart.read(head, 100));
            byte[] rest = new byte[6];
            assertEquals(3, uart.read(rest, 1, 5, 100));
            assertEquals("he|llo", new String(head) + "|" + new String(rest, 1, 3));
            // A byte left waiting is dropped by clearRxBuffer.
            uart.write("x".getBytes(), 0);
            assertTrue(uart.clearRxBuffer());
            assertTrue(uart.isRxEmpty());
            assertEquals(0, uart.close());
        }
    }

    @Test
    public void uartDeviceRefusesClosedPortsAndBadArguments() {
        for (Channel channel : Channel.values()) {
            UartDevice uart = UartDevice.getInstance("closed-" + channel);
            uart.init(channel);
            // An unopened port answers -1 to both write and read.
            assertEquals(-1, uart.write(new byte[]{1}, 0));
            assertEquals(-1, uart.read(new byte[1], 0));
            uart.open(BPS_9600, NONE, DBS_8);
            uart.write(new byte[]{1}, 0);
            uart.close(); // drops what was received
            // After close, the read returns -1 even though a byte had been written.
            assertEquals(-1, uart.read(new byte[1], 0, 1, 0));
        }
        UartDevice uart = UartDevice.getInstance(null); // the USB port
        // Null arguments raise NullPointerException; a negative timeout or offset raises
        // IllegalArgumentException.
        refused(() -> uart.open(null, NONE, DBS_8), NullPointerException.class);
        refused(() -> uart.read(null, 0), NullPointerException.class);
        refused(() -> uart.write(new byte[1], -1), IllegalArgumentException.class);
        refused(() -> uart.read(new byte[1], -1, 1, 0), IllegalArgumentException.class);
    }

    @Test
    public void loadDialogShowsItsProgressBarAdvancing() {
        MyLoadDialog dialog = new MyLoadDialog(Robolectric.buildActivity(LoginActivity.class).setup().get());
        dialog.show();
        CircleProgressBar bar = dialog.findViewById(R.id.progress2);
        assertTrue(bar.isShown());
        assertEquals(0, bar.getProgress());
        // Idling for 3 simulated seconds moves the bar from 0 to 20, and 10 more bring it to 80,
        // with the dialog still showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(20, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(80, bar.getProgress()); // the last step (90) is left out
        assertTrue(dialog.isShowing());
    }

    @Test
    public void scrollViewsRefuseSwipesAndTheListAsksForMoreAtTheEnd() {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        NoScrollViewPager pager = new NoScrollViewPager(screen);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View view, Object o) { return view == o; }
            public Object instantiateItem(ViewGroup parent, int i) {
                TextView page = new TextView(screen);
                parent.addView(page);
                return page;
            }
        });
        screen.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling is off by default, so a 100-pixel leftward swipe leaves the pager on page 0
        // with no scroll offset.
        swipe(pager, 400, 300, 50);
        assertEquals(0, pager.getCurrentItem() + pager.getScrollX());
        pager.setScroll(true);
        swipe(pager, 400, 300, 50);
        // After setScroll(true) the same swipe moves to page 1.
        assertEquals(1, pager.getCurrentItem());

        NoScrollTabLayout tabs = new NoScrollTabLayout(screen);
        tabs.addTab(tabs.newTab().setText("本月"));
        tabs.addTab(tabs.newTab().setText("本季"));
        screen.setContentView(tabs);
        shadowOf(Looper.getMainLooper()).idle();
        // The touch lands in the middle of the second view inside the layout's first child.
        View second = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        int x = second.getLeft() + second.getWidth() / 2;
        swipe(tabs, x, x, second.getHeight() / 2); // a tap
        // While scrolling is off, even a tap does not select the tab.
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.setScroll(true);
        swipe(tabs, x, x, second.getHeight() / 2);
        assertEquals(1, tabs.getSelectedTabPosition());

        RecyclerView list = new RecyclerView(screen);
        LinearLayoutManager layout = new LinearLayoutManager(screen);
        list.setLayoutManager(layout);
        List<Integer> asked = new ArrayList<>();
        list.addOnScrollListener(new AbstractEndLessOnScrollListener(layout) {
            public void onLoadMore(int page) { asked.add(page); }
        });
        // rows is an array so the test can raise the adapter's count later.
        int[] rows = {30};
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public int getItemCount() { return rows[0]; }
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(screen);
                // Each row is 100 pixels high, so 30 rows make 3000 pixels.
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
                return new RecyclerView.ViewHolder(row) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
        });
        screen.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 500);
        // 500 pixels down is not near the end, so no page has been asked for.
        assertTrue(asked.isEmpty());
        for (int i = 0; i < 50; i++) {
            list.scrollBy(0, 100); // a fling reaching the end: one request until more rows arrive
        }
        // The listener asked once, for page 2, however many scrolls followed.
        assertEquals(Arrays.asList(2), asked);
        // With 60 rows, scrolling to the new end asks for page 3 next.
        rows[0] = 60;
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50; i++) {
            list.scrollBy(0, 100);
        }
        assertEquals(Arrays.asList(2, 3), asked);
    }

    @Test
    public void baseClassesSetTheLayoutAndMapErrorsToMessages() throws Exception {
        // barAtInit is set inside initEventAndData, so a non-null value shows the layout is in
        // place by then; the base also locks the screen to portrait.
        Sample sample = Robolectric.buildActivity(Sample.class).setup().get();
        assertNotNull(sample.barAtInit);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sample.getRequestedOrientation());

        List<String> got = new ArrayList<>();
        BaseObserver<String> observer = new BaseObserver<String>() {
            public void onHandleSuccess(String result) { got.add("ok " + result); }
            public void onHandleError(String message) { got.add(message); }
        };
        Observable.just("a").subscribe(observer);
        // A request without a session: the back end answers 401.
        RxHttpUtils.createApi(Api.class).getIndexInfo().blockingSubscribe(observer);
        for (Throwable e : new Throwable[]{new ConnectException(), new SocketTimeoutException(),
                new EOFException(), new IllegalStateException(), new IOException()}) {
            Observable.<String>error(e).subscribe(observer);
        }
        // Messages arrive in call order: the plain value first, then those for the 401 answer and
        // the thrown errors.
        assertEquals(Arrays.asList("ok a", "服务器异常", "无法链接服务器", "请求超时", "未知错误", "未知错误"), got);
    }

    /** The smallest screen on BaseFragmentActivity. */
    public static class Sample extends BaseFragmentActivity {
        View barAtInit;

        /**
         * The loading dialog's layout is reused because it holds the progress bar looked up in
         * initEventAndData.
         */
        public int getLayoutID() { return R.layout.dialog_loading; }

        public void initEventAndData() { barAtInit = findViewById(R.id.progress2); }
    }

    /** A finger pressed at (fromX, y), dragged to (toX, y) and lifted. */
    private static void swipe(View view, int fromX, int toX, int y) {
        // Every event shares the down time t. The moves come at t+10, t+20 and t+30 ms, at one,
        // two and three thirds of the distance; for 400 to 300 that gives x values of 366.7, 333.3
        // and 300. The up follows at t+40.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 3f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void refused(Runnable call, Class<? extends Exception> error) {
        try {
            call.run();
            // fail throws an AssertionError, which is not an Exception, so it passes the catch and
            // fails the test; a wrong exception class fails the assertEquals instead.
            fail(error.getSimpleName() + " expected");
        } catch (Exception e) {
            assertEquals(error, e.getClass());
        }
    }
}
