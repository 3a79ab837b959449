/*
 * Drives the growth tab of the app under Robolectric, end to end. Each test logs in through the
 * real launch and login flow against the Backend server that AppRun.standIns starts, opens the
 * third bottom tab, and then works its timeline list, month drawer, "+" menu, viewers and delete
 * flow. openTab fills the shared main field that drawUntil, answer and shown read, so every test
 * calls it first. The rows helper turns the list into short tagged strings that the assertions
 * compare. Intents are pulled one by one off the shadow application to check where each tap leads.
 */
package com.dormenix.kgparent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.demo.crop.MediaActivity;
import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.MainActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.bean.CookieInfo;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.TestMediaStore;
import com.ixvafen.imagepicker.ui.ImageGridActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.Backend;

/** The growth tab's jobs (app-screens.md 32-39), logged in through the app against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class BabyGrowFragmentTest {

    /**
     * Every page the tab opens is checked as this asset prefix followed by a Constants path, so a
     * change of base path fails every page assertion.
     */
    private static final String WWW = "file:///android_asset/www/";
    /**
     * JUnit builds a new test instance per test method, so each test gets its own AppRun for
     * launching, logging in, waiting and starting activities.
     */
    private final AppRun app = new AppRun();
    /**
     * Stays null until openTab assigns it; drawUntil, answer and shown dereference it, so calling
     * them before openTab throws.
     */
    private MainActivity main;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the class; fresh below resets state per test without restarting the
        // servers.
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        // Runs before each test so every test starts from the same app and Backend state, with the
        // Backend app-screen setting at 0.
        AppRun.fresh();
        Backend.setAppScreen(0);
    }

    @Test
    public void timelineByDateMonthAxisAndDrawerJumps() {
        View tab = openTab();
        RecyclerView rv = tab.findViewById(R.id.rv);
        RecyclerView axis = tab.findViewById(R.id.axis_rv);
        // The loop below skips axis position 0, so the axis needs more than two items for the
        // label list to hold today, at least one month and birth.
        app.until(() -> rv.getAdapter().getItemCount() > 1 && axis.getAdapter().getItemCount() > 2);

        // the drawer's axis: today, the months with records (newest first), birth
        DrawerLayout drawer = tab.findViewById(R.id.draw_layout);
        tab.findViewById(R.id.timeline_iv).performClick();
        // The drawer slides open only while it is drawn, so the wait goes through drawUntil rather
        // than app.until.
        drawUntil(() -> drawer.isDrawerOpen(GravityCompat.END) && axis.findViewHolderForAdapterPosition(1) != null);
        int stops = axis.getAdapter().getItemCount();
        List<String> labels = new ArrayList<>();
        // Starts at 1 because position 0 carries no month label. With stops = 5, labels holds four
        // entries: today, two months, then birth.
        for (int i = 1; i < stops; i++) {
            labels.add(text(at(axis, i), R.id.month_tv));
        }
        assertEquals("今天  " + day(0), labels.get(0));
        assertEquals("出生  " + PreferenceUtil.getCurrentStudentBirth(), labels.get(labels.size() - 1));
        // The months are everything between today and birth, newest first, and they must match the
        // list's month titles in order.
        List<String> months = labels.subList(1, labels.size() - 1);

        // the list: each month's title, then each day's date and its groups, oldest last, and one closing line
        List<String> rows = rows(rv);
        List<String> titles = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (String row : rows) {
            (row.startsWith("age:") ? titles : others).add(row);
        }
        assertTrue(rows.get(0).startsWith("age:"));
        assertEquals(months.toString(), titles.toString().replace("age:", ""));
        // The non-title rows are expected newest first. Day 3 has a two-picture row and a
        // deletable flag. Day 10 has text, a video and the teacher's flag without delete. Day 40
        // has two picture rows. Day 70 has one picture and an empty, undeletable flag, followed by
        // the closing line.
        assertEquals("[date:" + day(3) + ", pics:2, flag:生活:del, "
                + "date:" + day(10) + ", content:在幼儿园唱歌, video, flag:才艺, "
                + "date:" + day(40) + ", pics:3, pics:1, flag:出游:del, "
                + "date:" + day(70) + ", pic, flag:, line]", others.toString());

        // a month in the drawer brings its part of the list into view and closes the drawer
        int lastTitle = rows.indexOf("age:" + months.get(months.size() - 1));
        // At the top, the oldest month's title must be off screen, or the drawer jump below would
        // prove nothing.
        rv.scrollToPosition(0);
        app.run(200);
        assertNull(rv.findViewHolderForAdapterPosition(lastTitle));
        // stops - 2 is the oldest month, because stops - 1 is birth. With stops = 5, position 3 is
        // tapped.
        at(axis, stops - 2).findViewById(R.id.month_tv).performClick();
        drawUntil(() -> !drawer.isDrawerOpen(GravityCompat.END));
        app.until(() -> rv.findViewHolderForAdapterPosition(lastTitle) != null);
        // today goes back to the top
        tab.findViewById(R.id.timeline_iv).performClick();
        drawUntil(() -> drawer.isDrawerOpen(GravityCompat.END));
        // Position 1 is today, which scrolls back so that row 0 is laid out again.
        at(axis, 1).findViewById(R.id.month_tv).performClick();
        drawUntil(() -> rv.findViewHolderForAdapterPosition(0) != null && !drawer.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void unsetBirthdayAsksForItBeforeAnythingElse() {
        // Clearing the birthday before the tab opens makes openTab skip its confirm dialog,
        // because that step only runs for a non-empty birthday.
        View tab = openTab(() -> PreferenceUtil.setCurrentStudentBirth(""));
        AlertDialog ask = shown(AlertDialog.class);
        assertEquals("还没有设置宝宝的生日，请先设置", text(ask.getView(), R.id.message_tv));
        ask.getView().findViewById(R.id.ok_tv).performClick();
        TurnPageEvent edit = page();
        // The OK button leads to the child edit page, formatted with the logged-in child's id.
        assertEquals(WWW + String.format(Constants.MY_BABY_EDIT, "stu-1"), edit.getUrl());
        assertEquals("宝宝管理", edit.getTitle());

        // "+" asks again instead of opening its menu
        tab.findViewById(R.id.circle_menu_button_1).performClick();
        // Lets the menu's animation time pass before the cancel tap.
        app.run(1000);
        shown(AlertDialog.class).getView().findViewById(R.id.cancel_tv).performClick();
        // An alpha of 0 means the menu items never came out; the null next intent confirms that no
        // picker or recorder was started either.
        assertEquals(0f, tab.findViewById(R.id.circle_menu_pic).getAlpha(), 0f);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void plusMenuLeadsToCollectionPicturesAndVideo() throws Exception {
        // Granting every storage, camera, audio and media permission up front lets the picker and
        // recorder open without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Two pictures are registered in the temporary media store; the add page must later
        // receive exactly their content URIs.
        TestMediaStore store = TestMediaStore.install(tmp.getRoot());
        store.addPicture(new File(tmp.getRoot(), "DCIM/Camera/IMG_1.jpg"), 400, 300, 0xCC3333, 1_700_000_000L);
        store.addPicture(new File(tmp.getRoot(), "DCIM/Camera/IMG_2.jpg"), 300, 400, 0x33CC33, 1_700_000_100L);
        View tab = openTab();
        View plus = tab.findViewById(R.id.circle_menu_button_1);

        // the menu opens and collection opens the class collection in choose mode
        plus.performClick();
        app.run(1000);
        // Each of the three items must be fully opaque, fully on screen and moved up or left from
        // its resting place.
        for (int id : new int[]{R.id.circle_menu_collection, R.id.circle_menu_pic, R.id.circle_menu_video}) {
            View item = tab.findViewById(id);
            assertEquals(1f, item.getAlpha(), 0.01f);
            // flown out and still wholly on screen (not clipped away by its container)
            Rect seen = new Rect();
            assertTrue(item.getGlobalVisibleRect(seen));
            // A visible rectangle as large as the view means that no parent clipped any part of
            // it.
            assertTrue(seen.width() >= item.getWidth() && seen.height() >= item.getHeight());
            assertTrue(item.getTranslationX() < 0 || item.getTranslationY() < 0);
        }
        tab.findViewById(R.id.circle_menu_collection).performClick();
        TurnPageEvent collection = page();
        assertEquals(WWW + Constants.CLASS_COLLECTION, collection.getUrl());
        assertEquals("choose", collection.getTools().getToolsway().get(0).getFunc());
        assertEquals("选择", collection.getTools().getToolsway().get(0).getText());

        // pictures: the picker in multi mode, up to 9; the picked ones go on to the add page
        reopenMenu(tab);
        // The picture item opens the image grid in multi mode with a limit of 9.
        tab.findViewById(R.id.circle_menu_pic).performClick();
        Intent pick = started(ImageGridActivity.class);
        assertTrue(ImagePicker.getInstance().isMultiMode());
        assertEquals(9, ImagePicker.getInstance().getSelectLimit());
        // started only took the intent, so the grid activity is actually run here.
        Activity grid = app.start(pick);
        RecyclerView cells = grid.findViewById(R.id.recycler);
        // A camera cell takes position 0 when it is shown, which shifts the pictures by one. With
        // the camera on, first = 1 and the grid holds 3 cells.
        int first = ImagePicker.getInstance().isShowCamera() ? 1 : 0;
        app.until(() -> cells.getAdapter().getItemCount() == first + 2 && cells.findViewHolderForAdapterPosition(first + 1) != null);
        cells.findViewHolderForAdapterPosition(first).itemView.performClick();
        cells.findViewHolderForAdapterPosition(first + 1).itemView.performClick();
        grid.findViewById(R.id.btn_ok).performClick();
        // Waits for the grid to finish, then delivers its result to main as the system would.
        answer(pick, grid);
        Intent add = started(SubActivity.class);
        TurnPageEvent addPage = (TurnPageEvent) add.getSerializableExtra("config");
        assertEquals(WWW + Constants.GROW_ADD, addPage.getUrl());
        assertEquals("添加照片", addPage.getTitle());
        List<String> paths = new ArrayList<>();
        for (CookieInfo.MediaInfo m : media(add)) {
            paths.add(m.getPath());
        }
        List<String> uris = new ArrayList<>();
        // The add page must receive one media entry per picture, and all of them, in any order:
        // both the size and the containsAll check must hold.
        for (ContentValues row : store.rows()) {
            uris.add("content://media/external/images/media/" + row.getAsLong(MediaStore.Images.Media._ID));
        }
        assertEquals(uris.size(), paths.size());
        assertTrue(paths.containsAll(uris));

        // video: the recorder (its stand-in hands back the newest video) and on to the add page
        File video = new File(tmp.getRoot(), "DCIM/Camera/VID_1.mp4");
        // Writes a few bytes so that the file exists on disk for the video row below.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        // This row becomes the newest video, so its path is the one the add-video page is expected
        // to receive.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        reopenMenu(tab);
        tab.findViewById(R.id.circle_menu_video).performClick();
        Intent record = started(MediaActivity.class);
        // getIntExtra defaults to 0, so a missing duration extra fails here rather than passing
        // silently.
        assertEquals(15000, record.getIntExtra("max_duration", 0));
        assertEquals(3000, record.getIntExtra("min_duration", 0));
        answer(record, app.start(record));
        Intent addVideo = started(SubActivity.class);
        assertEquals("添加视频", ((TurnPageEvent) addVideo.getSerializableExtra("config")).getTitle());
        assertEquals(video.getAbsolutePath(), media(addVideo).get(0).getVideoPath());
    }

    @Test
    public void pictureAndVideoOpenTheirViewersAndGalleryItsPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View tab = openTab();
        RecyclerView rv = tab.findViewById(R.id.rv);
        app.until(() -> rv.getAdapter().getItemCount() > 1);
        List<String> rows = rows(rv);

        // The row indexes come from one rows() snapshot, which stays valid because nothing reloads
        // the list in between.
        at(rv, rows.indexOf("pics:2")).findViewById(R.id.iv_2).performClick();
        ImgViewDiaglog pictures = shown(ImgViewDiaglog.class);
        assertEquals("第一次自己穿鞋", text(pictures.getView(), R.id.content_tv));
        pictures.dismiss();
        app.run(100);

        at(rv, rows.indexOf("video")).findViewById(R.id.iv).performClick();
        // shown waits until the video dialog is actually showing before it is dismissed.
        shown(VideoBrowserFragment.class).dismiss();
        app.run(100);

        // The gallery icon opens its web page with a batch tool.
        tab.findViewById(R.id.gallery_iv).performClick();
        TurnPageEvent gallery = page();
        assertEquals(WWW + Constants.CHILDREN_FOLDER, gallery.getUrl());
        assertEquals("云相册", gallery.getTitle());
        assertEquals("batch", gallery.getTools().getToolsway().get(0).getFunc());
    }

    @Test
    public void slowDragInThePictureViewerMovesItsCounter() {
        View tab = openTab();
        RecyclerView rv = tab.findViewById(R.id.rv);
        app.until(() -> rv.getAdapter().getItemCount() > 1);
        at(rv, rows(rv).indexOf("pics:2")).findViewById(R.id.iv_2).performClick();
        ImgViewDiaglog viewer = shown(ImgViewDiaglog.class);
        assertEquals("2/2", text(viewer.getView(), R.id.counter_tv));

        // a finger drags the second picture two thirds to the right, holds still and lets go
        RecyclerView pages = viewer.getView().findViewById(R.id.rv);
        // Twenty moves 50 ms apart each add a thirtieth of the width, reaching two thirds. If the
        // list is 720 px wide, each step is 24 px and the finger ends at x = 530.
        float x = 50;
        float y = pages.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + i * pages.getWidth() / 30f, y, 0));
        }
        // The finger holds still for about a second before lifting, so the release carries almost
        // no velocity. Only the drag distance decides the page.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x + pages.getWidth() * 2 / 3f, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x + pages.getWidth() * 2 / 3f, y, 0));
        // The drag counts as settled when scrolling is idle and page 0 sits flush at the left
        // edge.
        app.until(() -> pages.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && pages.findViewHolderForAdapterPosition(0) != null
                && pages.findViewHolderForAdapterPosition(0).itemView.getLeft() == 0);
        assertEquals("1/2", text(viewer.getView(), R.id.counter_tv));
    }

    @Test
    public void videoWithoutCameraAndMicrophoneDoesNotStartTheRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View tab = openTab();
        tab.findViewById(R.id.circle_menu_button_1).performClick();
        app.run(1000);
        tab.findViewById(R.id.circle_menu_video).performClick();
        // the user allows storage but not the camera or the microphone
        AppRun.allowOnly(main, "STORAGE");
        // With the camera and microphone refused, the recorder must never be started.
        assertFalse(AppRun.started(MediaActivity.class));
    }

    @Test
    public void tabShownFirstLoadsWhenItsHintCameBeforeItsView() {
        // openTab runs first only to get a logged-in main; the fragment under test is a second,
        // separate instance.
        openTab();
        BabyGrowFragment first = new BabyGrowFragment();
        // as the pager does for the page it opens on: visible before its view exists
        first.setUserVisibleHint(true);
        // commitNow attaches the fragment immediately, so getView below is non-null. The hint was
        // set before any view existed.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        RecyclerView rv = first.getView().findViewById(R.id.rv);
        app.until(() -> rv.getAdapter().getItemCount() > 1);
    }

    @Test
    public void deletingOwnGroupAsksThenReachesTheStandIn() {
        View tab = openTab();
        RecyclerView rv = tab.findViewById(R.id.rv);
        app.until(() -> rv.getAdapter().getItemCount() > 1);
        List<String> rows = rows(rv);
        // only one's own groups offer delete (the teacher's does not)
        assertTrue(rows.contains("flag:才艺"));

        // Tapping delete on the day-3 group, the first deletable one, asks for confirmation.
        at(rv, rows.indexOf("flag:生活:del")).findViewById(R.id.delete_iv).performClick();
        AlertDialog ask = shown(AlertDialog.class);
        assertEquals("确定删除这条记录吗？", text(ask.getView(), R.id.message_tv));
        // The reload count is taken before OK, so the wait below needs a new reload and a shorter
        // list, not just any request.
        int loads = Backend.requests("getGrowInfo").size();
        ask.getView().findViewById(R.id.ok_tv).performClick();
        app.until(() -> Backend.requests("getGrowInfo").size() > loads && rv.getAdapter().getItemCount() < rows.size());
        String body = Backend.requests("deleteGroup").get(0);
        // The delete body must name the seeded group id and both of its member ids.
        assertTrue(body, body.contains("grow-1") && body.contains("gm-1") && body.contains("gm-2"));
        app.run(300);
        List<String> after = rows(rv);
        assertFalse(after.contains("flag:生活:del"));
        // The day-3 date row goes along with its only group, while the day-40 group stays.
        assertFalse(after.contains("date:" + day(3)));
        assertTrue(after.contains("flag:出游:del"));
    }

    // ---------------------------------------------------------------- helpers

    private View openTab() {
        // Opens the tab with nothing to change beforehand.
        return openTab(() -> { });
    }

    /** Logs in through the app, runs beforeOpening, opens the growth tab (the third); returns its view. */
    private View openTab(Runnable beforeOpening) {
        // Goes through the app's own launch and SMS login, so the token and preferences are those
        // the app stored itself.
        app.launch();
        app.login(Backend.PHONE);
        app.until(() -> app.top() instanceof MainActivity);
        main = (MainActivity) app.top();
        ViewGroup bar = main.findViewById(R.id.bottom_navigation_bar_item_container);
        // the seeded community switch rebuilds the tabs (4 -> 5) after login: open the tab once it has
        app.until(() -> bar.getChildCount() == 5);
        beforeOpening.run();
        // Index 2 is the third item, the growth tab.
        bar.getChildAt(2).performClick();
        app.run(300);
        // A non-empty birthday brings up a confirm dialog first, which is cancelled to move on. An
        // empty birthday skips this step, and the unset-birthday test depends on that.
        if (!PreferenceUtil.getCurrentStudentBirth().isEmpty()) {
            // the first open asks to confirm the birthday; continue
            AlertDialog confirm = shown(AlertDialog.class);
            // The confirm dialog must quote the stored birthday.
            assertTrue(text(confirm.getView(), R.id.message_tv).contains(PreferenceUtil.getCurrentStudentBirth()));
            confirm.getView().findViewById(R.id.cancel_tv).performClick();
            app.run(100);
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the first growth fragment the manager holds, and fails if the tab never
            // created one.
            if (f instanceof BabyGrowFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no growth tab");
    }

    /** Drawing runs the drawer's settling (computeScroll); Robolectric draws no frames, so draw while waiting. */
    private void drawUntil(BooleanSupplier condition) {
        // Bitmap.createBitmap rejects a zero size, so the decor must already be laid out. Each
        // poll draws the whole window once before it checks the condition.
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        app.until(() -> {
            decor.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** "+" takes one tap a second: wait that long, then open the menu again. */
    private void reopenMenu(View tab) throws InterruptedException {
        // Sleeps real time slightly over the one-second tap guard, then reopens the menu and lets
        // it fly out.
        Thread.sleep(1100);
        tab.findViewById(R.id.circle_menu_button_1).performClick();
        app.run(1000);
    }

    /** Hands the result of the finished activity back to the activity that asked for it. */
    private void answer(Intent request, Activity answered) {
        // Waits for the activity to call finish, then replays its result code and intent into main
        // against the original request.
        app.until(answered::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    /** The next activity the app started (taken before AppRun starts it). */
    private static Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started activities in order, and each one can be taken only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Every web page opens in SubActivity with its TurnPageEvent under the config extra.
     */
    private static TurnPageEvent page() {
        return (TurnPageEvent) started(SubActivity.class).getSerializableExtra("config");
    }

    /**
     * The add pages receive the chosen media as a serialized list under media_info.
     */
    @SuppressWarnings("unchecked")
    private static List<CookieInfo.MediaInfo> media(Intent intent) {
        return (List<CookieInfo.MediaInfo>) intent.getSerializableExtra("media_info");
    }

    /** The row at that position, scrolled into view. */
    private View at(RecyclerView rv, int position) {
        // A row's holder exists only after layout, so the method waits after scrolling. A call
        // moves the list, which the drawer test relies on.
        rv.scrollToPosition(position);
        app.until(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What each row of the list shows, in short. */
    private List<String> rows(RecyclerView rv) {
        // Visits every position through at, so the list ends scrolled to its last row. The checks
        // run in this order and the first id found decides the tag. A picture row is tagged video
        // when its play icon shows, and the pics count is 1 plus each visible second or third
        // image. A flag gets its visible label and ":del" when delete shows. Anything unmatched is
        // "line".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = at(rv, i);
            if (row.findViewById(R.id.age_title_tv) != null) {
                rows.add("age:" + text(row, R.id.age_title_tv));
            } else if (row.findViewById(R.id.date_tv_2) != null) {
                // Every date row's first text ends with the day character, in addition to carrying
                // the date.
                assertTrue(text(row, R.id.date_tv_1).endsWith("天"));
                rows.add("date:" + text(row, R.id.date_tv_2));
            } else if (row.findViewById(R.id.content_tv) != null) {
                rows.add("content:" + text(row, R.id.content_tv));
            } else if (row.findViewById(R.id.play_iv) != null) {
                rows.add(row.findViewById(R.id.play_iv).getVisibility() == View.VISIBLE ? "video" : "pic");
            } else if (row.findViewById(R.id.iv_1) != null) {
                int n = 1 + (row.findViewById(R.id.iv_2).getVisibility() == View.VISIBLE ? 1 : 0)
                        + (row.findViewById(R.id.iv_3).getVisibility() == View.VISIBLE ? 1 : 0);
                rows.add("pics:" + n);
            } else if (row.findViewById(R.id.lab_tv) != null) {
                TextView label = row.findViewById(R.id.lab_tv);
                rows.add("flag:" + (label.getVisibility() == View.VISIBLE ? label.getText() : "")
                        + (row.findViewById(R.id.delete_iv).getVisibility() == View.VISIBLE ? ":del" : ""));
            } else if (row.findViewById(R.id.empty_iv) != null) {
                rows.add("empty");
            } else {
                rows.add("line");
            }
        }
        return rows;
    }

    /**
     * The one-element array lets the lambda hand out its match. The wait ends only when a fragment
     * of that type has a showing dialog, and the last match in manager order wins.
     */
    private <T extends DialogFragment> T shown(Class<T> type) {
        Object[] found = new Object[1];
        app.until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The date so many days ago, as the list shows it. */
    private static String day(int daysAgo) {
        // Counts back from the current local day, so rows seeded relative to today stay comparable
        // on any run date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /**
     * A non-TextView id throws ClassCastException, which also fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
