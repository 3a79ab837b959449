/*
 * Exercises the community tab, index 3 of five, as parent 1 with the school's community switch on.
 * Feed paging is checked through the pageNum in queryXiuInfo request bodies, and likes through
 * likeXiu bodies and the star's count and selection. Opening a post checks the web page it starts
 * and a bridge message from that page back to the feed. The add flow runs through the image picker
 * or the recorder to the note page; handBack passes each finished activity's result to its starter
 * by hand, since the test drives those activities directly. loggedIn fills main, which every
 * helper relies on.
 */
package com.dormenix.kgparent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.demo.crop.MediaActivity;
import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.MainActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.bean.CookieInfo;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.plugin.WebBridge;
import com.dormenix.kgparent.utils.Constants;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.TestMediaStore;
import com.ixvafen.imagepicker.ui.ImageEditActivity;
import com.ixvafen.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import standin.Backend;

/**
 * The community tab as a parent meets it with the school's community switch on: logged in through
 * the app (parent 1) against the backend stand-in; the feed (newest first: xiu-1 a picture post of
 * parent 3, xiu-2 parent 1's own video, xiu-3 ... xiu-12), its likes, its posts and the add flow.
 */
@RunWith(RobolectricTestRunner.class)
public class XiuFragmentTest {

    /**
     * The root holds the TestMediaStore files and the recorded video, and is removed after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppRun app = new AppRun();
    /**
     * Set by loggedIn; xiu(), rv(), count() and the other helpers read it, so every test must call
     * loggedIn first.
     */
    private MainActivity main;

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.fresh();
    }

    @After
    public void closeAll() {
        // Runs after every test, failed ones included, so the next test does not start with this
        // test's activities still open.
        app.closeAll();
    }

    @Test
    public void feedLoadsPagesOnScrollingAndReloadsOnPull() throws Exception {
        loggedIn();
        // The first page holds ten posts, newest first, so card 0 is xiu-1 (a picture) and card 1
        // is xiu-2 (a video).
        assertEquals(10, count());
        assertEquals("用纸盒做小汽车", text(card(0), R.id.content_tv));
        assertEquals("3-6岁", text(card(0), R.id.years_tv));
        assertEquals(View.GONE, card(0).findViewById(R.id.video_flag).getVisibility());
        assertEquals(View.VISIBLE, card(1).findViewById(R.id.video_flag).getVisibility());
        assertEquals("适合所有年龄", text(card(1), R.id.years_tv));

        // Scrolling toward the last of the ten loads the next page; the total of 12 means page 2
        // added two posts.
        rv().smoothScrollToPosition(9);
        app.until(() -> count() == 12);
        assertTrue(last("queryXiuInfo").contains("\"pageNum\":2"));
        assertEquals("分享 12", text(card(11), R.id.content_tv));

        SwipeRefreshLayout srl = xiu().getView().findViewById(R.id.srl);
        // SwipeRefreshLayout offers no public call that fires its listener without a drag gesture,
        // so the private mListener field is read and invoked.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set before firing the listener, so the later wait on !isRefreshing proves the fragment
        // cleared it after the reload.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        app.until(() -> !srl.isRefreshing());
        assertTrue(last("queryXiuInfo").contains("\"pageNum\":1"));
        // A pull reload asks for page 1 again and replaces the list, so the count falls from 12
        // back to 10.
        assertEquals(10, count());
    }

    @Test
    public void likeAndUnlikeReachTheStandInAndShow() {
        loggedIn();
        TextView star = card(0).findViewById(R.id.star_tv);
        // xiu-1 starts with two likes and not liked by this parent.
        assertEquals("2", star.getText().toString());
        assertFalse(star.isSelected());

        star.performClick();
        // Waits on the number of recorded likeXiu requests, since the call is asynchronous.
        app.until(() -> Backend.requests("likeXiu").size() == 1);
        assertTrue(last("likeXiu").contains("\"communityId\":\"xiu-1\"") && last("likeXiu").contains("\"liked\":1"));
        // The view is looked up again because the adapter may rebind the card after the reply.
        star = card(0).findViewById(R.id.star_tv);
        assertEquals("3", star.getText().toString());
        assertTrue(star.isSelected());

        star.performClick();
        app.until(() -> Backend.requests("likeXiu").size() == 2);
        // Unliking sends liked 0 and brings the count back to its starting value.
        assertTrue(last("likeXiu").contains("\"liked\":0"));
        star = card(0).findViewById(R.id.star_tv);
        assertEquals("2", star.getText().toString());
        assertFalse(star.isSelected());
    }

    @Test
    public void picturePostOpensItsWebPageWhoseLikeShowsInTheFeed() {
        loggedIn();
        // Card 2 is xiu-3; peekNextStartedActivity leaves the intent queued, and the activity
        // itself is then awaited as the top one.
        card(2).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        TurnPageEvent page = (TurnPageEvent) intent.getSerializableExtra("config");
        // The route is NOTEACTIVE formatted with the post id and its feed position 2.
        assertEquals("file:///android_asset/www/" + String.format(Constants.NOTEACTIVE, "xiu-3", 2), page.getUrl());
        assertEquals(text(card(2), R.id.name_tv), page.getTitle());
        assertEquals("moreAction", page.getTools().getToolsway().get(0).getFunc());
        app.until(() -> app.top() instanceof SubActivity);

        // the page likes the post and tells the feed
        new WebBridge(app.top()).exec("postMessage", "[{\"call\":\"reloadCommunity\",\"data\":{\"type\":1,\"position\":2}}]");
        // Closing the page returns to main; the card's new state must come from the bridge message
        // naming position 2, not from a click in the feed.
        app.top().finish();
        app.until(() -> app.top() == main);
        TextView star = card(2).findViewById(R.id.star_tv);
        assertTrue(star.isSelected());
        assertEquals("1", star.getText().toString());
    }

    @Test
    public void addLeadsToThePickerWithFiltersOrTheRecorderAndOnToTheNotePage() throws Exception {
        // READ_MEDIA_IMAGES covers newer Android levels and the two storage permissions older
        // ones, so the picker can read pictures on either.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // One 400x300 picture is placed in the media store, so the grid holds two cells: the
        // camera cell and this picture.
        TestMediaStore store = TestMediaStore.install(tmp.getRoot());
        store.addPicture(new File(tmp.getRoot(), "DCIM/Camera/IMG_1.jpg"), 400, 300, 0xCC3333, 1_700_000_000L);
        loggedIn();

        // picture: the grid (up to 9, with the filter page), then the note page with the picture's size
        XiuActionDialog actions = openActions();
        actions.getView().findViewById(R.id.pic_ll).performClick();
        app.until(() -> app.top() instanceof ImageGridActivity);
        // The picture path must open the picker in multi-select mode with the filter page and a
        // limit of 9.
        assertTrue(ImagePicker.getInstance().isUseFilter() && ImagePicker.getInstance().isMultiMode());
        assertEquals(9, ImagePicker.getInstance().getSelectLimit());
        Activity grid = app.top();
        RecyclerView cells = grid.findViewById(R.id.recycler);
        // Waits until the picture's cell is bound, since findViewHolderForAdapterPosition returns
        // null for cells not laid out.
        app.until(() -> cells.getAdapter().getItemCount() == 2 && cells.findViewHolderForAdapterPosition(1) != null);
        cells.findViewHolderForAdapterPosition(1).itemView.performClick();     // after the camera cell
        grid.findViewById(R.id.btn_ok).performClick();
        app.until(() -> app.top() instanceof ImageEditActivity);
        Activity edit = app.top();
        edit.findViewById(R.id.next_tv).performClick();
        // The edit page finishes itself after next, which handBack requires.
        app.until(edit::isFinishing);
        handBack(edit, grid);
        // Results go back down the chain in order, edit to grid, then grid to main, and only then
        // does the note page open.
        handBack(grid, main);
        // The note page must be given the picture's own size, 400 by 300.
        List<CookieInfo.MediaInfo> picture = notePage();
        assertEquals(400, picture.get(0).getWidth());
        assertEquals(300, picture.get(0).getHeight());

        // video: the recorder stand-in hands back the device's newest video, then the note page
        File video = new File(tmp.getRoot(), "rec.mp4");
        assertTrue(video.createNewFile());
        // The row in the media store's video table is what lets the recorder side find the newest
        // video, and the frame added below gives it a size of 72 by 128.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, video.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        openActions().getView().findViewById(R.id.video_ll).performClick();
        // The recorder intent is popped, not launched, so MediaActivity is built by hand below
        // from that same intent.
        Intent recorder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), recorder.getComponent().getClassName());
        // The recorder must be asked for a max_duration of 15000.
        assertEquals(15000, recorder.getIntExtra("max_duration", 0));
        // setup() runs MediaActivity through resume; it must have finished by then, or handBack's
        // isFinishing assertion fails.
        handBack(Robolectric.buildActivity(MediaActivity.class, recorder).setup().get(), main);
        CookieInfo.MediaInfo clip = notePage().get(0);
        assertEquals(video.getPath(), clip.getVideoPath());
        assertEquals(72, clip.getWidth());
        assertEquals(128, clip.getHeight());
    }

    @Test
    public void pageShownFirstLoadsWhenItsHintCameBeforeItsView() {
        loggedIn();
        // The same hint-before-view order as the pager's first page, checked for the feed instead
        // of the header.
        XiuFragment first = new XiuFragment();
        // as the pager does for the page it opens on: visible before its view exists
        first.setUserVisibleHint(true);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        RecyclerView feed = first.getView().findViewById(R.id.rv);
        SwipeRefreshLayout srl = first.getView().findViewById(R.id.srl);
        // The feed counts as loaded only once the refresh indicator is off and the first page of
        // ten is in.
        app.until(() -> !srl.isRefreshing() && feed.getAdapter().getItemCount() == 10);
    }

    @Test
    public void videoWithoutCameraAndMicrophoneDoesNotStartTheRecorder() {
        // Only storage is granted, so the video action has to ask for the camera and the
        // microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loggedIn();
        openActions().getView().findViewById(R.id.video_ll).performClick();
        // the user allows storage but not the camera or the microphone
        AppRun.allowOnly(main, "STORAGE");
        // With the camera and the microphone refused, the recorder must never be started.
        assertFalse(AppRun.started(MediaActivity.class));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app, logs in as parent 1 and opens the community tab (index 3 of 5). */
    private void loggedIn() {
        // Set before launch so the first config reply turns the community tab on and the bar shows
        // five tabs.
        Backend.setUserConfig("parentCommunityOpenStatus", "true");
        app.launch();
        app.login(Backend.PHONE);
        // The top activity right after login is taken to be MainActivity; any other activity makes
        // the cast fail.
        main = (MainActivity) app.top();
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation_bar_item_container);
        app.until(() -> tabs.getChildCount() == 5);
        tabs.getChildAt(3).performClick();
        // xiu() and its view are null until the tab's fragment has been created, so both are
        // checked before count() touches them.
        app.until(() -> xiu() != null && xiu().getView() != null && count() == 10);
        // Lets late replies settle, so cards and stars read by the test are bound.
        app.run(300);
    }

    /**
     * Returns null rather than throwing, so polling code can call it before the fragment exists.
     */
    private XiuFragment xiu() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof XiuFragment) {
                return (XiuFragment) f;
            }
        }
        return null;
    }

    private RecyclerView rv() {
        return xiu().getView().findViewById(R.id.rv);
    }

    private int count() {
        return rv().getAdapter().getItemCount();
    }

    /** The feed's card at this position, scrolled into view. */
    private View card(int position) {
        // Scrolls first and runs the looper, because a holder exists only for positions that have
        // been laid out.
        rv().scrollToPosition(position);
        app.run(100);
        return rv().findViewHolderForAdapterPosition(position).itemView;
    }

    private XiuActionDialog openActions() {
        xiu().getView().findViewById(R.id.add_iv).performClick();
        // Gives the action dialog a second to appear; only an added dialog counts, which skips one
        // already removed.
        app.run(1000);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof XiuActionDialog && f.isAdded()) {
                return (XiuActionDialog) f;
            }
        }
        throw new AssertionError("no action dialog");
    }

    /** Gives the finished activity's result to the one that started it for a result. */
    private void handBack(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // The finished activity's own starting intent is passed as the request to match, along
        // with its result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        app.run(100);
    }

    /** The note page that opened last, and the media it was given. */
    @SuppressWarnings("unchecked")
    private List<CookieInfo.MediaInfo> notePage() {
        app.until(() -> app.top() instanceof SubActivity);
        Intent intent = app.top().getIntent();
        TurnPageEvent page = (TurnPageEvent) intent.getSerializableExtra("config");
        // The note page must always be ADDNOTES with its fixed title, whichever media path led
        // there.
        assertEquals("file:///android_asset/www/" + Constants.ADDNOTES, page.getUrl());
        assertEquals("发布动态", page.getTitle());
        List<CookieInfo.MediaInfo> media = (List<CookieInfo.MediaInfo>) intent.getSerializableExtra("media_info");
        assertNotNull(media);
        // Closed so that the next notePage call waits for a new SubActivity rather than finding
        // this one.
        app.top().finish();
        app.until(() -> app.top() == main);
        return media;
    }

    private static String last(String method) {
        List<String> requests = Backend.requests(method);
        // The most recent body for that method; it fails if the method was never called.
        return requests.get(requests.size() - 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
