/*
 * Checks a remote server for a newer APK, offers it in an update dialog, downloads it once storage
 * permission is granted, reports each outcome and opens the system package installer. Either check
 * method posts a JSON body on an IO thread and handles the reply on the main thread. A qualifying
 * reply saves version data to preferences and shows UpdateDialog, and its click runs
 * checkPermission, then downLoadApkFile, then installAuto; every other reply goes to showToast,
 * which deletes leftover packages. The static mIsTest and mDeviceSn come from the most recent
 * check and pick the report endpoint and device serial, so a check must run before any download or
 * report.
 */
package com.dormenix.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.dormenix.update.dialogfragment.UpdateDialog;
import com.dormenix.update.model.CheckResult;
import com.dormenix.update.retrofit.RetrofitServiceManager;
import com.dormenix.update.service.CheckService;
import com.dormenix.update.service.ReportService;
import com.dormenix.update.util.PreferenceUtil;
import com.dormenix.update.util.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ApkUpdateManager {

    /**
     * Optional progress listener. When it is null at download creation, progress callbacks are
     * switched off entirely (0 times, 0 ms).
     */
    private static DownLoadProgress mDownLoadProgress;
    /**
     * Overwritten by each check call and read later by every report, so the last check run decides
     * whether download, cleanup and install reports go to report or report4Test.
     */
    private static boolean mIsTest = false;
    /**
     * Device serial sent in every report; it stays null until one of the check methods has run.
     */
    private static String mDeviceSn;

    /**
     * 应用生产环境升级
     * @param context
     * @param projectId
     * @param appVersion
     * @param deviceSn
     * @param appName
     * @param isClickCheck 是否手动触发
     */
    public static void checkUpdate4App(final Context context, String projectId, final String appVersion, String deviceSn, final String appName,
                                       final boolean isClickCheck) {
        // Set before the request because the download, cleanup and install callbacks reached from
        // this check read it later.
        mIsTest = false;
        mDeviceSn = deviceSn;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("projectId", projectId);
            jsonObject.put("osType", "android");
            jsonObject.put("isUpgrade", "0");
            jsonObject.put("isOnline", "1");
            jsonObject.put("appVersion", appVersion);
        } catch (Exception e) {
        }

        // Index 0 of the returned list is taken as the newest version; later entries are ignored.
        final int softId = 0;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        // The request runs on the IO scheduler, and results arrive on the main thread so the toast
        // and dialog code can touch the UI.
        RetrofitServiceManager.getInstance().create(CheckService.class)
                .checkUpdate(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CheckResult>() {
                    @Override
                    public void accept(CheckResult checkResult) {
                        // Any failed or empty reply counts as "no update": showToast posts
                        // UpdateEvent(false), toasts only on a manual check and deletes stored
                        // packages.
                        if (checkResult == null
                                || checkResult.getResCode() != 1
                                || checkResult.getResData() == null
                                || checkResult.getResData().getList() == null
                                || checkResult.getResData().getList().size() <= 0) {
                            showToast(context, isClickCheck, appVersion);
                            return;
                        }
                        List<CheckResult.DataInfo.VersionInfo> list = checkResult.getResData().getList();
                        //最新版本信息
                        CheckResult.DataInfo.VersionInfo versionInfo = list.get(softId);
                        final String downloadUrl = versionInfo.getUrl();
                        // A reply with a version but no download URL, or with no message list,
                        // takes the same "no update" path.
                        if (TextUtils.isEmpty(downloadUrl)
                                || checkResult.getResMsg() == null
                                || checkResult.getResMsg().size() <= 0) {
                            showToast(context, isClickCheck, appVersion);
                            return;
                        }
                        CheckResult.ResMsgInfo resMsgInfo = checkResult.getResMsg().get(0);
                        if (resMsgInfo == null) {
                            showToast(context, isClickCheck, appVersion);
                            return;
                        }
                        String msgCode = resMsgInfo.getMsgCode();
                        // Saved before the message code is checked, so even a reply that ends in
                        // "no update" overwrites the stored version, version code and task id that
                        // later reports send.
                        PreferenceUtil.setVersionCode(context, versionInfo.getVersionCode());
                        PreferenceUtil.setAppVersion(context, versionInfo.getVersion());
                        PreferenceUtil.setTaskId(context, versionInfo.getTaskId());
                        // For example, appName "demo" and version "2.1" give <save
                        // root>/apkupdate/demo_v2.1.apk, inside the same directory that
                        // deleteAndReport empties.
                        final String filePath = FileDownloadUtils.getDefaultSaveRootPath() +
                                File.separator +
                                "apkupdate" +
                                File.separator + appName +"_v"+ versionInfo.getVersion() +".apk";

                        // Only these four message codes offer the update; any other code goes to
                        // showToast and its package cleanup.
                        if (TextUtils.equals("400001", msgCode)
                                || TextUtils.equals("400002", msgCode)
                                || TextUtils.equals("400003", msgCode)
                                || TextUtils.equals("400004", msgCode)) {
                            // Type 1 marks a forced update, which also makes the dialog
                            // non-cancelable below.
                            boolean isForce = checkResult.getResData().getType() == 1;
                            UpdateDialog instance = UpdateDialog.getInstance(versionInfo.getVersion(),
                                    versionInfo.getVersionDesc(),
                                    isForce,
                                    new UpdateDialog.DownLoadClickListener() {
                                        @Override
                                        public void onDownLoadClick() {
                                            // The permission check runs only when the user presses
                                            // download, and it starts the download once storage
                                            // access is granted.
                                            checkPermission(context, downloadUrl, filePath);
                                        }
                                    });

                            instance.setCancelable(!isForce);
                            // The context must be an AppCompatActivity here, or the cast throws on
                            // the main thread.
                            instance.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                            // true tells subscribers that an update was offered; showToast posts
                            // false for every other outcome.
                            EventBus.getDefault().post(new UpdateEvent(true, appVersion));
                        } else {
                            showToast(context, isClickCheck, appVersion);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Network failures are shown only for manual checks, and unlike the "no
                        // update" path they leave stored packages in place.
                        if (isClickCheck) {
                            Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 应用测试环境升级
     * @param context
     * @param projectId
     * @param appVersion
     * @param deviceSn
     * @param appName
     * @param isClickCheck 是否手动触发
     */
    public static void checkUpdate4App4Test(final Context context, String projectId, final String appVersion, String deviceSn, final String appName,
                                            final boolean isClickCheck) {
        // Same flow as checkUpdate4App, but later reports go to the test endpoints.
        mIsTest = true;
        mDeviceSn = deviceSn;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("projectId", projectId);
            jsonObject.put("osType", "android");
            jsonObject.put("isUpgrade", "0");
            jsonObject.put("isOnline", "1");
            jsonObject.put("appVersion", appVersion);
            // Only the test request carries the device serial in its body.
            jsonObject.put("deviceSn", deviceSn);
        } catch (Exception e) {
        }

        final int softId = 0;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        // Uses the test check endpoint; reply handling below matches the production method step
        // for step.
        RetrofitServiceManager.getInstance().create(CheckService.class)
                .checkUpdate4Test(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CheckResult>() {
                    @Override
                    public void accept(CheckResult checkResult) {
                        if (checkResult == null
                                || checkResult.getResCode() != 1
                                || checkResult.getResData() == null
                                || checkResult.getResData().getList() == null
                                || checkResult.getResData().getList().size() <= 0) {
                            showToast(context, isClickCheck, appVersion);
                            return;
                        }
                        List<CheckResult.DataInfo.VersionInfo> list = checkResult.getResData().getList();
                        //最新版本信息
                        CheckResult.DataInfo.VersionInfo versionInfo = list.get(softId);
                        final String downloadUrl = versionInfo.getUrl();
                        if (TextUtils.isEmpty(downloadUrl)
                                || checkResult.getResMsg() == null
                                || checkResult.getResMsg().size() <= 0) {
                            showToast(context, isClickCheck, appVersion);
                            return;
                        }
                        CheckResult.ResMsgInfo resMsgInfo = checkResult.getResMsg().get(0);
                        if (resMsgInfo == null) {
                            showToast(context, isClickCheck, appVersion);
                            return;
                        }
                        String msgCode = resMsgInfo.getMsgCode();
                        PreferenceUtil.setVersionCode(context, versionInfo.getVersionCode());
                        PreferenceUtil.setAppVersion(context, versionInfo.getVersion());
                        PreferenceUtil.setTaskId(context, versionInfo.getTaskId());
                        final String filePath = FileDownloadUtils.getDefaultSaveRootPath() +
                                File.separator +
                                "apkupdate" +
                                File.separator + appName +"_v"+ versionInfo.getVersion() +".apk";

                        if (TextUtils.equals("400001", msgCode)
                                || TextUtils.equals("400002", msgCode)
                                || TextUtils.equals("400003", msgCode)
                                || TextUtils.equals("400004", msgCode)) {
                            boolean isForce = checkResult.getResData().getType() == 1;
                            UpdateDialog instance = UpdateDialog.getInstance(versionInfo.getVersion(),
                                    versionInfo.getVersionDesc(),
                                    isForce,
                                    new UpdateDialog.DownLoadClickListener() {
                                        @Override
                                        public void onDownLoadClick() {
                                            checkPermission(context, downloadUrl, filePath);
                                        }
                                    });

                            instance.setCancelable(!isForce);
                            instance.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                            EventBus.getDefault().post(new UpdateEvent(true, appVersion));
                        } else {
                            showToast(context, isClickCheck, appVersion);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (isClickCheck) {
                            Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 生产环境升级结果
     * @param context
     * @param status
     */
    private static void updateReport(final Context context, String status) {
        // Version, version code and task id come from preferences written by the last successful
        // check, and deviceSn from the static field, so a report sent before any check carries
        // empty or null values.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("osType", "android");
            jsonObject.put("deviceSn", mDeviceSn);
            jsonObject.put("appVerision", PreferenceUtil.getAppVersion(context));
            jsonObject.put("versionCode", PreferenceUtil.getVersionCode(context));
            jsonObject.put("taskId", PreferenceUtil.getTaskId(context));
            jsonObject.put("status", status);
            // Status values seen here: "1" after a download completes, "2" after stored packages
            // are deleted, "5" just before the installer is launched.
            jsonObject.put("reportIp", Utils.readIpAddress(context));
        } catch (Exception e) {
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());

        // Fire-and-forget: both consumers are empty, so the server reply and any network error are
        // discarded.
        RetrofitServiceManager.getInstance().create(ReportService.class)
                .report(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    /**
     * 测试环境升级结果
     * @param context
     * @param status
     */
    private static void updateReport4Test(final Context context, String status) {
        // Builds the same body as updateReport and differs only in posting to report4Test.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("osType", "android");
            jsonObject.put("deviceSn", mDeviceSn);
            jsonObject.put("appVerision", PreferenceUtil.getAppVersion(context));
            jsonObject.put("versionCode", PreferenceUtil.getVersionCode(context));
            jsonObject.put("taskId", PreferenceUtil.getTaskId(context));
            jsonObject.put("status", status);
            jsonObject.put("reportIp", Utils.readIpAddress(context));
        } catch (Exception e) {
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());

        // Reply and errors are discarded, as in the production report.
        RetrofitServiceManager.getInstance().create(ReportService.class)
                .report4Test(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    /**
     * 检查权限
     * @param context
     * @param downloadUrl
     * @param filePath
     */
    private static void checkPermission(final Context context, final String downloadUrl, final String filePath) {
        // If storage access is already granted, the download starts at once without prompting.
        if (XXPermissions.isHasPermission(context, Permission.Group.STORAGE)) {
            downLoadApkFile(context,downloadUrl, filePath);
        } else {
            // Requesting permission needs an Activity, so the context passed down from the dialog
            // must be one.
            XXPermissions.with((Activity) context)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // Called even when isAll is false, so the download starts whenever at
                            // least part of the storage group was granted.
                            downLoadApkFile(context, downloadUrl, filePath);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // quick marks a permanent denial; the user is sent to the app's
                            // settings page, because asking again would not show a prompt.
                            if (quick) {
                                Toast.makeText(context, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
                                //如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(context);
                            } else {
                                Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * 下载APK文件
     * @param context
     * @param downloadUrl
     * @param filePath
     */
    private static void downLoadApkFile(final Context context, final String downloadUrl, final String filePath) {
        // With no listener there are no progress callbacks at all; with one, there are up to 300
        // callbacks spaced at least 400 ms apart.
        int callbackProgressTimes = 0;
        int callbackProgressMinIntervalMillis = 0;
        if (mDownLoadProgress != null) {
            callbackProgressTimes = 300;
            callbackProgressMinIntervalMillis = 400;
        }

        // Non-ASCII characters in the URL are percent-encoded before the task is created.
        FileDownloader.getImpl().create(toUtf8String(downloadUrl))
                .setCallbackProgressTimes(callbackProgressTimes)
                .setCallbackProgressMinInterval(callbackProgressMinIntervalMillis)
                .setPath(filePath)
                .setAutoRetryTimes(5)
                .setWifiRequired(false)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // A totalBytes of 0 or less means the size is unknown, so progress is
                        // skipped to avoid dividing by zero; for example, 512 of 2048 bytes shows
                        // 25.
                        if (mDownLoadProgress != null && totalBytes > 0) {
                            mDownLoadProgress.showProgress((int) (((double) soFarBytes / totalBytes) * 100.0));
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // A failed download only shows a toast and sends no report.
                        Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // Report "1" marks a finished download, and installation follows straight
                        // after.
                        if (mIsTest) {
                            updateReport4Test(context, "1");
                        } else {
                            updateReport(context, "1");
                        }
                        installAuto(context, filePath);
                    }
                }).start();
    }

    /**
     * 转换url
     * @param url
     * @return
     */
    private static String toUtf8String(String url) {
        // Characters up to 127 are copied as they are, including spaces and '%', so only non-ASCII
        // characters are encoded; for example, 'é' becomes its two UTF-8 bytes, "%C3%A9".
        StringBuffer sb = new StringBuffer();
        int len = url.length();
        for (int i = 0; i < len; i++) {
            char c = url.charAt(i);
            // 不需要特殊处理的
            if (c <= 127) {
                sb.append(c);
            } else {
                byte[] b;
                try {
                    // Each char is encoded on its own; if encoding throws, the empty array makes
                    // the character vanish from the result.
                    b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                } catch (Exception ex) {
                    b = new byte[0];
                }
                for (int j = 0; j < b.length; j++) {
                    // Java bytes are signed, so adding 256 maps -61 to 195, which is hex C3.
                    int k = b[j];
                    // 转换为unsigned
                    if (k < 0) {
                        k += 256;
                    }
                    // Bytes of non-ASCII characters are all 0x80 or above, so every hex part has
                    // exactly two digits.
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 是否已是最新版本
     * @param context
     * @param isClickCheck
     * @param appVersion
     */
    private static void showToast(Context context, boolean isClickCheck, String appVersion) {
        // Handles every "no update" outcome, including invalid replies: the event is always
        // posted, and the toast appears only for manual checks.
        EventBus.getDefault().post(new UpdateEvent(false, appVersion));
        if (isClickCheck) {
            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }

        // Packages from earlier downloads are removed whenever no update is offered.
        deleteAndReport(context);
    }

    /**
     * 删除安装包
     * @param context
     */
    private static void deleteAndReport(Context context) {
        //删除安装包
        File fileParent = new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "apkupdate");
        // Nothing is deleted or reported if the download directory was never created.
        if (!fileParent.exists()) {
            return;
        }

        File[] files = fileParent.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read; this case is
        // skipped like the missing one.
        if (files == null) {
            return;
        }
        // Report "2" is sent only if at least one file was found; delete() results are not
        // checked, so it is sent even if a deletion fails.
        if (files.length > 0) {
            for (File delFile : files) {
                delFile.delete();
            }
            //上报
            if (mIsTest) {
                updateReport4Test(context, "2");
            } else {
                updateReport(context, "2");
            }
        }
    }

    /**
     * 安装
     * @param context
     * @param filePath
     */
    private static void installAuto(Context context, String filePath) {

        // Report "5" is sent when the installer is launched, not when the installation actually
        // completes.
        if (mIsTest) {
            updateReport4Test(context, "5");
        } else {
            updateReport(context, "5");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because startActivity from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".update.fileprovider", new File(filePath));
            // Lets the installer read the content URI it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 下载进度回调接口
     */
    public interface DownLoadProgress {
        /**
         * Receives a whole percentage, from 0 to 100.
         */
        void showProgress(int progress);
    }

    /**
     * Must be set before a download starts, because the callback count is fixed when the task is
     * created; clearing it mid-download stops further progress updates.
     */
    public static void setDownLoadProgressListener(DownLoadProgress downLoadProgressListener) {
        mDownLoadProgress = downLoadProgressListener;
    }

}
