/*
 * Drives live and local playback through the real controllers against SurveillanceServer and
 * checks the player's status and events. setUp starts the server, points BelvilorSdk at it with
 * the app credentials, and gives a fresh AcVideoPlayController a TextureView that already has a
 * surface. Each test then calls into the controller and waits in await() for an event name that
 * the Events listener records. await runs the Robolectric main looper between polls, because the
 * player delivers its events on that looper.
 */
package com.belvilor.surveillance.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.belvilor.app.media.MediaStatus;
import com.belvilor.app.media.VideoPlayController;
import com.belvilor.surveillance.BelvilorSdk;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.videolan.libvlc.media.VlcVideoPlayController;

import standin.SurveillanceServer;

/**
 * Live play as BabyOnLineActivity runs it: openLive on a TextureView, through the SDK's live URL
 * and the libVLC stand-in, to the player events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AcVideoPlayControllerTest {

    /**
     * Shared by the live controller in setUp and the local player in the last test, so one await()
     * serves both.
     */
    private final Events events = new Events();

    private AcVideoPlayController controller;

    @Before
    public void setUp() {
        // The server has to be up before init and updateAppAuth, because the SDK is given its URL
        // and then the app credentials.
        SurveillanceServer.start();
        Context context = RuntimeEnvironment.getApplication();
        BelvilorSdk.getInstance().init(context, SurveillanceServer.url());
        BelvilorSdk.getInstance().updateAppAuth(SurveillanceServer.APP_ID, SurveillanceServer.APP_SECRET);

        // The view sits inside a FrameLayout so that it has a parent.
        FrameLayout parent = new FrameLayout(context);
        TextureView view = new TextureView(context);
        parent.addView(view);
        // What the hardware renderer gives a TextureView once it is on screen.
        view.setSurfaceTexture(new SurfaceTexture(0));

        // The listener is set before init, so events raised while the controller initialises are
        // not lost.
        controller = new AcVideoPlayController();
        controller.setEventNotify(events);
        controller.init(view);
    }

    @Test
    public void openLivePlaysThenPausesAndStops() {
        // Success is judged only by the player's events and status; the call itself is not
        // checked.
        controller.openLive("cam-101", 2, 1);
        await("playing");
        assertTrue(controller.isInStatus(MediaStatus.PLAYING));
        // Width and the last buffering percent come from the media info and the buffering callback
        // reached once "playing" was seen.
        assertEquals(1280, controller.getMediaInfo().videoWidth);
        assertEquals(100f, events.lastBuffering, 0f);

        // Each step waits for its own event before checking status, because the status changes
        // only once the player has reported it.
        controller.pause();
        await("paused");
        assertTrue(controller.isInStatus(MediaStatus.PAUSE));

        controller.stop();
        await("stopped");
        assertTrue(controller.isInStatus(MediaStatus.STOPPED));
        controller.unInit();
    }

    @Test
    public void unknownCameraReportsErrorCode() {
        controller.openLive("cam-999", 2, 1);
        // The error code reaches the test only as the string built by onMediaPlayError, so the
        // whole number has to match.
        await("error 3200017");
        assertTrue(controller.isInStatus(MediaStatus.ERROR));
    }

    @Test
    public void positionIsZeroBeforePlaybackStarts() {
        // Nothing has been opened in this test, so this is the media info's default state.
        assertEquals(0, controller.getMediaInfo().playPos);
    }

    @Test
    public void playerInsideParentViewPlaysLocalMedia() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's content resolver serves these bytes for this content URI, so load() reads
        // a registered stream and not a real file.
        Uri video = Uri.parse("content://media/external/video/media/7");
        shadowOf(context.getContentResolver()).registerInputStream(video,
                new ByteArrayInputStream("recorded clip".getBytes()));
        FrameLayout parent = new FrameLayout(context);
        TextureView view = new TextureView(context);
        parent.addView(view);
        view.setSurfaceTexture(new SurfaceTexture(0));

        VlcVideoPlayController player = new VlcVideoPlayController();
        player.setEventNotify(events);
        // Unlike the live controller, this player's init takes the parent as well as the
        // TextureView.
        player.init(parent, view);
        player.load(video.toString());
        await("playing");
        player.unInit();
    }

    /**
     * Polls for up to 15 s of wall-clock time, idling the main looper and sleeping 5 ms each turn,
     * so events posted from player threads get handled; a timeout fails with every event seen so
     * far.
     */
    private void await(String event) {
        long end = System.currentTimeMillis() + 15000;
        while (!events.seen.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(event + " not seen; events: " + events.seen, events.seen.contains(event));
    }

    /**
     * Keeps every event as a plain string in arrival order; position changes are ignored and
     * buffering only updates lastBuffering.
     */
    private static final class Events implements VideoPlayController.MediaEventNotify {
        final List<String> seen = new ArrayList<>();
        /**
         * Starts at -1, so a test can tell that no buffering event arrived.
         */
        float lastBuffering = -1;

        @Override
        public void onMediaPositionChanged() {
        }

        @Override
        public void onMediaPlaying() {
            seen.add("playing");
        }

        @Override
        public void onMediaPaused() {
            seen.add("paused");
        }

        @Override
        public void onMediaStopped() {
            seen.add("stopped");
        }

        @Override
        public void onMediaBuffering(float bufferPercent) {
            lastBuffering = bufferPercent;
        }

        @Override
        public void onEndReached() {
            seen.add("end");
        }

        @Override
        public void onMediaPlayError(int errorCode) {
            seen.add("error " + errorCode);
        }
    }
}
