/*
 * Drives the ViewConfig web-page plugin inside the running app. Each test opens a SubActivity on
 * one of the app's web pages and calls an action through WebBridge.exec with a JSON argument
 * array. It then plays the user's part on any dialog, picker or permission prompt, and reads the
 * answer the page would get. An answer is S or F, a space, then the payload. Plain numbers and
 * strings carry a leading n or s, while JSON follows the space directly, so JSON answers are
 * parsed from the third character. Each test starts from AppRun.fresh with the Events subscriber
 * registered; @After unregisters it and closes every activity.
 */
package com.dormenix.kgparent.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.demo.crop.AliyunVideoCropActivity;
import com.dormenix.kgparent.AppRun;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.CloudGalleryActivity;
import com.dormenix.kgparent.activity.LoginActivity;
import com.dormenix.kgparent.activity.MainActivity;
import com.dormenix.kgparent.activity.MusicListActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.activity.VideoListActivity;
import com.dormenix.kgparent.app.KinderGartenApplication;
import com.dormenix.kgparent.event.ChildChangeEvent;
import com.dormenix.kgparent.event.ClearClassDymicNum;
import com.dormenix.kgparent.event.GrowSendSuccessEvent;
import com.dormenix.kgparent.event.LikeEvent;
import com.dormenix.kgparent.event.SaveOkEvent;
import com.dormenix.kgparent.event.TaskCompleteEvent;
import com.dormenix.kgparent.event.UserHeadChangeEvent;
import com.dormenix.kgparent.fragment.AlertDialog;
import com.dormenix.kgparent.fragment.AlertDialogOneBtn;
import com.dormenix.kgparent.fragment.CollectListDialog;
import com.dormenix.kgparent.fragment.CollectNewDialog;
import com.dormenix.kgparent.fragment.EditDialog;
import com.dormenix.kgparent.fragment.ImgViewDiaglog;
import com.dormenix.kgparent.fragment.PromitDialog;
import com.dormenix.kgparent.fragment.ShareDialog;
import com.dormenix.kgparent.fragment.VideoBrowserFragment;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.ixvafen.imagepicker.TestMediaStore;
import com.ixvafen.imagepicker.bean.ImageItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;
import standin.ObjectStorage;

