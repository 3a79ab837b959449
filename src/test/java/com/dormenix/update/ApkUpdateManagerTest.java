/*
 * Runs ApkUpdateManager.checkUpdate4App end to end in Robolectric against UpdateServer. setUp
 * wires FileDownloader's service into the same process and makes RxJava's io work run inline. Each
 * test then publishes a version and starts a check from a bare AppCompatActivity. It polls the
 * main looper with waitFor until the dialog, a toast, an UpdateEvent or the install Intent
 * appears. The results are checked against what the server recorded, the saved APK file and what
 * the UI shows.
 */
package com.dormenix.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dormenix.kgparent.R;
import com.dormenix.update.dialogfragment.UpdateDialog;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.UpdateServer;

/**
 * The updater as MainActivity.onResume runs it, against the update-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateManagerTest {

    private static final String PROJECT = "YOUR_UPDATE_APP_KEY";
    /**
     * Published as the APK body; the downloaded file must equal it byte for byte.
     */
    private static final byte[] APK = "PK\3\4 stand-in apk bytes".getBytes();

    private AppCompatActivity activity;
    private final List<UpdateEvent> events = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        com.dormenix.kgparent.AppRun.standIns();
    }

    @Before
    public void setUp() throws Exception {
        com.dormenix.kgparent.AppRun.fresh();
        // report "1" and "5" leave in the order the code sends them
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileDownloader's service runs in this process: bindService hands over its binder
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService.SeparateProcessService downloadService =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get();
        // bindService for this Intent then connects straight to the built service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloadService.onBind(service));
        // in one process the new service takes over the download messages; they go back to the app's side
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Called after the bind answer and the message receiver are set, so both are in place when
        // FileDownloader starts using its service.
        FileDownloader.setup(app);
        // A bare activity hosts the update dialog; findDialog looks for it in this activity's
        // support fragment manager.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Restores RxJava's default io scheduler for whatever runs next.
        RxJavaPlugins.reset();
    }

    @Subscribe
    public void onUpdateEvent(UpdateEvent event) {
        events.add(event);
    }

    @Test
    public void newerVersionDownloadsReportsAndInstalls() throws Exception {
        // Publishes 2.9.0, not forced, with APK as its file; the check below reports 2.8.2, so a
        // dialog is expected.
        UpdateServer.publish(PROJECT, "2.9.0", 290, "新功能", false, APK);
        // The last argument is false here, as in the other dialog cases; the manual-check test
        // passes true and expects toasts.
        ApkUpdateManager.checkUpdate4App(activity, PROJECT, "2.8.2", "sn-1", "parents", false);
        UpdateDialog dialog = waitForDialog();
        View view = dialog.requireView();
        assertTrue(((TextView) view.findViewById(R.id.update_version_tv)).getText().toString().contains("2.9.0"));
        assertTrue(dialog.isCancelable());

        view.findViewById(R.id.update_now_btn).performClick();
        // Clicking update starts the download; the test polls until the activity starts the
        // install Intent.
        Intent install = waitFor(() -> shadowOf(activity).getNextStartedActivity());

        List<String> statuses = new ArrayList<>();
        for (Map<String, Object> report : UpdateServer.reports()) {
            statuses.add(String.valueOf(report.get("status")));
            assertEquals("sn-1", report.get("deviceSn"));
            assertEquals("2.9.0", report.get("appVerision"));
        }
        // The server is expected to have recorded exactly two reports, status 1 then 5, each
        // tagged with the device serial and the new version; the key appVerision is checked as the
        // server records it.
        assertEquals("[1, 5]", statuses.toString());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dormenix.kgparent.update.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file name joins the app name and the version: "parents" and "2.9.0" give
        // parents_v2.9.0.apk, shared through the updater's FileProvider authority.
        assertTrue(install.getData().getPath().endsWith("/apkupdate/parents_v2.9.0.apk"));
        File apk = new File(FileDownloadUtils.getDefaultSaveRootPath(), "apkupdate/parents_v2.9.0.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadIsToasted() throws Exception {
        UpdateServer.publish(PROJECT, "2.9.1", 291, "修复", false, APK);
        ApkUpdateManager.checkUpdate4App(activity, PROJECT, "2.8.2", "sn-1", "parents", false);
        UpdateDialog dialog = waitForDialog();

        // the version is withdrawn before the download: the server answers 404
        UpdateServer.reset();
        dialog.requireView().findViewById(R.id.update_now_btn).performClick();
        // waitFor returns as soon as any toast text exists.
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        UpdateServer.publish(PROJECT, "3.0.0", 300, "必须升级", true, APK);
        ApkUpdateManager.checkUpdate4App(activity, PROJECT, "2.8.2", "sn-1", "parents", false);
        UpdateDialog dialog = waitForDialog();

        assertFalse(dialog.isCancelable());
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.update_later_btn).getVisibility());
        // Back is pressed on the dialog and the looper drained; a non-cancelable dialog must still
        // be showing afterwards.
        dialog.requireDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.requireDialog().isShowing());
    }

    @Test
    public void noNewerVersionShowsNoDialog() throws Exception {
        UpdateServer.publish(PROJECT, "2.8.2", 282, "当前版本", false, APK);
        ApkUpdateManager.checkUpdate4App(activity, PROJECT, "2.8.2", "sn-1", "parents", false);
        // No dialog appears here, so the test waits for the first UpdateEvent instead.
        UpdateEvent event = waitFor(() -> events.isEmpty() ? null : events.get(0));

        assertFalse(event.isHasNewVersion());
        assertNull(findDialog());
        // A check with nothing newer and false as the last argument is expected to show no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void manualCheckToastsLatestThenNetworkError() throws Exception {
        // Nothing is published in this test, and a manual check is expected to toast that the app
        // is current.
        ApkUpdateManager.checkUpdate4App(activity, PROJECT, "2.8.2", "sn-1", "parents", true);
        waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        int port = UpdateServer.port();
        // The port is kept so the finally block restarts the server on the same port, even if the
        // assertion fails.
        UpdateServer.stop();
        try {
            ApkUpdateManager.checkUpdate4App(activity, PROJECT, "2.8.2", "sn-1", "parents", true);
            // Maps the count to true or null, since waitFor treats null as "not yet"; a count of
            // two means the network-error toast has followed the first one.
            waitFor(() -> ShadowToast.shownToastCount() == 2 ? true : null);
            assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            UpdateServer.start(port);
        }
    }

    private UpdateDialog findDialog() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof UpdateDialog) {
                return (UpdateDialog) f;
            }
        }
        return null;
    }

    private UpdateDialog waitForDialog() throws Exception {
        UpdateDialog dialog = waitFor(this::findDialog);
        // A non-null Dialog means the fragment has created its dialog, not just been added.
        assertNotNull(dialog.getDialog());
        return dialog;
    }

    /** Runs the main looper, its clock along with real time, until the condition gives a value (10 s at most). */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor moves the looper's clock 20 ms and runs whatever became due; the real sleep
            // below gives download and network threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.call();
            if (value != null) {
                return value;
            }
            // The deadline is checked after the condition, so a value that arrives just in time is
            // still returned.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
