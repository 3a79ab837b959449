/*
 * Binds the app's list adapters directly in a plain Robolectric activity and checks three row
 * behaviors. The first is the folder thumbnail URL built from a signed video URL. The second is
 * the index a long press reports after a row is removed, and the third is a recycled gallery page
 * clearing its old image before the new one loads. Only the class setup runs here, with images
 * served at Backend.fileUrl addresses.
 */
package com.dormenix.kgparent.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.CloudImgInfo;
import com.dormenix.kgparent.bean.CollectFolderInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Backend;

/** Rows of the lists as RecyclerView binds, rebinds and recycles them (images from the backend stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final AppRun app = new AppRun();
    /**
     * A bare Activity, built and set up for each test instance, hosts the views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    /** A list of three columns on the screen, so each row is laid out. */
    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        // A 3-column grid set as the content view and run for 100 ms, so every row is laid out and
        // findViewHolderForAdapterPosition can find it.
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new GridLayoutManager(activity, 3));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        app.run(100);
        return rv;
    }

    @Test
    public void folderThumbnailOfASignedVideoUrlKeepsItsQuery() {
        // A one-element array lets the lambda record the image it is handed.
        String[] clicked = new String[1];
        CollectFoldAdapter adapter = new CollectFoldAdapter(activity, (name, id, image) -> clicked[0] = image);
        CollectFolderInfo.FolderInfo folder = new CollectFolderInfo.FolderInfo();
        folder.setId("fold-1");
        folder.setFolderName("视频");
        // A signed URL whose query already holds a snapshot process at t_0.
        folder.setImageUrlList(new String[]{Backend.fileUrl("v.mp4") + "?Expires=1&x-oss-process=video/snapshot,t_0"});
        adapter.setData(Arrays.asList(folder));
        // Binding by hand, without a RecyclerView, is enough to attach the click listener.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.performClick();
        // The click reports the same base and Expires value, with the snapshot process changed to
        // t_1000, f_jpg, w_120 and h_120.
        assertEquals(Backend.fileUrl("v.mp4") + "?Expires=1&x-oss-process=video/snapshot,t_1000,f_jpg,w_120,h_120", clicked[0]);
    }

    @Test
    public void longPressAfterARemoveReportsTheImagesNewPosition() {
        List<Object[]> pressed = new ArrayList<>();
        ImgAdapter adapter = new ImgAdapter(activity, null, (url, detail, index) -> pressed.add(new Object[]{url, index}));
        adapter.setData(new ArrayList<>(Arrays.asList(Backend.fileUrl("blog-1-a.png"), Backend.fileUrl("blog-1-b.png"),
                Backend.fileUrl("blog-1-c.png"))));
        RecyclerView rv = list(adapter);
        // Removing row 0 moves the last image from position 2 to 1, and 500 ms lets the removal
        // and rebinding finish.
        adapter.removeItem(0);
        app.run(500);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv).performLongClick();
        assertEquals(Backend.fileUrl("blog-1-c.png"), pressed.get(0)[0]);
        // The reported index is 1, the image's new position, not 2, the position it was first
        // bound at.
        assertEquals(1, pressed.get(0)[1]);
    }

    @Test
    public void recycledGalleryPageDropsTheImageItShowedBefore() {
        List<CloudImgInfo.ImageInfo> images = new ArrayList<>();
        for (String name : new String[]{"blog-1-a.png", "blog-3-a.png"}) {
            CloudImgInfo.ImageInfo image = new CloudImgInfo.ImageInfo();
            image.setImageUrl(Backend.fileUrl(name));
            images.add(image);
        }
        ImgAdapter4Cloud adapter = new ImgAdapter4Cloud(activity, images);
        // One view holder bound twice behaves like a recycled pager page.
        RecyclerView.ViewHolder page = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        ImageView iv = page.itemView.findViewById(R.id.iv);
        adapter.onBindViewHolder(page, 0);
        app.until(() -> iv.getDrawable() != null);
        adapter.onBindViewHolder(page, 1);
        // Right after the second bind the old drawable is already gone, and the new image only
        // arrives on the wait below.
        assertNull(iv.getDrawable());
        app.until(() -> iv.getDrawable() != null);
    }
}