/**
 * The ViewConfig plugin as the web pages call it through Cordova's bridge (res/xml/config.xml) in
 * a web page of the app: each action, and postMessage's calls, with what comes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewConfigTest {

    /**
     * Every file handed to the plugin is created here, and JUnit deletes the folder after each
     * test, so no test sees another's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppRun app = new AppRun();
    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();

    /** Events the plugin posts. */
    public static final class Events {
        /**
         * Events may be added from whichever thread posts them, since EventBus's default thread
         * mode delivers on the posting thread. Hence the synchronized list, and has() locks it
         * while iterating, as a synchronized list requires.
         */
        final List<Object> got = java.util.Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void on(TaskCompleteEvent e) { got.add(e); }

        @Subscribe
        public void on(GrowSendSuccessEvent e) { got.add(e); }

        @Subscribe
        public void on(ClearClassDymicNum e) { got.add(e); }

        @Subscribe
        public void on(LikeEvent e) { got.add(e); }

        @Subscribe
        public void on(UserHeadChangeEvent e) { got.add(e); }

        @Subscribe
        public void on(ChildChangeEvent e) { got.add(e); }

        @Subscribe
        public void on(SaveOkEvent e) { got.add(e); }

        /**
         * Matching uses isInstance, so subclasses count too. Once an event of a type is in the
         * list, has stays true until a test clears got.
         */
        boolean has(Class<?> type) {
            synchronized (got) {
                for (Object o : got) if (type.isInstance(o)) return true;
            }
            return false;
        }
    }

    /**
     * Runs AppRun's one-time static set-up before any test of this class.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AppRun.standIns();
    }

    @Before
    public void fresh() throws Exception {
        // Registering the same subscriber twice makes EventBus throw, which is why @After always
        // unregisters before the next test registers again.
        AppRun.fresh();
        EventBus.getDefault().register(events);
    }

    @After
    public void closeAll() {
        EventBus.getDefault().unregister(events);
        app.closeAll();
    }

    /**
     * Launches, logs in by phone, then waits until MainActivity is on top and getObsClient is
     * non-null. The upload tests need that client before they call the plugin.
     */
    private void login() {
        app.launch();
        app.login(Backend.PHONE);
        app.until(() -> app.top() instanceof MainActivity && KinderGartenApplication.getObsClient() != null);
    }

    /**
     * Tests that skip login have no activity yet, so the page starts from the application context
     * through the longer overload; otherwise it starts from the top activity. app.run(100) lets
     * the page come up before it is read as the top activity.
     */
    private SubActivity open(String url) {
        if (app.top() == null) {
            SubActivity.startActivity(context, url, "title", false, true);
        } else {
            SubActivity.startActivity(app.top(), url, "title");
        }
        app.run(100);
        return (SubActivity) app.top();
    }

    /**
     * Pre-granting lets the plugin go straight to pickers or providers. Without it, a permission
     * request would stop the flow.
     */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Writes raw bytes for paths that only copy or upload the file without decoding it.
     */
    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Writes a real 64x48 JPEG for paths that decode or compress the picture; raw bytes from
     * file() would fail there.
     */
    private File jpeg(String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpg", f);
        return f;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(SubActivity page, Class<T> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    private static View in(DialogFragment f, int id) {
        // Precondition: the dialog fragment is already showing, or getDialog is null and this
        // throws.
        return f.getDialog().findViewById(id);
    }

    /** The activity that the page started for a result (Android starts it; here the test answers for it). */
    private static ShadowActivity.IntentForResult startedForResult(SubActivity page) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The same start is also recorded on the application. When it matches, it is removed
        // there, so later getNextStartedActivity checks on the application do not pick it up;
        // filterEquals ignores extras.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null && next.filterEquals(started.intent)) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    /**
     * Polls through app.until until the bridge has an answer for this call id. The one-element
     * array carries the value out, because a lambda may only capture effectively final locals.
     */
    private String waitAnswer(WebBridge bridge, String id) {
        String[] answer = new String[1];
        app.until(() -> (answer[0] = bridge.answer(id)) != null);
        return answer[0];
    }

    @Test
    public void uploadsPutTheFilesIntoTheBucketAndAnswerTheirAddresses() throws Exception {
        // Login must finish first, because uploads need the storage client that login() waits for.
        login();
        SubActivity page = open(Constants.GROW_ADD);
        WebBridge bridge = new WebBridge(page);
        File photo = file("p.jpg", "photo-bytes".getBytes());
        File growth = file("g.jpg", "growth-bytes".getBytes());
        File video = file("crop_v.mp4", "video-bytes".getBytes());
        File cover = file("c.jpg", "cover-bytes".getBytes());

        // startUploadImage takes a list of local paths, a null and a key prefix. It answers a JSON
        // array of addresses.
        String a = bridge.exec("startUploadImage", "[[[\"" + photo + "\"],null,\"head/\"]]");
        JSONArray urls = JSON.parseArray(waitAnswer(bridge, a).substring(2));
        // Each address starts with its index and an underscore, then the storage address. Cutting
        // "0_" plus OBS_URL leaves the object key, which must sit under head/ and hold the file's
        // bytes.
        String key = urls.getString(0).substring(("0_" + Constants.OBS_URL).length());
        assertTrue(key.startsWith("head/"));
        assertArrayEquals("photo-bytes".getBytes(), ObjectStorage.object(key));

        String b = bridge.exec("uploadImagesToOss", "[[[{\"path\":\"file://" + growth + "\",\"sourceType\":2},"
                + "{\"path\":\"http://img.example/kept.jpg\"}],null,\"grow/\"]]");
        JSONArray infos = JSON.parseArray(waitAnswer(bridge, b).substring(2));
        assertEquals("http://img.example/kept.jpg", infos.getJSONObject(0).getString("path"));
        String growKey = infos.getJSONObject(1).getString("path").substring(Constants.OBS_URL.length());
        assertArrayEquals("growth-bytes".getBytes(), ObjectStorage.object(growKey));

        // uploadVideo stores both the video and its cover. The answer echoes the width and gives
        // https addresses.
        String c = bridge.exec("uploadVideo", "[{\"videoPath\":\"" + video + "\",\"coverUrl\":\"" + cover
                + "\",\"videoWidth\":720,\"videoHeight\":1280,\"ossPath\":\"video/\"}]");
        JSONObject answer = JSON.parseObject(waitAnswer(bridge, c).substring(2));
        assertEquals(720, answer.getIntValue("width"));
        String videoKey = answer.getString("videoUrl").substring(("https://" + Constants.OBS_URL).length());
        assertArrayEquals("video-bytes".getBytes(), ObjectStorage.object(videoKey));
        // Four objects in the end: photo, growth picture, video and cover. The cover may land
        // after the answer, hence the wait.
        app.until(() -> ObjectStorage.keys().size() == 4);
        app.until(() -> !video.exists()); // a cropped temporary video is deleted once uploaded
    }

    @Test
    public void uploadsThatFailAnswerAnError() throws Exception {
        login();
        SubActivity page = open(Constants.GROW_ADD);
        WebBridge bridge = new WebBridge(page);
        // gone.jpg and crop_gone.mp4 are never written, so each action fails to read its file. All
        // three give the same F n100 answer.
        File gone = new File(tmp.getRoot(), "gone.jpg");
        File video = new File(tmp.getRoot(), "crop_gone.mp4");
        File cover = file("c.jpg", "cover-bytes".getBytes());

        assertEquals("F n100", waitAnswer(bridge, bridge.exec("startUploadImage", "[[[\"" + gone + "\"],null,\"head/\"]]")));
        assertEquals("F n100", waitAnswer(bridge, bridge.exec("uploadImagesToOss", "[[[{\"path\":\"file://" + gone
                + "\",\"sourceType\":2}],null,\"grow/\"]]")));
        assertEquals("F n100", waitAnswer(bridge, bridge.exec("uploadVideo", "[{\"videoPath\":\"" + video + "\",\"coverUrl\":\""
                + cover + "\",\"videoWidth\":720,\"videoHeight\":1280,\"ossPath\":\"video/\"}]")));
    }

    @Test
    public void aVideoAnswersTheCoverUploadedWithIt() throws Exception {
        login();
        SubActivity page = open(Constants.GROW_ADD);
        WebBridge bridge = new WebBridge(page);
        // 4 << 20 is 4,194,304 bytes, a large cover filled with one value. Each round uploads it
        // with its own video under video0/ or video1/.
        byte[] photo = new byte[4 << 20];
        java.util.Arrays.fill(photo, (byte) 7);
        File cover = file("big.jpg", photo);
        for (int i = 0; i < 2; i++) {
            File video = file("v" + i + ".mp4", "video-bytes".getBytes());
            String c = bridge.exec("uploadVideo", "[{\"videoPath\":\"" + video + "\",\"coverUrl\":\"" + cover
                    + "\",\"videoWidth\":720,\"videoHeight\":1280,\"ossPath\":\"video" + i + "/\"}]");
            JSONObject answer = JSON.parseObject(waitAnswer(bridge, c).substring(2));
            String coverKey = answer.getString("imageUrl").substring(("https://" + Constants.OBS_URL).length());
            // Each imageUrl must lie under that round's own prefix and hold the whole cover. The
            // second round must not answer the first round's cover or a truncated one.
            assertTrue(coverKey, coverKey.startsWith("video" + i + "/"));
            assertArrayEquals(photo, ObjectStorage.object(coverKey));
        }
    }

    @Test
    public void aPickedFileThatDoesNotCompressAnswersAnError() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        SubActivity page = open(Constants.MY_BABY);
        WebBridge bridge = new WebBridge(page);
        // actionSheet shows a sheet; tapping gallery opens the picker, and the picked item returns
        // to the pending call.
        String pick = bridge.exec("actionSheet", "[{\"text\":\"head photo\",\"tailorFlag\":0}]");
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_tv).performClick();
        ShadowActivity.IntentForResult picker = startedForResult(page);
        ImageItem item = new ImageItem();
        // A text file under an image item cannot be compressed, so the pending call answers F n100
        // instead of image JSON.
        item.setPath(file("notes.txt", "not a picture".getBytes()).getPath());
        item.setThumbPath(item.getPath());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The test answers for the picker with the result code and the extra_result_items list
        // that the page reads.
        shadowOf(page).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", items));
        assertEquals("F n100", waitAnswer(bridge, pick));
    }

    @Test
    public void galleryPickAndVideoRecordAnswerTheirJson() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SubActivity page = open(Constants.MY_BABY);
        WebBridge bridge = new WebBridge(page);

        // actionSheet: "gallery" opens the picker; its picture comes back compressed
        String pick = bridge.exec("actionSheet", "[{\"text\":\"head photo\",\"tailorFlag\":0}]");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.gallery_tv).performClick();
        ShadowActivity.IntentForResult picker = startedForResult(page);
        // The gallery choice must open ImageGridActivity, the picker whose result is fed back
        // below.
        assertEquals("com.ixvafen.imagepicker.ui.ImageGridActivity", picker.intent.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.setPath(jpeg("picked.jpg").getPath());
        item.setThumbPath(item.getPath());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(page).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", items));
        // The path in the answer is a new compressed file. thumbPath stays the picked file's own
        // path.
        JSONObject images = JSON.parseObject(waitAnswer(bridge, pick).substring(2));
        JSONObject image = images.getJSONArray("images").getJSONObject(0);
        assertTrue(new File(image.getString("path")).isFile());
        assertEquals(item.getPath(), image.getString("thumbPath"));

        // mediaClipping: the recorder/cropper hands back the newest video of the device
        TestMediaStore.install(tmp.getRoot());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file("crop_rec.mp4", new byte[]{0, 0, 0, 24}).getPath());
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        String record = bridge.exec("mediaClipping", "[[0,1]]");
        ShadowActivity.IntentForResult crop = startedForResult(page);
        // The crop activity is really built from the page's intent. Its own result code and intent
        // are relayed back, so the page receives exactly what that activity sets.
        Activity cropper = Robolectric.buildActivity(AliyunVideoCropActivity.class, crop.intent).setup().get();
        shadowOf(page).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        JSONObject recorded = JSON.parseObject(waitAnswer(bridge, record).substring(2));
        // The answer names the inserted file's path, and takeTime is present.
        assertEquals(new File(tmp.getRoot(), "crop_rec.mp4").getPath(), recorded.getString("videoPath"));
        assertNotNull(recorded.getString("takeTime"));
    }

    @Test
    public void playVideoAndPlayVideoWithIdOpenTheViewer() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SubActivity page = open(Constants.CLASS_COLLECTION);
        WebBridge bridge = new WebBridge(page);
        // playVideo with a local path shows VideoBrowserFragment. It is dismissed first so that
        // shown() below finds the new viewer rather than this one.
        bridge.exec("playVideo", "[[\"" + file("local.mp4", new byte[8]) + "\",\"\"]]");
        app.run(100);
        assertNotNull(shown(page, VideoBrowserFragment.class));
        shown(page, VideoBrowserFragment.class).dismissAllowingStateLoss();
        app.run(100);

        // playVideoWithID passes the id first, then a null, the cover, an options object and the
        // video address. The viewer receives the id as its vid argument.
        bridge.exec("playVideoWithID", "[[\"vid-1\",null,\"" + Backend.fileUrl("cover.png") + "\",{\"isCollection\":true},\""
                + Backend.fileUrl("video-1.mp4") + "\"]]");
        app.run(100);
        VideoBrowserFragment viewer = shown(page, VideoBrowserFragment.class);
        assertNotNull(viewer);
        assertEquals("vid-1", viewer.getArguments().getString("vid"));
    }

    @Test
    public void getLocationAnswersThePositionOrTheDeniedError() {
        SubActivity page = open(Constants.CLASS_COLLECTION);
        WebBridge bridge = new WebBridge(page);
        String id = bridge.exec("getLocation", "[]");
        // The first call requests location permissions. Answering each with -1,
        // PackageManager.PERMISSION_DENIED, makes the call answer F n0.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, -1);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals("F n0", waitAnswer(bridge, id));

        // With the permissions granted and a network fix simulated, the second call answers S with
        // both coordinates in its payload.
        shadowOf(page.getApplication()).grantPermissions(request.requestedPermissions);
        android.location.LocationManager manager = (android.location.LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
        String answer = waitAnswer(bridge, bridge.exec("getLocation", "[]"));
        assertTrue(answer, answer.startsWith("S ") && answer.contains("31.25") && answer.contains("121.5"));
    }

    @Test
    public void getLocationWithLocationOffAnswersEachTimeWithAnError() {
        SubActivity page = open(Constants.CLASS_COLLECTION);
        WebBridge bridge = new WebBridge(page);
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        // Disables every provider the manager knows, so no location source is left.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        // Asked twice in a row, each call must get its own F n0 answer, and the second must not be
        // left waiting.
        assertEquals("F n0", waitAnswer(bridge, bridge.exec("getLocation", "[]")));
        assertEquals("F n0", waitAnswer(bridge, bridge.exec("getLocation", "[]")));
    }

    @Test
    public void alertsAnswerTheButtonThatWasChosen() {
        SubActivity page = open(Constants.MY_ORDER);
        WebBridge bridge = new WebBridge(page);

        // Style 0 shows the two-button AlertDialog, labelled from confirmText's first entry.
        // Tapping ok answers S.
        String ok = bridge.exec("alert", "[{\"style\":0,\"title\":\"t\",\"message\":\"m\",\"confirmText\":[\"yes\"],\"cancelText\":\"no\"}]");
        app.run(50);
        AlertDialog alert = shown(page, AlertDialog.class);
        assertEquals("yes", ((TextView) in(alert, R.id.ok_tv)).getText().toString());
        in(alert, R.id.ok_tv).performClick();
        assertTrue(waitAnswer(bridge, ok).startsWith("S "));
        // Lets the dismissed dialog fragment go, so the next shown() lookup cannot return the old
        // alert.
        app.run(50);

        // Without a title, the same dialog still shows. Its cancel button answers F n1.
        String cancel = bridge.exec("alert", "[{\"style\":0,\"message\":\"m\",\"confirmText\":[\"yes\"]}]");
        app.run(50);
        in(shown(page, AlertDialog.class), R.id.cancel_tv).performClick();
        assertEquals("F n1", waitAnswer(bridge, cancel));
        app.run(50);

        // Style 2 shows the one-button AlertDialogOneBtn. The test requires that it is not
        // cancelable and that its button answers S.
        String one = bridge.exec("alert", "[{\"style\":2,\"message\":\"m\",\"confirmText\":[\"ok\"],\"cancelable\":1}]");
        app.run(50);
        AlertDialogOneBtn single = shown(page, AlertDialogOneBtn.class);
        assertFalse(single.isCancelable());
        in(single, R.id.ok_tv).performClick();
        assertTrue(waitAnswer(bridge, one).startsWith("S "));

        // Style 1 shows a bottom sheet with one row per confirmText entry. Tapping "second", index
        // 1, answers S n1.
        String sheet = bridge.exec("alert", "[{\"style\":1,\"confirmText\":[\"first\",\"second\"],\"cancelText\":\"close\"}]");
        Dialog bottom = ShadowDialog.getLatestDialog();
        assertEquals("second", ((TextView) bottom.findViewById(R.id.save_tv)).getText().toString());
        bottom.findViewById(R.id.save_tv).performClick();
        assertEquals("S n1", waitAnswer(bridge, sheet));

        // An actionSheet with empty text cancelled from its sheet answers F n1, as a cancelled
        // alert does.
        String tip = bridge.exec("actionSheet", "[{\"text\":\"\"}]");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_tv).performClick();
        assertEquals("F n1", waitAnswer(bridge, tip));
    }

    @Test
    public void showkeymapAnswersTheTypedReply() {
        SubActivity page = open(Constants.CLASS_COLLECTION);
        WebBridge bridge = new WebBridge(page);
        String id = bridge.exec("showkeymap", "[[\"reply-1\"]]");
        app.run(50);
        EditDialog editor = shown(page, EditDialog.class);
        ((EditText) editor.getView().findViewById(R.id.reply_et)).setText("well done");
        editor.getView().findViewById(R.id.send_tv).performClick();
        // The typed text comes back as a string, so the answer is S, then s, then the text.
        assertEquals("S swell done", waitAnswer(bridge, id));
    }

    @Test
    public void showCollectPicksAFolderOfTheUserOrNamesANewOne() {
        login();
        SubActivity page = open(Constants.CLASS_COLLECTION);
        WebBridge bridge = new WebBridge(page);

        // Style "1" lists the user's folders. The list fills from the backend, hence the wait for
        // one item.
        String pick = bridge.exec("showCollect", "[{\"style\":\"1\"}]");
        app.run(50);
        RecyclerView folders = (RecyclerView) in(shown(page, CollectListDialog.class), R.id.rv);
        app.until(() -> folders.getAdapter().getItemCount() == 1);
        // A RecyclerView has no child views until it is measured and laid out. Without this,
        // getChildAt(0) would be null and there would be nothing to click.
        folders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        folders.layout(0, 0, 1080, folders.getMeasuredHeight());
        folders.getChildAt(0).performClick();
        JSONObject folder = JSON.parseObject(waitAnswer(bridge, pick).substring(2));
        assertEquals("手工", folder.getString("name"));
        assertEquals("fold-1", folder.getString("id"));
        app.run(50);

        // Style "2" opens CollectNewDialog with the given name filled in. Confirming answers that
        // name as JSON.
        String create = bridge.exec("showCollect", "[{\"style\":\"2\",\"name\":\"亲子\"}]");
        app.run(50);
        CollectNewDialog named = shown(page, CollectNewDialog.class);
        assertEquals("亲子", ((EditText) in(named, R.id.name_et)).getText().toString());
        in(named, R.id.ok_tv).performClick();
        assertEquals("S {\"name\":\"亲子\"}", waitAnswer(bridge, create));
    }

    @Test
    public void showDatePickerViewAnswersThePickedDate() {
        SubActivity page = open(Constants.MY_BABY);
        WebBridge bridge = new WebBridge(page);
        String id = bridge.exec("showDatePickerView", "[{\"dateStr\":\"2020-03-07\"}]");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker counts months from 0, so the month in dateStr shows as its number minus one.
        assertEquals(2, picker.getDatePicker().getMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming without changes answers the same dateStr as JSON.
        assertEquals("S {\"dateStr\":\"2020-03-07\"}", waitAnswer(bridge, id));
    }

    @Test
    public void postMessageWritesPreferencesAndPostsEvents() {
        login();
        SubActivity page = open(Constants.MY_BABY);
        WebBridge bridge = new WebBridge(page);
        PreferenceUtil.setJumpCard(true);
        // The assertions below run right after exec without waiting, so these postMessage calls
        // must take effect before exec returns.
        bridge.exec("postMessage", "[{\"call\":\"toFamily\"}]");
        assertFalse(PreferenceUtil.isJumpCard());
        bridge.exec("postMessage", "[{\"call\":\"loadAiPlay\",\"data\":{\"type\":1}}]");
        assertTrue(PreferenceUtil.isJumpAIPhoto());
        PreferenceUtil.setClassDymicCount(5);
        // clearMessageNum resets the count from 5 to 0 and posts ClearClassDymicNum.
        bridge.exec("postMessage", "[{\"call\":\"clearMessageNum\"}]");
        assertEquals(0, PreferenceUtil.getClassDymicCount());
        bridge.exec("postMessage", "[{\"call\":\"closeNotify\"}]");
        assertFalse(Constants.SHOW_NOTI_SWITCH);
        bridge.exec("postMessage", "[{\"call\":\"taskComplete\"}]");
        bridge.exec("postMessage", "[{\"call\":\"sendSuccess\"}]");
        // taskComplete, sendSuccess and reloadCommunity each post their event, checked together
        // below, with LikeEvent coming from reloadCommunity.
        bridge.exec("postMessage", "[{\"call\":\"reloadCommunity\",\"data\":{\"type\":1,\"position\":2}}]");
        assertTrue(events.has(TaskCompleteEvent.class) && events.has(GrowSendSuccessEvent.class)
                && events.has(ClearClassDymicNum.class) && events.has(LikeEvent.class));

        // The head image and nickname go both to their own preferences and into userParent of the
        // stored cookie JSON.
        bridge.exec("postMessage", "[{\"call\":\"parentMessage\",\"data\":{\"imgUrl\":\"http://img.example/me.png\"}}]");
        bridge.exec("postMessage", "[{\"call\":\"modifyParentMsg\",\"data\":{\"nickName\":\"乐乐的妈妈\"}}]");
        assertTrue(events.has(UserHeadChangeEvent.class));
        assertEquals("http://img.example/me.png", PreferenceUtil.getUserHeadImg());
        assertEquals("乐乐的妈妈", PreferenceUtil.getUserNickName());
        JSONObject parent = JSON.parseObject(PreferenceUtil.getCookieInfoJson()).getJSONObject("userParent");
        assertEquals("http://img.example/me.png", parent.getString("headImage"));
        assertEquals("乐乐的妈妈", parent.getString("nickName"));

        String child = PreferenceUtil.getCurrentStudentId();
        // The current student's own id is sent, so that child's record is updated in the
        // current-student preferences, the students list and userChild of the cookie JSON, and
        // ChildChangeEvent is posted.
        bridge.exec("postMessage", "[{\"call\":\"changeLocalStorage\",\"data\":{\"userChild\":{\"id\":\"" + child
                + "\",\"name\":\"王乐\",\"birthday\":\"2019-01-02\",\"sex\":1,\"photoUrl\":\"http://img.example/c.png\"}}}]");
        assertEquals("王乐", PreferenceUtil.getCurrentStudentName());
        assertEquals("2019-01-02", PreferenceUtil.getCurrentStudentBirth());
        assertTrue(PreferenceUtil.getStudentsJsonStr().contains("王乐"));
        assertEquals("王乐", JSON.parseObject(PreferenceUtil.getCookieInfoJson()).getJSONObject("userChild").getString("name"));
        assertTrue(events.has(ChildChangeEvent.class));
    }

    @Test
    public void postMessageOpensPages() {
        SubActivity page = open(Constants.MY_BABY);
        WebBridge bridge = new WebBridge(page);
        // Each getNextStartedActivity takes the oldest recorded start, so every call here must
        // start exactly one activity for the next check to line up.
        bridge.exec("postMessage", "[{\"call\":\"playNowSong\",\"data\":{\"id\":\"tag-1\"}}]");
        Intent song = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicListActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("tag-1", song.getStringExtra("tag_id"));
        bridge.exec("postMessage", "[{\"call\":\"openVideoList\",\"data\":{\"id\":\"tag-2\"}}]");
        Intent videos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("tag-2", videos.getStringExtra("tag_id"));
        // signShowImages passes its data object unchanged as the image_info extra, serialised as
        // JSON.
        bridge.exec("postMessage", "[{\"call\":\"signShowImages\",\"data\":{\"index\":0,\"size\":1}}]");
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("{\"index\":0,\"size\":1}", gallery.getStringExtra("image_info"));
        // locationToChildBrowth opens MainActivity with index 2.
        bridge.exec("postMessage", "[{\"call\":\"locationToChildBrowth\"}]");
        Intent grow = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), grow.getComponent().getClassName());
        assertEquals(2, grow.getIntExtra("index", 0));
        PreferenceUtil.setAccessToken("token-1");
        // goLogin clears the access token before opening LoginActivity.
        bridge.exec("postMessage", "[{\"call\":\"goLogin\"}]");
        assertNull(PreferenceUtil.getAccessToken());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void postMessageShowsAndSavesImagesAndShowsTheShare() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The store is installed before the page opens, so saved images land in its rows.
        TestMediaStore store = TestMediaStore.install(tmp.getRoot());
        SubActivity page = open(Constants.CLASS_COLLECTION);
        WebBridge bridge = new WebBridge(page);
        String picture = Backend.fileUrl("stu-1.png");

        bridge.exec("postMessage", "[{\"call\":\"showImages\",\"data\":{\"images\":[\"" + picture + "\"],\"content\":\"c\",\"index\":0}}]");
        app.run(100);
        assertNotNull(shown(page, ImgViewDiaglog.class));

        // downLoad saves the picture as one row and posts SaveOkEvent when done.
        bridge.exec("postMessage", "[{\"call\":\"downLoad\",\"data\":{\"imgs\":[\"" + picture + "\"]}}]");
        app.until(() -> events.has(SaveOkEvent.class));
        assertEquals(1, store.rows().size());
        // Clearing the events makes the next wait need a fresh SaveOkEvent, not the one from
        // downLoad.
        events.got.clear();
        String png = Base64.encodeToString(Files.readAllBytes(jpeg("shot.jpg").toPath()), Base64.NO_WRAP);
        // shareOrSave with type 0 decodes the Base64 image and saves it as a second row.
        bridge.exec("postMessage", "[{\"call\":\"shareOrSave\",\"data\":{\"type\":0,\"img\":\"" + png + "\"}}]");
        app.until(() -> events.has(SaveOkEvent.class));
        assertEquals(2, store.rows().size());

        // viewShare shows ShareDialog and promptWindow shows PromitDialog. Both are checked after
        // one run.
        bridge.exec("postMessage", "[{\"call\":\"viewShare\",\"data\":{\"text\":\"t\",\"imageUrl\":[\"" + picture
                + "\"],\"url\":\"http://share.example/a\"}}]");
        bridge.exec("postMessage", "[{\"call\":\"promptWindow\"}]");
        app.run(100);
        assertNotNull(shown(page, ShareDialog.class));
        assertNotNull(shown(page, PromitDialog.class));
    }

    @Test
    public void postMessageOpensNotificationSettingsAndSharesWithoutAnImage() {
        SubActivity page = open(Constants.CLASS_COLLECTION);
        WebBridge bridge = new WebBridge(page);
        bridge.exec("postMessage", "[{\"call\":\"openNotify\"}]");
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // openNotify opens the app's notification settings with the package as an extra and no
        // data URI.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(context.getPackageName(), settings.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
        assertNull(settings.getData());

        // Without imageUrl, viewShare still shows ShareDialog.
        bridge.exec("postMessage", "[{\"call\":\"viewShare\",\"data\":{\"text\":\"t\",\"url\":\"http://share.example/a\"}}]");
        app.run(100);
        assertNotNull(shown(page, ShareDialog.class));
    }

    @Test
    public void postMessageDrivesTheContainer() {
        SubActivity page = open(Constants.CLASS_COLLECTION);
        WebBridge bridge = new WebBridge(page);
        SwipeRefreshLayout spinner = page.findViewById(R.id.srl);
        // endPullDown and startPullDown set the refreshing state of the page's SwipeRefreshLayout
        // directly.
        bridge.exec("postMessage", "[{\"call\":\"endPullDown\"}]");
        assertFalse(spinner.isRefreshing());
        bridge.exec("postMessage", "[{\"call\":\"startPullDown\"}]");
        assertTrue(spinner.isRefreshing());

        // loadingShow shows a ProgressDialog; loadingHide dismisses that same dialog.
        bridge.exec("postMessage", "[{\"call\":\"loadingShow\"}]");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        bridge.exec("postMessage", "[{\"call\":\"loadingHide\"}]");
        assertFalse(loading.isShowing());

        bridge.exec("postMessage", "[{\"call\":\"toast\",\"data\":{\"msg\":\"saved\"}}]");
        assertEquals("saved", AppRun.toast());
        // msgCenterShowNickName puts the nickname in the title and shows the head image.
        bridge.exec("postMessage", "[{\"call\":\"msgCenterShowNickName\",\"data\":{\"nickName\":\"乐乐爸爸\",\"headPic\":\"default\"}}]");
        assertEquals("乐乐爸爸", AppRun.text(page, R.id.title_tv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.head_iv).getVisibility());
        // collectShowStateCancel sets the right-hand title text to the label asserted below.
        bridge.exec("postMessage", "[{\"call\":\"collectShowStateCancel\"}]");
        assertEquals("选择", AppRun.text(page, R.id.right_tv));
    }
}
