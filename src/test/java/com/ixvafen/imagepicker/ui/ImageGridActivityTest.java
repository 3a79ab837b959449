/*
 * Drives the image picker end to end under Robolectric. setUp puts three generated pictures into a
 * media store under a temporary folder. configure sets the shared ImagePicker as a caller would,
 * and openGrid starts ImageGridActivity and waits for its cells. Each test then clicks cells and
 * follows the intent the grid starts for result into the crop, edit or camera activity, which it
 * builds by hand from that intent before feeding the activity's result back with receiveResult.
 * Every test calls configure before openGrid, since the picker options live on the shared
 * ImagePicker instance and openGrid passes no extras to the activity.
 */
package com.ixvafen.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.CameraActivity;
import com.dormenix.kgparent.activity.ImageCropActivity4Camera;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.TestMediaStore;
import com.ixvafen.imagepicker.bean.ImageFolder;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.view.CropImageView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.ixvafen.imagepicker.TestMediaStore.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picker as its callers use it: pictures in the device's media store, the grid, and what
 * comes back (1004 + "extra_result_items", or RESULT_OK + "image_path" in face mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGridActivityTest {

    /**
     * Gives each test an empty folder, removed after it, under which setUp places the media store
     * and the DCIM/Camera and Pictures picture files, so no picture carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Refilled by setUp before each test; rows() lists its entries, which the filter test counts
     * to see that saved pictures were added.
     */
    private TestMediaStore store;
    /**
     * The three picture files setUp creates; tests compare returned paths with them to tell which
     * cell was picked.
     */
    private File camera1;
    private File camera2;
    private File weixin;

    @BeforeClass
    public static void startServers() throws Exception {
        // Called once for the whole class, ahead of the first setUp, while AppRun.fresh in setUp
        // runs again before every test.
        com.dormenix.kgparent.AppRun.standIns();
    }

    @Before
    public void setUp() throws Exception {
        com.dormenix.kgparent.AppRun.fresh();
        Application app = RuntimeEnvironment.getApplication();
        // Grants the image and camera permissions before any activity starts, so every activity in
        // these tests finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Installed on the temporary root before the pictures are added, so addPicture below
        // writes into this test's store.
        store = TestMediaStore.install(tmp.getRoot());
        File dcim = new File(tmp.getRoot(), "DCIM/Camera");
        camera1 = new File(dcim, "IMG_1.jpg");
        camera2 = new File(dcim, "IMG_2.jpg");
        weixin = new File(tmp.getRoot(), "Pictures/WeiXin/wx_1.jpg");
        // Take times rise by 100 from camera1 to camera2 to weixin, which fixes the newest-first
        // grid order weixin, camera2, camera1; with the camera cell on, those sit at positions 1,
        // 2 and 3 and position 0 is the camera. The colours are the originals the filter test
        // compares against.
        store.addPicture(camera1, 400, 300, 0xCC3333, 1_700_000_000L);
        store.addPicture(camera2, 300, 400, 0x33CC33, 1_700_000_100L);
        store.addPicture(weixin, 200, 200, 0x3333CC, 1_700_000_200L);
    }

    /** The same settings the callers give the shared ImagePicker before they open the grid. */
    private static void configure(boolean multi, int limit, boolean crop, boolean filter, boolean face,
            boolean camera, int size) {
        // Every setting goes to the one shared instance that the activities read; size sets the
        // focus box and the output width and height alike, so a crop from the grid comes out size
        // by size, 240 by 240 in the crop test.
        ImagePicker picker = ImagePicker.getInstance();
        picker.setShowCamera(camera);
        picker.setCrop(crop);
        picker.setSaveRectangle(true);
        picker.setSelectLimit(limit);
        picker.setStyle(CropImageView.Style.RECTANGLE);
        picker.setFocusWidth(size);
        picker.setFocusHeight(size);
        picker.setOutPutX(size);
        picker.setOutPutY(size);
        picker.setMultiMode(multi);
        picker.setUpLoadFace(face);
        picker.setUseFilter(filter);
    }

    private static ImageGridActivity openGrid(int expectedCells) {
        // setup() runs the activity through create, start and resume; the pictures are not assumed
        // to be shown when it returns, hence the wait below.
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        RecyclerView rv = grid.findViewById(R.id.recycler);
        // Waits until the adapter has expectedCells items and the last one is bound, so clickCell
        // can reach every position; expectedCells counts the camera cell when it is shown, 4 for 3
        // pictures with it and 3 without.
        waitFor(() -> rv.getAdapter().getItemCount() == expectedCells
                && rv.findViewHolderForAdapterPosition(expectedCells - 1) != null);
        return grid;
    }

    private static void clickCell(ImageGridActivity grid, int position) {
        RecyclerView rv = grid.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // would fail here with a NullPointerException, so call this only after openGrid.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ImageItem> resultItems(Activity activity) {
        // The grid, crop and edit activities all return through here, so one helper checks each of
        // them; the cast below is unchecked, and a wrong element type would only fail where an
        // item is used.
        assertTrue(activity.isFinishing());
        assertEquals(1004, shadowOf(activity).getResultCode());
        return (ArrayList<ImageItem>) shadowOf(activity).getResultIntent().getSerializableExtra("extra_result_items");
    }

    private static List<String> paths(List<ImageItem> items) {
        List<String> paths = new ArrayList<>();
        // Used only to put all returned paths into a failure message.
        for (ImageItem item : items) paths.add(item.getPath());
        return paths;
    }

    @Test
    public void gridListsDevicePicturesByFolder() {
        configure(true, 9, false, false, false, true, 240);
        ImageGridActivity grid = openGrid(4);   // camera cell + 3 pictures

        // Read from the shared picker, which the grid has filled while loading.
        List<ImageFolder> folders = ImagePicker.getInstance().getImageFolders();
        // One all-images folder first, plus one folder for each of the two directories.
        assertEquals(3, folders.size());
        assertEquals(grid.getString(R.string.all_images), folders.get(0).getName());
        assertEquals(3, folders.get(0).getImages().size());
        // then one folder per directory, in the order of their newest picture
        assertEquals("WeiXin", folders.get(1).getName());
        assertEquals(1, folders.get(1).getImages().size());
        // Camera's newest picture, taken at 1_700_000_100, is older than the other folder's
        // 1_700_000_200, so Camera comes last.
        assertEquals("Camera", folders.get(2).getName());
        assertEquals(camera1.getParent(), folders.get(2).getPath());
        assertEquals(2, folders.get(2).getImages().size());
        // newest first, with the media store's id as content URI
        ImageItem newest = folders.get(0).getImages().get(0);
        assertEquals(weixin.getAbsolutePath(), newest.getPath());
        // weixin is the third picture added and id 3 ends its URI, so ids follow the order of
        // addPicture.
        assertEquals("content://media/external/images/media/3", newest.getFileUri());
        assertEquals(1_700_000_200L, newest.getTakeTime());

        // the folder list switches the grid to one folder
        grid.findViewById(R.id.tv_dir).performClick();
        ListView list = grid.findViewById(R.id.lv_folders);
        // Position 2 in the folder list is Camera, matching the folder order checked above.
        list.performItemClick(null, 2, 2);
        RecyclerView rv = grid.findViewById(R.id.recycler);
        // Two Camera pictures plus the camera cell, which stays on when a single folder is shown.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) grid.findViewById(R.id.tv_dir)).getText().toString());
    }

    @Test
    public void multiPickStopsAtLimitAndReturnsTheItems() {
        // Limit 2 and no camera cell, so positions 0, 1 and 2 are weixin, camera2 and camera1.
        configure(true, 2, false, false, false, false, 240);
        ImageGridActivity grid = openGrid(3);

        clickCell(grid, 0);
        clickCell(grid, 1);
        clickCell(grid, 2);                       // over the limit: not taken
        // The third click leaves the count at the limit rather than replacing an earlier pick.
        assertEquals(2, ImagePicker.getInstance().getSelectImageCount());
        grid.findViewById(R.id.btn_ok).performClick();

        ArrayList<ImageItem> items = resultItems(grid);
        assertEquals(2, items.size());
        // Items come back in the order picked, which here is also newest first.
        assertEquals(paths(items).toString(), weixin.getAbsolutePath(), items.get(0).getPath());
        assertEquals(camera2.getAbsolutePath(), items.get(1).getPath());
    }

    @Test
    public void singlePickReturnsTheOnePicture() {
        // SubActivity.openGallery without crop
        configure(false, 1, false, false, true, true, 240);
        // The camera cell is on, so position 3 is camera1, the oldest picture.
        ImageGridActivity grid = openGrid(4);

        // In single mode without crop, one click finishes the grid; no OK press is needed.
        clickCell(grid, 3);

        ArrayList<ImageItem> items = resultItems(grid);
        assertEquals(1, items.size());
        assertEquals(camera1.getAbsolutePath(), items.get(0).getPath());
    }

    @Test
    public void singlePickWithCropReturnsACroppedFileOfTheAskedSize() throws Exception {
        configure(false, 1, true, false, true, true, 240);
        ImageGridActivity grid = openGrid(4);
        clickCell(grid, 3);

        // With crop on, the grid starts ImageCropActivity for result instead of finishing;
        // Robolectric only records that intent, so the test builds the activity from it by hand.
        IntentForResult crop = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        ImageCropActivity cropActivity = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        CropImageView view = cropActivity.findViewById(R.id.cv_crop_image);
        // Pressing OK before the picture is loaded and the view measured would leave nothing to
        // crop.
        waitFor(() -> view.getDrawable() != null && view.getWidth() > 0);
        cropActivity.findViewById(R.id.btn_ok).performClick();
        // The activity need not finish within the click, so the test waits for it.
        waitFor(cropActivity::isFinishing);

        ArrayList<ImageItem> items = resultItems(cropActivity);
        File cropped = new File(items.get(0).getPath());
        // The crop is written into the picker's crop cache folder, not beside the original.
        assertEquals(ImagePicker.getInstance().getCropCacheFolder(cropActivity), cropped.getParentFile());
        BufferedImage image = ImageIO.read(cropped);
        // 240 comes from size in configure through setOutPutX and setOutPutY, even though camera1
        // is 400 by 300.
        assertEquals(240, image.getWidth());
        assertEquals(240, image.getHeight());

        // Hands the crop's result back to the grid, which passes the same items on as its own 1004
        // result.
        shadowOf(grid).receiveResult(crop.intent, 1004, shadowOf(cropActivity).getResultIntent());
        assertEquals(cropped.getAbsolutePath(), resultItems(grid).get(0).getPath());
    }

    @Test
    public void filterOnOneThenOnAllIsSavedAndReturned() throws Exception {
        // XiuFragment: multi pick with filters
        configure(true, 9, false, true, false, false, 240);
        // No camera cell, so cells 0 and 1 are weixin and camera2.
        ImageGridActivity grid = openGrid(3);
        clickCell(grid, 0);
        clickCell(grid, 1);
        // With the filter option on, OK starts ImageEditActivity for result instead of finishing
        // the grid.
        grid.findViewById(R.id.btn_ok).performClick();

        IntentForResult edit = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(ImageEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        ImageEditActivity editActivity = Robolectric.buildActivity(ImageEditActivity.class, edit.intent).setup().get();
        RecyclerView filters = editActivity.findViewById(R.id.filter_rv);
        RecyclerView images = editActivity.findViewById(R.id.img_rv);
        // Waits until filter 1 and the first picture are bound, so the clicks below have views to
        // hit.
        waitFor(() -> filters.findViewHolderForAdapterPosition(1) != null
                && images.findViewHolderForAdapterPosition(0) != null);
        // This is the activity's own extra; the colour-matrix checks below see its changes only
        // because the activity works on these same ImageItem objects.
        @SuppressWarnings("unchecked")
        ArrayList<ImageItem> edited = (ArrayList<ImageItem>) editActivity.getIntent().getSerializableExtra("images");

        filters.findViewHolderForAdapterPosition(1).itemView.performClick();      // one picture
        // A filter click sets the colour matrix on the shown picture only.
        assertNotNull(edited.get(0).getColorMatrix());
        assertNull(edited.get(1).getColorMatrix());
        editActivity.findViewById(R.id.use_all_tv).performClick();               // then all
        assertNotNull(edited.get(1).getColorMatrix());
        editActivity.findViewById(R.id.next_tv).performClick();
        waitFor(editActivity::isFinishing);

        ArrayList<ImageItem> items = resultItems(editActivity);
        assertEquals(2, items.size());
        // The first returned item has no colour matrix left; its filter is in the saved file
        // instead.
        assertNull(items.get(0).getColorMatrix());
        // both come back as new, filtered files that were also added to the gallery
        assertEquals(5, store.rows().size());
        // Original colours in result order: item 0 is weixin, picked first, and item 1 is camera2.
        int[] originals = {0x3333CC, 0x33CC33};
        for (int i = 0; i < 2; i++) {
            File saved = new File(items.get(i).getPath());
            // A returned path equal to the original picture would mean nothing new was saved.
            assertFalse(saved.equals(i == 0 ? weixin : camera2));
            BufferedImage image = ImageIO.read(saved);
            // Reads the centre pixel and masks off the alpha byte.
            int rgb = image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF;
            // Red is not compared; blue or green must move by more than 20. For weixin, 0x3333CC,
            // blue is 204, so a centre blue of 183 or less, or 225 or more, passes on its own.
            assertTrue(Integer.toHexString(rgb), Math.abs((rgb & 0xFF) - (originals[i] & 0xFF)) > 20
                    || Math.abs(((rgb >> 8) & 0xFF) - ((originals[i] >> 8) & 0xFF)) > 20);
        }
        // The grid passes the edit result on as its own 1004 result.
        shadowOf(grid).receiveResult(edit.intent, 1004, shadowOf(editActivity).getResultIntent());
        assertEquals(2, resultItems(grid).size());
    }

    @Test
    public void aPictureThatCannotBeWrittenOpensNoCrop() throws Exception {
        configure(false, 1, true, false, true, true, 240);
        ImageGridActivity grid = openGrid(4);
        // Position 0 is the camera cell, which starts CameraActivity for result.
        clickCell(grid, 0);
        IntentForResult camera = shadowOf(grid).getNextStartedActivityForResult();
        CameraActivity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        // Points the save root at a folder under tmp that is never created, so the shot taken
        // below has no folder to be written to.
        com.liulishuo.filedownloader.util.FileDownloadUtils.setDefaultSaveRootPath(new File(tmp.getRoot(), "missing").getPath());
        try {
            cameraActivity.findViewById(R.id.picture).performClick();
            // The background handler is read from a private field once it exists, so its looper
            // can be run by hand.
            waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(cameraActivity, "mBackgroundHandler") != null);
            android.os.Handler background = org.robolectric.util.ReflectionHelpers.getField(cameraActivity, "mBackgroundHandler");
            // Runs the background work first and then anything it posted to the main thread, so
            // the check below sees the outcome.
            shadowOf(background.getLooper()).idle();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // No crop activity was started for the unwritten picture.
            assertNull(shadowOf(cameraActivity).getNextStartedActivityForResult());
        } finally {
            // Reset in finally, so a failing assertion does not leave the changed root for later
            // tests.
            com.liulishuo.filedownloader.util.FileDownloadUtils.setDefaultSaveRootPath(null);
        }
    }

    @Test
    public void slowDragToTheNextPictureFiltersThatPicture() {
        configure(true, 9, false, true, false, false, 240);
        ImageGridActivity grid = openGrid(3);
        clickCell(grid, 0);
        clickCell(grid, 1);
        grid.findViewById(R.id.btn_ok).performClick();
        IntentForResult edit = shadowOf(grid).getNextStartedActivityForResult();
        ImageEditActivity editActivity = Robolectric.buildActivity(ImageEditActivity.class, edit.intent).setup().get();
        RecyclerView filters = editActivity.findViewById(R.id.filter_rv);
        RecyclerView images = editActivity.findViewById(R.id.img_rv);
        waitFor(() -> filters.findViewHolderForAdapterPosition(1) != null
                && images.findViewHolderForAdapterPosition(0) != null);
        @SuppressWarnings("unchecked")
        ArrayList<ImageItem> edited = (ArrayList<ImageItem>) editActivity.getIntent().getSerializableExtra("images");

        // a drag of two thirds of a page, held still before the finger lifts: no fling
        float width = images.getWidth();
        // Vertical centre; every event uses the same y, so only x moves.
        float y = images.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        long time = down;
        // The finger starts at 0.9 of the width.
        images.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            time += 50;
            // Ten moves of 0.066 of the width each, 50 ms apart, bring x to 0.9 − 0.66 = 0.24 of
            // the width.
            images.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, width * (0.9f - i * 0.066f), y, 0));
        }
        // A last move at the same x after 500 ms, with the lift at that same time, leaves no
        // recent motion to measure, so the list settles by position alone after moving 0.66 of a
        // page.
        time += 500;
        images.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, width * 0.24f, y, 0));
        images.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, width * 0.24f, y, 0));
        // Done when scrolling has stopped and the second picture sits at the left edge.
        waitFor(() -> images.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && images.findViewHolderForAdapterPosition(1) != null
                && images.findViewHolderForAdapterPosition(1).itemView.getLeft() == 0);

        // The title counts the shown picture out of 2.
        assertEquals("2/2", ((TextView) editActivity.findViewById(R.id.title_tv)).getText().toString());
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The filter went to the picture now shown, the second one, not the first.
        assertNull(edited.get(0).getColorMatrix());
        assertNotNull(edited.get(1).getColorMatrix());
    }

    @Test
    public void cropPageRecreatedAfterProcessDeathShowsTheSavedPick() {
        configure(false, 1, true, false, true, true, 240);
        ImageGridActivity grid = openGrid(4);
        // With the camera cell on, cell 3 is camera1.
        clickCell(grid, 3);
        IntentForResult crop = shadowOf(grid).getNextStartedActivityForResult();
        ActivityController<ImageCropActivity> first = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup();
        Bundle saved = new Bundle();
        // Saves the state a real stop would save, then destroys the activity.
        first.pause().stop().saveInstanceState(saved).destroy();
        // the process is killed in the background: the picker comes back empty
        ImagePicker.getInstance().clearSelectedImages();

        // A new activity from the same intent, given the saved state, as after the process
        // restarts.
        ImageCropActivity cropActivity = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup(saved).get();
        CropImageView view = cropActivity.findViewById(R.id.cv_crop_image);
        waitFor(() -> view.getDrawable() != null && view.getWidth() > 0);
        // The pick comes back from the saved state, since the picker was cleared above.
        assertEquals(camera1.getAbsolutePath(), ImagePicker.getInstance().getSelectedImages().get(0).getPath());
    }

    @Test
    public void faceModeCameraReturnsASquareCrop() throws Exception {
        configure(false, 1, true, false, true, true, 240);
        ImageGridActivity grid = openGrid(4);
        // Cell 0 is the camera cell.
        clickCell(grid, 0);

        IntentForResult camera = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(1000, camera.requestCode);
        CameraActivity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        cameraActivity.findViewById(R.id.picture).performClick();
        IntentForResult[] crop = new IntentForResult[1];
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        waitFor(() -> (crop[0] = shadowOf(cameraActivity).getNextStartedActivityForResult()) != null);
        assertEquals(ImageCropActivity4Camera.class.getName(), crop[0].intent.getComponent().getClassName());

        ImageCropActivity4Camera cropActivity = Robolectric.buildActivity(ImageCropActivity4Camera.class, crop[0].intent)
                .setup().get();
        CropImageView view = cropActivity.findViewById(R.id.cv_crop_image);
        // Only a laid-out view is waited for here, not a drawable as in the grid crop test.
        waitFor(() -> view.getWidth() > 0);
        cropActivity.findViewById(R.id.use_tv).performClick();
        waitFor(cropActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        Intent cropped = shadowOf(cropActivity).getResultIntent();
        BufferedImage image = ImageIO.read(new File(cropped.getStringExtra("image_path")));
        // The crop is square at the screen width, not at the 240 set in configure.
        int screenWidth = cropActivity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, image.getWidth());
        assertEquals(screenWidth, image.getHeight());

        // The camera activity finishes on the crop result, and its own result then goes back to
        // the grid.
        shadowOf(cameraActivity).receiveResult(crop[0].intent, Activity.RESULT_OK, cropped);
        assertTrue(cameraActivity.isFinishing());
        shadowOf(grid).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(cameraActivity).getResultIntent());
        assertTrue(grid.isFinishing());
        // Face mode from the camera ends with RESULT_OK and image_path, not with 1004 and items.
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        assertEquals(cropped.getStringExtra("image_path"), shadowOf(grid).getResultIntent().getStringExtra("image_path"));
        assertFalse(cropped.getStringExtra("image_path").isEmpty());
    }
}
