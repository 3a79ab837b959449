/*
 * Drives the music list screen end to end under Robolectric. Each test logs in, walks from the
 * mine tab to the web page whose bridge call opens the list, then works the rows, the overlay
 * fragment and the play bar, checking the shadowed MediaPlayer that the AudioPlayer singleton
 * holds. Time moves only through app.run, app.until and frame, so every assertion after a click
 * follows one of them. The order within a test matters: openList first, then cached() before any
 * row is tapped, so the shadow player has a length registered for whichever source playback uses.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.audio.AudioPlayer;
import com.dormenix.kgparent.audio.Music;
import com.dormenix.kgparent.audio.PlayService;
import com.dormenix.kgparent.event.TurnPageEvent;
import com.dormenix.kgparent.fragment.MineFragment;
import com.dormenix.kgparent.fragment.PlayFragment;
import com.dormenix.kgparent.plugin.WebBridge;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.FileUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.Backend;

/**
 * The audio album screen (app-screens.md 64-66) as a parent reaches it: logged in, mine tab, the
 * baby park web page, whose "playNowSong" call opens the list; tracks play through
 * android.media.MediaPlayer (Robolectric's ShadowMediaPlayer, told each track's length under its
 * URL and under its cached copy).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicListActivityTest {

    /**
     * One helper instance per test; all launching, clicking, waiting and reading of the top
     * activity goes through it.
     */
    private final AppRun app = new AppRun();

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        // Each test starts from the state AudioPlayer singleton reset and choreographer pause
        // below, so no test inherits a player, listeners or frames from another.
        AppRun.fresh();
        Backend.setAppScreen(0);
        // the player is a process-wide singleton: each test starts with a fresh one, as a new process would
        ReflectionHelpers.setStaticField(AudioPlayer.class, "instance", null);
        // frames come as the clock moves (the overlay's cover turns without end: Robolectric's
        // default of moving the clock for each frame would never let the looper go idle)
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void albumShowsCoverTitleCountAndTracksAndReloadsOnPull() throws Exception {
        MusicListActivity list = openList("tag-story");
        assertEquals("睡前故事", AppRun.text(list, R.id.album_title_tv));
        // The header formats the track count into list_title; the tag-story album has three
        // tracks, as the reload check at the end also expects.
        assertEquals(list.getString(R.string.list_title, 3), AppRun.text(list, R.id.head_info_tv));
        // The cover loads asynchronously, so the test waits for a drawable rather than asserting
        // at once.
        app.until(() -> ((ImageView) list.findViewById(R.id.album_iv)).getDrawable() != null);
        // Row numbers are one-based with a trailing dot: position 0 shows "1.".
        assertEquals("1.", rowText(list, 0, R.id.index_tv));
        assertEquals("三只小猪", rowText(list, 1, R.id.title_tv));
        // Nothing plays yet, so no row shows the playing icon.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.play_iv).getVisibility());
        SwipeRefreshLayout srl = list.findViewById(R.id.srl);
        assertFalse(srl.isRefreshing());

        // Counting before the pull means only the refresh's own request is checked below, whatever
        // the first load sent.
        int asked = Backend.requests("getAudioList").size();
        pullDown(srl);
        assertTrue(srl.isRefreshing());
        // the spinner's animation, once over, starts the refresh
        app.until(() -> {
            frame(list);
            return !srl.isRefreshing();
        });
        List<String> requests = Backend.requests("getAudioList");
        assertEquals(asked + 1, requests.size());
        // The request added by the pull is at index asked and carries the same tag id the list was
        // opened with.
        assertTrue(requests.get(asked).contains("tag-story"));
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.music_rv)).getAdapter().getItemCount());
    }

    @Test
    public void tappingATrackPlaysItsCachedFileWithOverlayBarAndHighlight() throws Exception {
        MusicListActivity list = openList("tag-story");
        List<Music> tracks = cached(list);
        row(list, 1).performClick();
        // The click's work is posted, so the clock must move before the player is checked.
        app.run(100);

        ShadowMediaPlayer player = player();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Playback uses the cached file's path, not the track URL, because cached() waited for
        // every file to be in the cache.
        assertEquals(DataSource.toDataSource(FileUtils.getAudioCachePath(tracks.get(1).getMediaUrl())), player.getDataSource());
        assertEquals(tracks.get(1), AudioPlayer.get().getPlayMusic());

        PlayFragment overlay = overlay(list);
        assertTrue(overlay.isVisible());
        // The overlay's container is the activity's content view, so it covers the whole screen
        // rather than a slot in the layout.
        assertEquals(android.R.id.content, ((View) overlay.getView().getParent()).getId());
        assertEquals("三只小猪", text(overlay, R.id.title_tv));
        assertEquals("00:04", text(overlay, R.id.tv_total_time));
        // The play button's selected state means playing; the bar's button and the row highlight
        // follow the same player state.
        assertTrue(overlay.getView().findViewById(R.id.iv_play).isSelected());

        View bar = list.findViewById(R.id.play_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("三只小猪", AppRun.text(list, R.id.play_bar_title_tv));
        assertTrue(bar.findViewById(R.id.play_bar_play_iv).isSelected());
        // The playing row swaps its number for the playing icon and takes the highlight colour;
        // other rows keep their plain look.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.play_iv).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.index_tv).getVisibility());
        assertEquals(ContextCompat.getColor(list, R.color._FE6C02),
                ((TextView) row(list, 1).findViewById(R.id.title_tv)).getCurrentTextColor());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.play_iv).getVisibility());
    }

    @Test
    public void overlayControlsDriveThePlayerAndTheShownTimes() throws Exception {
        MusicListActivity list = openList("tag-story");
        List<Music> tracks = cached(list);
        row(list, 0).performClick();
        // 1500 ms of playback puts the shown position at "00:01".
        app.run(1500);
        PlayFragment overlay = overlay(list);
        ShadowMediaPlayer player = player();
        SeekBar seek = overlay.getView().findViewById(R.id.sb_progress);
        // The seek bar's maximum is track 0's length in milliseconds, 3000, as registered by
        // cached().
        assertEquals(3000, seek.getMax());
        assertEquals("00:01", text(overlay, R.id.tv_current_time));

        // pause and resume
        overlay.getView().findViewById(R.id.iv_play).performClick();
        app.run(100);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertFalse(overlay.getView().findViewById(R.id.iv_play).isSelected());
        assertFalse(list.findViewById(R.id.play_bar_play_iv).isSelected());
        int at = player.getCurrentPositionRaw();
        app.run(1000);
        // While paused the raw position must not move, even after a further 1000 ms.
        assertEquals(at, player.getCurrentPositionRaw());
        overlay.getView().findViewById(R.id.iv_play).performClick();
        app.run(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(overlay.getView().findViewById(R.id.iv_play).isSelected());

        // seeking by dragging the bar
        drag(seek, 0.8f);
        app.run(100);
        // Dragging to 0.8 of a 3000 ms bar gives about 2400; the bound of 2000 leaves room for
        // thumb and padding rounding.
        int wanted = seek.getProgress();
        assertTrue(wanted > 2000);
        // The 300 ms tolerance covers playback going on during the 100 ms run and the seek landing
        // near, not exactly on, the progress.
        assertTrue(Math.abs(player.getCurrentPositionRaw() - wanted) < 300);
        // The shown time uses the same minutes and seconds format as time(), e.g. 2400 ms gives
        // "00:02".
        assertEquals(time(wanted), text(overlay, R.id.tv_current_time));

        // next and previous, round the ends of the list
        overlay.getView().findViewById(R.id.iv_next).performClick();
        app.run(100);
        // Next from track 0 moves to track 1 and reloads the player with that track's cached file.
        assertEquals(tracks.get(1), AudioPlayer.get().getPlayMusic());
        assertEquals(DataSource.toDataSource(FileUtils.getAudioCachePath(tracks.get(1).getMediaUrl())), player.getDataSource());
        assertEquals("三只小猪", text(overlay, R.id.title_tv));
        // A newly started track shows its position from zero and its own total length.
        assertEquals("00:00", text(overlay, R.id.tv_current_time));
        assertEquals("00:04", text(overlay, R.id.tv_total_time));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.play_iv).getVisibility());
        // the player reports half the file buffered
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(mediaPlayer(), "mOnBufferingUpdateListener");
        // The listener AudioPlayer set on the MediaPlayer is read from its field and called by
        // hand with 50 percent.
        buffering.onBufferingUpdate(mediaPlayer(), 50);
        // Half of track 1's 4000 ms length gives 2000 as the bar's secondary progress.
        assertEquals(2000, seek.getSecondaryProgress());
        overlay.getView().findViewById(R.id.iv_prev).performClick();
        overlay.getView().findViewById(R.id.iv_prev).performClick();
        app.run(100);
        // Two presses of previous from track 1 go to track 0 and then wrap round to the last
        // track, index 2 of 3.
        assertEquals(tracks.get(2), AudioPlayer.get().getPlayMusic());
        assertEquals("龟兔赛跑", text(overlay, R.id.title_tv));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("龟兔赛跑", AppRun.text(list, R.id.play_bar_title_tv));
    }

    @Test
    public void barReopensTheOverlayAndBackHidesItBeforeLeaving() throws Exception {
        MusicListActivity list = openList("tag-song");
        cached(list);
        row(list, 0).performClick();
        app.run(100);
        PlayFragment overlay = overlay(list);

        // The overlay's back button only hides the fragment; the activity stays and the music
        // keeps playing.
        overlay.getView().findViewById(R.id.back_iv).performClick();
        app.run(100);
        assertTrue(overlay.isHidden());
        assertFalse(list.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        // the bar's own buttons
        list.findViewById(R.id.play_bar_play_iv).performClick();
        app.run(100);
        // The bar's play button pauses the same player the overlay controls.
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        // The bar's next button moves to row 1 and updates the bar title and row highlight even
        // while paused.
        list.findViewById(R.id.play_bar_next_iv).performClick();
        app.run(100);
        assertEquals("小星星", AppRun.text(list, R.id.play_bar_title_tv));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.play_iv).getVisibility());

        list.findViewById(R.id.play_bar).performClick();
        app.run(100);
        // Tapping the bar shows the existing overlay instance again rather than adding a second
        // one.
        assertSame(overlay, overlay(list));
        assertTrue(overlay.isVisible());
        assertEquals("小星星", text(overlay, R.id.title_tv));

        // The first back press hides the overlay and the second, with nothing to hide, leaves the
        // screen.
        list.onBackPressed();
        app.run(100);
        assertTrue(overlay.isHidden());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        app.run(100);
        assertTrue(list.isDestroyed());
    }

    @Test
    public void reportOpensTheComplaintPageOfThePlayingTrack() throws Exception {
        MusicListActivity list = openList("tag-story");
        List<Music> tracks = cached(list);
        row(list, 2).performClick();
        app.run(100);
        overlay(list).getView().findViewById(R.id.report_iv).performClick();
        // Each started activity intent is taken off the shadow's queue once, so this is the one
        // the report button started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), intent.getComponent().getClassName());
        TurnPageEvent page = (TurnPageEvent) intent.getSerializableExtra("config");
        // The complaint page URL ends with MUISC_REPORT filled with the playing track's id and 0.
        assertTrue(page.getUrl().endsWith(String.format(Constants.MUISC_REPORT, tracks.get(2).getId(), 0)));
        assertEquals(list.getString(R.string.title_report), page.getTitle());
        // The page is configured with a tool whose first action calls submitComplaint.
        assertEquals("submitComplaint", page.getTools().getToolsway().get(0).getFunc());
    }

    @Test
    public void aLeftScreenNoLongerListensToThePlayer() throws Exception {
        MusicListActivity list = openList("tag-story");
        list.onBackPressed();
        app.run(100);
        assertTrue(list.isDestroyed());
        // The listener list is read from the singleton by reflection; a destroyed screen left in
        // it would still get player callbacks.
        List<?> listeners = ReflectionHelpers.getField(AudioPlayer.get(), "listeners");
        assertFalse(listeners.contains(list));
    }

    @Test
    public void theStartedServiceKeepsPlayingAfterTheScreenIsLeft() throws Exception {
        // Android creates the service the screen starts and hands its binder to the screen
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class).create();
        // Registering the service's binder makes the activity's bindService connect to this
        // service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class), service.get().onBind(null));
        MusicListActivity list = openList("tag-story");
        // The screen starts PlayService as well as binding it; the start is delivered by hand
        // below so the service counts as started, not only bound.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        cached(list);
        row(list, 2).performClick();
        app.run(500);

        // Two back presses: the first hides the overlay, the second leaves the screen.
        list.onBackPressed();
        list.onBackPressed();
        app.run(100);
        assertTrue(list.isDestroyed());
        // Leaving unbinds exactly one connection but sends no stop, so the started service lives
        // on.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        ShadowMediaPlayer player = player();
        int at = player.getCurrentPositionRaw();
        app.run(1000);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // At least 900 of the 1000 ms must have played, proving playback went on with no screen.
        assertTrue(player.getCurrentPositionRaw() >= at + 900);
        assertTrue(AudioPlayer.get().isPlaying());

        // only when Android ends the service does the music stop
        service.destroy();
        // Destroying the service stops the player and puts the MediaPlayer back to IDLE.
        assertFalse(AudioPlayer.get().isPlaying());
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, opens the baby park page from the mine tab and lets the page call "playNowSong". */
    private MusicListActivity openList(String tagId) {
        app.launch();
        app.login(Backend.PHONE);
        app.until(() -> app.top() instanceof MainActivity);
        MainActivity main = (MainActivity) app.top();
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation_bar_item_container);
        // The bottom bar builds its five tabs asynchronously; index 4 is the mine tab the helper
        // needs.
        app.until(() -> tabs.getChildCount() == 5);
        tabs.getChildAt(4).performClick();
        app.run(100);
        View mine = fragment(main, MineFragment.class).getView();
        // The baby park entry only becomes visible once the mine tab has loaded, so clicking
        // earlier would do nothing.
        app.until(() -> mine.findViewById(R.id.baby_center_view).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.baby_center_view).performClick();
        app.until(() -> app.top() instanceof SubActivity);
        // The message is a JSON array with one call; the tag id is pasted in unescaped, so it must
        // not contain quotes or backslashes.
        new WebBridge(app.top()).exec("postMessage", "[{\"call\":\"playNowSong\",\"data\":{\"id\":\"" + tagId + "\"}}]");
        app.until(() -> app.top() instanceof MusicListActivity);
        MusicListActivity list = (MusicListActivity) app.top();
        RecyclerView rv = list.findViewById(R.id.music_rv);
        // Rows must be laid out before row() can find their view holders.
        app.until(() -> rv.getChildCount() > 0);
        return list;
    }

    /**
     * Waits until the list's audio files are in the app's cache, and tells the media player each
     * track's length under its URL and its cached file.
     */
    private List<Music> cached(MusicListActivity list) {
        // These are the adapter's own Music objects, so equality checks against the player's
        // current track compare the same entries.
        List<Music> tracks = ReflectionHelpers.getField(((RecyclerView) list.findViewById(R.id.music_rv)).getAdapter(), "musicList");
        for (Music m : tracks) {
            // The cache path stays null until the file has been downloaded, so each track is
            // awaited in turn.
            app.until(() -> FileUtils.getAudioCachePath(m.getMediaUrl()) != null);
            // The length is truncated to int milliseconds and the preparation delay is 0, so
            // prepare completes at once.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) m.getAudioMetadata().getTrackLength(), 0);
            // Registering under both the URL and the cached path covers whichever source
            // AudioPlayer hands to the MediaPlayer.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getMediaUrl()), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getAudioCachePath(m.getMediaUrl())), info);
        }
        return tracks;
    }

    private static MediaPlayer mediaPlayer() {
        // Reads whatever player the current singleton holds; since fresh() clears the singleton,
        // each test sees its own.
        return ReflectionHelpers.getField(AudioPlayer.get(), "mediaPlayer");
    }

    private static ShadowMediaPlayer player() {
        return shadowOf(mediaPlayer());
    }

    private static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.music_rv);
        // Only rows laid out on screen have a holder; for any other position this returns null and
        // the call fails.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static PlayFragment overlay(FragmentActivity activity) {
        return (PlayFragment) fragment(activity, PlayFragment.class);
    }

    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the first fragment of the type, so with two of one kind the earlier one in the
        // manager's list wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String time(int ms) {
        // Minutes are ms / 60000 and seconds ms / 1000 % 60, both two digits: 65000 gives "01:05".
        return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** A finger pulling the list down far enough to refresh. */
    private void pullDown(View srl) {
        // All events share the same down time; only the event times and the y position change.
        long t = SystemClock.uptimeMillis();
        float x = srl.getWidth() / 2f;
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves go from y 30 to 600 in steps of 30 from a start at y 10, twenty moves in all.
        for (int y = 30; y <= 600; y += 30) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
    }

    /** A finger dragging the seek bar's thumb to this fraction of its track. */
    private void drag(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The target x is measured inside the padding: width 1000 with 20 padding on each side and
        // 0.8 gives 20 + 960 × 0.8 = 788.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        // The finger goes down at the track's left end, then moves to the target before lifting
        // there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws a frame of the screen at the clock's time (Robolectric draws none by itself). */
    private static void frame(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Setting the attach info's drawing time makes animations compute their state for the
        // current clock time.
        ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // Drawing to an off-screen bitmap of the decor view's size is enough to run each view's
        // draw code.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
