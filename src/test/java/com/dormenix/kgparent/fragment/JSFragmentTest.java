/*
 * Drives the pick-up tab (JSFragment) end to end under Robolectric. Each test logs in through the
 * app with AppRun, opens the second bottom tab, and uses app.until to wait for the fragment's
 * Backend requests and views before asserting. Gate swipe records are written straight into
 * Backend's private state by reflection, so a test decides what getJSRecordInfo returns before the
 * first load or before a reload. Helpers turn a click into the TurnPageEvent carried by the
 * started SubActivity intent, fake a pull-down drag, and build the notification intent fed to
 * MyMessageIntentService.
 */
package com.dormenix.kgparent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.MainActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.receiver.MyMessageIntentService;
import com.dormenix.kgparent.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import standin.Backend;

/** The pick-up tab's jobs (app-screens.md 29-31), logged in through the app against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class JSFragmentTest {

    /**
     * Milliseconds, used to back-date swipe times from System.currentTimeMillis(); for example, 10
     * * MINUTE is 600000 ms earlier.
     */
    private static final long MINUTE = 60_000L;
    /** Where the web pages' addresses lead (InitViewEvent.getUrl). */
    private static final String WWW = "file:///android_asset/www/";
    /**
     * JUnit makes a new test instance for every test method, so this AppRun is never shared
     * between tests.
     */
    private final AppRun app = new AppRun();

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the whole class; JUnit requires a @BeforeClass method to be static.
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.fresh();
        Backend.setAppScreen(0);
    }

    @Test
    public void headerAndRecordsWholeSenderOnlyAndReceiverOnly() throws Exception {
        // picked up by the father ten minutes ago without a drop-off swipe
        long taken = System.currentTimeMillis() - 10 * MINUTE;
        // senderId is null, so this record has only a pick-up side, and its takeTime is the newest
        // of all, which puts it first in the list.
        swipe("stu-1", null, taken, "par-2", taken);
        View tab = openTab(Backend.PHONE);
        RecyclerView rv = tab.findViewById(R.id.rv);
        // findViewHolderForAdapterPosition stays null until a row is laid out, and row() would
        // then throw, so the wait covers the deepest row read below as well as the count.
        app.until(() -> rv.getAdapter().getItemCount() == 5 && rv.findViewHolderForAdapterPosition(2) != null);

        assertEquals("王乐乐", text(tab, R.id.name_tv));
        assertEquals("大一班", text(tab, R.id.class_name_tv));
        // group_view is the empty-state group: it is hidden here because records exist, and the
        // empty-child test shows it when there are none.
        assertEquals(View.GONE, tab.findViewById(R.id.group_view).getVisibility());
        // newest first: the receiver-only record, this morning's drop-off, then whole days
        View receiver = row(rv, 0);
        // A receiver-only row has no sender view at all, so findViewById gives null rather than an
        // empty text.
        assertNull(receiver.findViewById(R.id.name_tv));
        assertEquals("王强（爸爸）", text(receiver, R.id.name_1_tv));
        // time() formats the same millis the record holds, so the row must show takeTime to the
        // second.
        assertEquals(time(taken), text(receiver, R.id.time_1_tv));
        View sender = row(rv, 1);
        assertNull(sender.findViewById(R.id.name_1_tv));
        assertEquals("王芳（妈妈）", text(sender, R.id.name_tv));
        // This drop-off time comes from the seed, not from this test, so only its format is
        // checked.
        assertTrue(text(sender, R.id.time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        View whole = row(rv, 2);
        assertEquals("王强（爸爸）", text(whole, R.id.name_tv));
        // Only the clock part is checked, because the date of the whole-day rows depends on the
        // day the test runs.
        assertTrue(text(whole, R.id.time_tv).endsWith("08:11:00"));
        assertEquals("王强（爸爸）", text(whole, R.id.name_1_tv));
        assertTrue(text(whole, R.id.time_1_tv).endsWith("16:31:00"));
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.srl)).isRefreshing());
    }

    @Test
    public void childWithoutRecordsShowsTheEmptyState() {
        View tab = openTab(Backend.PHONE_3);
        // The empty state becoming visible is the only sign here that the load has finished.
        app.until(() -> tab.findViewById(R.id.group_view).getVisibility() == View.VISIBLE);
        assertEquals("李朵朵", text(tab, R.id.name_tv));
        assertEquals(View.GONE, tab.findViewById(R.id.rv).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_data_iv).getVisibility());
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.srl)).isRefreshing());
    }

    @Test
    public void signInPushAndPullToRefreshReload() throws Exception {
        View tab = openTab(Backend.PHONE);
        RecyclerView rv = tab.findViewById(R.id.rv);
        app.until(() -> rv.getAdapter().getItemCount() == 5 && rv.findViewHolderForAdapterPosition(0) != null);
        // Before the push, the top row is this morning's drop-off, which has no pick-up side yet.
        assertNull(row(rv, 0).findViewById(R.id.name_1_tv));

        // the mother picks the child up: the gate records it and the push arrives
        long taken = System.currentTimeMillis() - MINUTE;
        // The seeded open record is changed in place rather than added to, so the list keeps five
        // rows and only the kind of the top row changes.
        Object today = pickUpOfToday();
        set(today, "takerId", "par-1");
        set(today, "takeTime", taken);
        // The count is read first so the wait below proves a request made after the push, not the
        // first load.
        int loads = Backend.requests("getJSRecordInfo").size();
        // The intent is delivered as the push SDK would deliver it (flags 0, startId 1); its topic
        // is the sign-out notice that makes the tab reload.
        Robolectric.buildService(MyMessageIntentService.class, push("/edus/client/signIn/signOutNoticeMsg")).create().startCommand(0, 1);
        app.until(() -> Backend.requests("getJSRecordInfo").size() > loads
                && rv.findViewHolderForAdapterPosition(0) != null && row(rv, 0).findViewById(R.id.name_1_tv) != null);
        assertEquals("王芳（妈妈）", text(row(rv, 0), R.id.name_1_tv));
        assertEquals(time(taken), text(row(rv, 0), R.id.time_1_tv));

        // a drop-off swipe later on; pulling the list down shows it
        long sent = System.currentTimeMillis();
        // A sender-only record dated now is newer than the changed record, so after reload it
        // takes position 0 and has no name_1_tv.
        swipe("stu-1", "par-2", sent, null, 0);
        int before = Backend.requests("getJSRecordInfo").size();
        // The count was snapshotted just before, so only a request caused by the pull satisfies
        // the wait.
        pullDown(tab.findViewById(R.id.srl));
        app.until(() -> Backend.requests("getJSRecordInfo").size() > before
                && rv.findViewHolderForAdapterPosition(0) != null && row(rv, 0).findViewById(R.id.name_1_tv) == null);
        assertEquals(time(sent), text(row(rv, 0), R.id.time_tv));
        app.until(() -> !((SwipeRefreshLayout) tab.findViewById(R.id.srl)).isRefreshing());
    }

    @Test
    public void fourEntriesOpenTheirPages() {
        View tab = openTab(Backend.PHONE);
        // The js_write entry's target depends on the parent config, so the test waits for that
        // query and then runs 200 ms more for its answer to be applied before clicking.
        app.until(() -> Backend.requests("queryStudentParentConfig").size() > 0);
        app.run(200);
        TurnPageEvent records = page(tab, R.id.record_iv);
        assertEquals(WWW + Constants.SHUTTLE, records.getUrl());
        assertEquals("接送记录", records.getTitle());
        assertTrue(records.isPullDown());
        // The text and the icon of an entry open the same page.
        assertEquals(WWW + Constants.SHUTTLE, page(tab, R.id.record_tv).getUrl());
        TurnPageEvent proxy = page(tab, R.id.daijie_tv);
        assertEquals(WWW + Constants.CALLPICK, proxy.getUrl());
        assertEquals("callPickAdd", proxy.getTools().getToolsway().get(0).getFunc());
        assertEquals(WWW + Constants.LEAVE, page(tab, R.id.qingjia_iv).getUrl());
        assertEquals("请假申请", page(tab, R.id.qingjia_tv).getTitle());
        // the stand-in's card config (card on, parents allowed) keeps registration on the family page
        TurnPageEvent family = page(tab, R.id.js_write_iv);
        assertEquals(WWW + Constants.FAMILY, family.getUrl());
        assertEquals("callPickAdd", family.getTools().getToolsway().get(0).getFunc());
    }

    @Test
    public void registrationOpensTheCardPageWhenNoParentMayRegister() {
        // Set before openTab, so the first config query the tab makes already gets these values.
        Backend.setStudentParentConfig(1, 0);
        View tab = openTab(Backend.PHONE);
        app.until(() -> Backend.requests("queryStudentParentConfig").size() > 0);
        app.run(200);
        TurnPageEvent card = page(tab, R.id.js_write_tv);
        assertEquals(WWW + Constants.FAMILY_CARD, card.getUrl());
        assertEquals("接送登记", card.getTitle());
    }

    @Test
    public void tabShownFirstLoadsWhenItsHintCameBeforeItsView() {
        openTab(Backend.PHONE);
        MainActivity main = (MainActivity) app.top();
        JSFragment first = new JSFragment();
        // as the pager does for the page it opens on: visible before its view exists
        first.setUserVisibleHint(true);
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        RecyclerView rv = first.getView().findViewById(R.id.rv);
        SwipeRefreshLayout srl = first.getView().findViewById(R.id.srl);
        // Nothing in this test asks for a load, so the list fills only if the fragment loads by
        // itself once its view exists.
        app.until(() -> !srl.isRefreshing() && rv.getAdapter().getItemCount() > 0);
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in through the app and opens the pick-up tab (the second); returns its view. */
    private View openTab(String phone) {
        app.launch();
        app.login(phone);
        app.until(() -> app.top() instanceof MainActivity);
        MainActivity main = (MainActivity) app.top();
        ViewGroup bar = main.findViewById(R.id.bottom_navigation_bar_item_container);
        // the seeded community switch rebuilds the tabs (4 -> 5) after login: open the tab once it has
        app.until(() -> bar.getChildCount() == 5);
        bar.getChildAt(1).performClick();
        // The 100 ms run lets the tab switch's fragment transaction create the view before the
        // manager is searched.
        app.run(100);
        // The manager also holds the other tabs' fragments, so the pick-up tab is found by type
        // and the first match is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof JSFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no pick-up tab");
    }

    private static View row(RecyclerView rv, int position) {
        // Throws NullPointerException for a row not yet laid out, which is why callers wait for
        // its view holder first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view and returns the web page it started. */
    private static TurnPageEvent page(View root, int id) {
        root.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees
        // only what its own click started; assertNotNull fails a click that started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        // The page settings travel as the serialized "config" extra.
        return (TurnPageEvent) intent.getSerializableExtra("config");
    }

    /** A finger dragging the list down from its top and letting go. */
    private void pullDown(SwipeRefreshLayout srl) throws Exception {
        // All events share downTime t; twenty moves of 40 px every 10 ms drag from y=10 to y=810,
        // 800 px in all, and the release comes at t + 220 at the same point.
        long t = SystemClock.uptimeMillis();
        float x = srl.getWidth() / 2f;
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 810, 0));
        // Confirms the release itself started refreshing before the animation is forced to end.
        assertTrue(srl.isRefreshing());
        // Robolectric draws no frames, so the spinner's view animation never ends by itself (its end
        // is what calls the refresh listener): end it as the last drawn frame would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < srl.getChildCount(); i++) {
            View child = srl.getChildAt(i);
            // Only a child with an animation set is ended; calling it on the others is not needed
            // for the listener.
            if (child.getAnimation() != null) {
                end.invoke(child);
            }
        }
    }

    private static Intent push(String topic) throws Exception {
        JSONObject extra = new JSONObject();
        extra.put("msgTopic", topic);
        extra.put("_ALIYUN_NOTIFICATION_ID_", "41");
        extra.put("msgId", "m-41");
        // msgBody is itself a JSON string, naming the child whose records the push is about.
        extra.put("msgBody", "{\"studentId\":\"stu-1\"}");
        Intent intent = new Intent(AliyunMessageIntentService.ACTION_RECEIVE);
        intent.putExtra(AliyunMessageIntentService.EXTRA_TYPE, AliyunMessageIntentService.TYPE_NOTIFICATION);
        intent.putExtra(AliyunMessageIntentService.EXTRA_TITLE, "接送通知");
        intent.putExtra(AliyunMessageIntentService.EXTRA_SUMMARY, "王乐乐已被接走");
        intent.putExtra(AliyunMessageIntentService.EXTRA_EXTRA_MAP, extra.toString());
        return intent;
    }

    private static String time(long t) {
        // Formatted in the JVM's default time zone, the same one the app uses, so the strings
        // match what the rows display.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(t);
    }

    // The backend stand-in has no control for the gate's card reader: these reach its state directly.

    /** A record of the gate (drop-off by senderId, pick-up by takerId; null for a side not swiped). */
    private static void swipe(String studentId, String senderId, long sendTime, String takerId, long takeTime) throws Exception {
        // The nested record class is not public, so its no-arg constructor is made accessible
        // before use.
        Constructor<?> c = Class.forName("standin.BackendState$PickUp").getDeclaredConstructor();
        c.setAccessible(true);
        Object p = c.newInstance();
        set(p, "studentId", studentId);
        set(p, "senderId", senderId);
        set(p, "sendTime", sendTime);
        set(p, "takerId", takerId);
        set(p, "takeTime", takeTime);
        // The append is made while holding the Backend class monitor, so it is serialized with any
        // code locking that same monitor.
        synchronized (Backend.class) {
            pickUps().add(p);
        }
    }

    /** This morning's drop-off of stu-1 (the seed's only record not yet picked up). */
    private static Object pickUpOfToday() throws Exception {
        for (Object p : pickUps()) {
            // Returns the first record with no taker, so it must be called before swipe() adds
            // another record with a null takerId, as the push test does.
            if (get(p, "takerId") == null) {
                return p;
            }
        }
        throw new AssertionError("no open record");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> pickUps() throws Exception {
        // st is static, which is why get(null) is used to read it.
        Field st = Backend.class.getDeclaredField("st");
        st.setAccessible(true);
        Object state = st.get(null);
        Field list = state.getClass().getDeclaredField("pickUps");
        list.setAccessible(true);
        return (List<Object>) list.get(state);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class; a wrong name
        // throws NoSuchFieldException, and a boxed Long is unwrapped by Field.set for a primitive
        // long field.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String text(View root, int id) {
        // Throws NullPointerException if the id is absent from root and ClassCastException if the
        // view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
