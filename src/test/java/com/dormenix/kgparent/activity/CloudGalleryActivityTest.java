/*
 * Opens the cloud gallery after a real login with an image_info JSON extra that names a start
 * index, a size and the image URLs, then drives its horizontal RecyclerView with synthetic touch
 * events. The title shows the current position as n/size, and the test checks it together with the
 * fully visible page. A TestMediaStore is installed over a temporary folder before launch, so the
 * download writes rows and a file the test can read back. The saved bytes are compared with the
 * same image fetched again from Backend. swipe() makes a quick stroke, while the second test drags
 * slowly past half a page and releases with no speed.
 */
package com.dormenix.kgparent.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.ixvafen.imagepicker.TestMediaStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import standin.Backend;

/** The cloud gallery (app-screens.md 67), as the web page's "signShowImages" opens it after login. */
@RunWith(RobolectricTestRunner.class)
public class CloudGalleryActivityTest {

    private final AppRun app = new AppRun();

    /**
     * JUnit creates this folder for each test and deletes it afterwards; the media store writes
     * its saved images under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.fresh();
        Backend.setAppScreen(0);
    }

    @Test
    public void pagesThroughTheImagesWithItsCounterAndSavesTheCurrentOne() throws Exception {
        // The media store is installed before launch, so the gallery's save goes into it.
        TestMediaStore store = TestMediaStore.install(tmp.getRoot());
        app.launch();
        app.login(Backend.PHONE);
        app.until(() -> app.top() instanceof MainActivity);
        String[] urls = {Backend.fileUrl("grow-3-0.png"), Backend.fileUrl("grow-3-1.png"), Backend.fileUrl("grow-3-2.png")};
        // Index 1 of size 3 is the middle image; the title reads index plus one over size, so 2/3.
        String info = "{\"index\":1,\"size\":3,\"imgList\":[{\"imageUrl\":\"" + urls[0] + "\"},{\"imageUrl\":\""
                + urls[1] + "\"},{\"imageUrl\":\"" + urls[2] + "\"}]}";
        Activity gallery = app.start(new Intent(app.top(), CloudGalleryActivity.class).putExtra("image_info", info));

        // opens on the given image, which loads
        RecyclerView rv = gallery.findViewById(R.id.rv);
        LinearLayoutManager pages = (LinearLayoutManager) rv.getLayoutManager();
        assertEquals("2/3", AppRun.text(gallery, R.id.title_tv));
        // Page 1 fully visible with its progress bar gone means the middle image has loaded.
        app.until(() -> pages.findFirstCompletelyVisibleItemPosition() == 1
                && rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        // a swipe to the left turns one page on, one to the right one back
        swipe(rv, -1);
        app.until(() -> "3/3".equals(AppRun.text(gallery, R.id.title_tv)) && pages.findFirstCompletelyVisibleItemPosition() == 2);
        swipe(rv, 1);
        app.until(() -> "2/3".equals(AppRun.text(gallery, R.id.title_tv)) && pages.findFirstCompletelyVisibleItemPosition() == 1);
        swipe(rv, -1);
        app.until(() -> "3/3".equals(AppRun.text(gallery, R.id.title_tv)) && pages.findFirstCompletelyVisibleItemPosition() == 2);

        // download saves the image shown into the device's gallery
        gallery.findViewById(R.id.download_iv).performClick();
        app.until(() -> "已保存到相册".equals(AppRun.toast()));
        List<ContentValues> saved = store.rows();
        assertEquals(1, saved.size());
        // The saved row's DATA column holds the file path; its bytes must equal the third image,
        // the page shown last.
        File file = new File(saved.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertArrayEquals(read(urls[2]), Files.readAllBytes(file.toPath()));

        // Back returns to the main screen and destroys the gallery.
        gallery.findViewById(R.id.back_iv).performClick();
        app.until(() -> app.top() instanceof MainActivity);
        assertTrue(gallery.isDestroyed());
    }

    @Test
    public void aSlowDragPastHalfAPageTurnsTheCounterAndTheSavedImage() throws Exception {
        TestMediaStore store = TestMediaStore.install(tmp.getRoot());
        app.launch();
        app.login(Backend.PHONE);
        app.until(() -> app.top() instanceof MainActivity);
        String[] urls = {Backend.fileUrl("grow-3-0.png"), Backend.fileUrl("grow-3-1.png")};
        String info = "{\"index\":0,\"size\":2,\"imgList\":[{\"imageUrl\":\"" + urls[0] + "\"},{\"imageUrl\":\""
                + urls[1] + "\"}]}";
        Activity gallery = app.start(new Intent(app.top(), CloudGalleryActivity.class).putExtra("image_info", info));
        RecyclerView rv = gallery.findViewById(R.id.rv);
        LinearLayoutManager pages = (LinearLayoutManager) rv.getLayoutManager();
        app.until(() -> pages.findFirstCompletelyVisibleItemPosition() == 0);

        // a slow drag to the left over 60% of the page, let go without a fling
        long t = SystemClock.uptimeMillis();
        float y = rv.getHeight() / 2f;
        float x = rv.getWidth() * 0.8f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            x -= rv.getWidth() * 0.05f;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 12 * 500 + 1000, MotionEvent.ACTION_UP, x, y, 0));
        app.until(() -> pages.findFirstCompletelyVisibleItemPosition() == 1);
        // The counter follows the page reached by dragging, not only a swipe, and the saved image
        // is the second one.
        assertEquals("2/2", AppRun.text(gallery, R.id.title_tv));

        gallery.findViewById(R.id.download_iv).performClick();
        app.until(() -> "已保存到相册".equals(AppRun.toast()));
        assertEquals(1, store.rows().size());
        File file = new File(store.rows().get(0).getAsString(MediaStore.Images.Media.DATA));
        assertArrayEquals(read(urls[1]), Files.readAllBytes(file.toPath()));
    }

    /** A quick finger stroke across half the page: to the left (-1) or to the right (1). */
    private static void swipe(View view, int direction) {
        // For direction -1 on width W the stroke starts at 3W/4, and five moves of W/10 bring it
        // to W/4 within 60 ms; for 1 it runs from W/4 to 3W/4.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() / 2f - direction * view.getWidth() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            x += direction * view.getWidth() / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Fetches the image again over HTTP, so the saved file can be compared byte for byte with what
     * the server serves.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
