/*
 * Moves media between the network, the app cache and the system gallery, away from the main
 * thread. Public entry points queue work on EXECUTOR or THUMB_EXECUTOR. They report back by
 * posting SaveOkEvent or SaveEndEvent on EventBus, or by updating the ImageItem objects they were
 * given. Downloads and thumbnails are first written to a uniquely named temporary file and then
 * renamed into place, so a cache file that exists is complete, and its existence alone counts as a
 * cache hit. Cache names come from md5 of a URL or path, or from a caller's key. Every gallery
 * save goes through insertToGallery.
 */
package com.dormenix.kgparent.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.dormenix.kgparent.app.KinderGartenApplication;
import com.dormenix.kgparent.event.SaveOkEvent;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.event.SaveEndEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import org.greenrobot.eventbus.EventBus;

/**
 * 文件工具：保存图片/视频到相册、视频缩略图、音视频缓存、目录大小和清理
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    /**
     * 相册里的子目录
     */
    private static final String GALLERY_DIR = "kgparent";
    /**
     * 相册缩略图的最长边
     */
    private static final int THUMB_SIZE = 240;
    /**
     * 滤镜图片的最长边
     */
    private static final int MAX_SIZE = 4096;

    /**
     * 下载和保存
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new WorkerFactory());
    /**
     * 相册缩略图（整个相册，单独一个线程）
     */
    private static final ExecutorService THUMB_EXECUTOR = Executors.newSingleThreadExecutor(new WorkerFactory());
    /**
     * 正在缓存的文件，避免重复下载
     */
    private static final Set<String> LOADING = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * 后台线程不阻止进程退出
     */
    private static class WorkerFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FileUtils");
            // Daemon threads, so an unfinished task never keeps the process alive.
            thread.setDaemon(true);
            return thread;
        }
    }

    private static Context app() {
        // The application context, so background tasks keep no Activity alive.
        return KinderGartenApplication.getInstance();
    }

    // ------------------------------ 大小 / 清理 ------------------------------

    public static long getFolderSize(File file) {
        // Returns 0 for null or missing files. A directory whose listing fails (listFiles returns
        // null) also counts as 0. Subdirectories are summed recursively.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 如 0KB、12.5KB、3.21MB、1.2GB
     */
    public static String formatFileSize(long size) {
        // At most two decimals, trailing zeros dropped. For example, 512 bytes gives 0.5KB, and
        // 5,000,000 bytes gives 4882.8 KB, which is 4.77MB.
        DecimalFormat df = new DecimalFormat("0.##");
        double kb = size / 1024d;
        if (kb < 1024) {
            return df.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return df.format(mb) + "MB";
        }
        double gb = mb / 1024;
        if (gb < 1024) {
            return df.format(gb) + "GB";
        }
        return df.format(gb / 1024) + "TB";
    }

    /**
     * 删除目录下的全部内容（目录本身保留）；是文件则删除该文件
     */
    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Empties each child before deleting it, because File.delete removes only
                    // empty directories. Delete failures are ignored.
                    deleteFiles(child);
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    // ------------------------------ 图片保存 ------------------------------

    /**
     * 后台下载网络图片保存到相册，完成后发 SaveOkEvent
     */
    public static void saveBitmapFromWeb(Context context, String url) {
        List<String> urls = new ArrayList<>();
        urls.add(url);
        saveBitmapFromWeb(context, urls);
    }

    public static void saveBitmapFromWeb(Context context, List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // The application context and a copy of the list go to the worker, so the task holds no
        // Activity and later changes to the caller's list have no effect.
        final Context appContext = context.getApplicationContext();
        final List<String> list = new ArrayList<>(urls);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                // Empty URLs are skipped. Each failure is logged and the loop goes on. One
                // SaveOkEvent is posted at the end, and only if at least one image was saved.
                for (String url : list) {
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    try {
                        // The whole image is loaded into memory. Its type is read from the bytes,
                        // not from the URL, and that type picks both the MIME type and the
                        // extension.
                        byte[] bytes = readAll(url);
                        String mime = imageMime(bytes);
                        insertToGallery(appContext, new ByteArrayInputStream(bytes),
                                "IMG_" + System.currentTimeMillis() + imageExt(mime), mime, false);
                        saved = true;
                    } catch (Exception e) {
                        Log.w(TAG, "save image failed: " + url, e);
                    }
                }
                if (saved) {
                    EventBus.getDefault().post(new SaveOkEvent());
                }
            }
        });
    }

    /**
     * H5传来的图片数据保存到相册，完成后发 SaveOkEvent
     */
    public static void byte2Image(final byte[] bytes) {
        // Null or empty data returns at once, without posting any event.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        final Context context = app();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String mime = imageMime(bytes);
                    insertToGallery(context, new ByteArrayInputStream(bytes),
                            "IMG_" + System.currentTimeMillis() + imageExt(mime), mime, false);
                    EventBus.getDefault().post(new SaveOkEvent());
                } catch (Exception e) {
                    Log.w(TAG, "save image failed", e);
                }
            }
        });
    }

    /**
     * 图片分享到QQ：QQ只接受本地图片路径，先写文件再分享
     */
    public static void qqImageShare(byte[] bytes, final Activity activity) {
        if (bytes == null || bytes.length == 0 || activity == null) {
            return;
        }
        // The file is written on the calling thread. Only showing the share sheet is moved to the
        // main thread.
        File dir = new File(activity.getCacheDir(), "share");
        dir.mkdirs();
        final File file = new File(dir, "qq_" + System.currentTimeMillis() + imageExt(imageMime(bytes)));
        try {
            writeFile(new ByteArrayInputStream(bytes), file);
        } catch (IOException e) {
            Log.w(TAG, "share image failed", e);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnekeyShare oks = new OnekeyShare();
                oks.setPlatform(QQ.NAME);
                oks.setImagePath(file.getAbsolutePath());
                oks.show(activity);
            }
        });
    }

    /**
     * 滤镜编辑后的图片：按各自的颜色矩阵生成新图存入相册，图片的路径改为新图，
     * 全部完成后发 SaveEndEvent
     */
    public static void saveImageToGallery(final List<ImageItem> imageItems) {
        final Context context = app();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (ImageItem item : imageItems) {
                    ColorMatrix colorMatrix = item.getColorMatrix();
                    // Items without a colour matrix are skipped and keep their old paths.
                    if (colorMatrix == null) {
                        continue;
                    }
                    try {
                        Bitmap src = decodeImage(context, item, MAX_SIZE);
                        if (src == null) {
                            continue;
                        }
                        // A new ARGB_8888 bitmap of the decoded size. FILTER_BITMAP_FLAG smooths
                        // the drawing, and the colour filter applies the matrix to every pixel.
                        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(out);
                        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(src, 0, 0, paint);
                        src.recycle();

                        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
                        // Written to the app's own pictures directory. This file becomes the
                        // item's path, whether or not the gallery copy succeeds.
                        File file = new File(editDir(context), name);
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        } finally {
                            fos.close();
                        }
                        out.recycle();

                        Uri uri = null;
                        try {
                            uri = insertToGallery(context, new FileInputStream(file), name, "image/jpeg", false);
                        } catch (Exception e) {
                            Log.w(TAG, "insert to gallery failed", e);
                        }
                        item.setPath(file.getAbsolutePath());
                        item.setThumbPath(file.getAbsolutePath());
                        item.setFileUri(uri != null ? uri.toString() : Uri.fromFile(file).toString());
                    } catch (Exception e) {
                        Log.w(TAG, "filter image failed: " + item.getPath(), e);
                    }
                }
                // Always posted once the loop ends, even when the list was empty or every item
                // failed, so listeners can stop waiting.
                EventBus.getDefault().post(new SaveEndEvent());
            }
        });
    }

    /**
     * 相册图片的缩略图：已缓存的直接用，其余先用原图，后台生成后替换
     */
    public static void cacheBitmap(ArrayList<ImageItem> imageItems) {
        if (imageItems == null || imageItems.isEmpty()) {
            return;
        }
        final Context context = app();
        final List<ImageItem> todo = new ArrayList<>();
        for (ImageItem item : imageItems) {
            // Items without a path get no thumbnail and are not queued.
            if (TextUtils.isEmpty(item.getPath())) {
                continue;
            }
            File thumb = thumbFile(context, item);
            if (thumb.exists()) {
                item.setThumbPath(thumb.getAbsolutePath());
            } else {
                // The original image stands in for the thumbnail only when the item has no
                // thumbnail path yet.
                if (TextUtils.isEmpty(item.getThumbPath())) {
                    item.setThumbPath(item.getPath());
                }
                todo.add(item);
            }
        }
        if (todo.isEmpty()) {
            return;
        }
        THUMB_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (ImageItem item : todo) {
                    File thumb = thumbFile(context, item);
                    try {
                        // Checked again because an earlier batch may have created the thumbnail
                        // after this one was queued.
                        if (!thumb.exists()) {
                            Bitmap bitmap = decodeImage(context, item, THUMB_SIZE);
                            if (bitmap == null) {
                                continue;
                            }
                            File tmp = tmpFile(thumb);
                            FileOutputStream fos = new FileOutputStream(tmp);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            } finally {
                                fos.close();
                            }
                            bitmap.recycle();
                            // If the rename fails, the temporary file is removed and the item
                            // keeps its placeholder thumbnail.
                            if (!tmp.renameTo(thumb)) {
                                tmp.delete();
                                continue;
                            }
                        }
                        item.setThumbPath(thumb.getAbsolutePath());
                    } catch (Exception e) {
                        Log.w(TAG, "thumb failed: " + item.getPath(), e);
                    }
                }
            }
        });
    }

    // ------------------------------ 视频缩略图 ------------------------------

    /**
     * 视频第一帧存为图片，返回路径；失败返回 ""
     */
    public static String getVideoThumbnail(String videoPath) {
        String thumb = getVideoThumbnailWithWH(videoPath);
        if (TextUtils.isEmpty(thumb)) {
            return "";
        }
        // Keeps the path part of "path,width,height". For example,
        // "/cache/thumb/video_1.jpg,720,1280" gives the path.
        return thumb.split(",")[0];
    }

    /**
     * 视频第一帧存为图片，返回 "路径,宽,高"；失败返回 ""
     */
    public static String getVideoThumbnailWithWH(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return "";
        }
        Context context = app();
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (videoPath.startsWith("content://")) {
                retriever.setDataSource(context, Uri.parse(videoPath));
            } else {
                retriever.setDataSource(videoPath);
            }
            // Takes the sync frame closest to time 0, which is usually the first frame.
            frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            Log.w(TAG, "video frame failed: " + videoPath, e);
        } finally {
            // Release is wrapped so an exception from it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        if (frame == null) {
            return "";
        }
        File dir = new File(context.getCacheDir(), "thumb");
        dir.mkdirs();
        // Every call writes a new timestamped file into the same thumb directory that image
        // thumbnails use.
        File file = new File(dir, "video_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "save video frame failed", e);
            return "";
        }
        // For a 720x1280 frame this gives ".../video_<time>.jpg,720,1280".
        String result = file.getAbsolutePath() + "," + frame.getWidth() + "," + frame.getHeight();
        frame.recycle();
        return result;
    }

    // ------------------------------ 音视频缓存 ------------------------------

    /**
     * 后台把音频下载到缓存目录（已缓存或正在下载则跳过）
     */
    public static void cacheAudio(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        cacheInBackground(url, audioFile(url));
    }

    /**
     * 已缓存完整的音频文件路径，没有返回 null
     */
    public static String getAudioCachePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = audioFile(url);
        // A file that exists is complete, because download only renames finished files into place.
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * 后台把视频下载到缓存目录，之后 getVideoPath(key) 可取到
     */
    public static void cacheVideo(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Uses the same key rule as downLoadVideoFile, so a later gallery save reuses this file.
        cacheInBackground(url, videoFile(keyOf(url, key)));
    }

    /**
     * 已缓存的视频路径，没有返回 ""
     */
    public static String getVideoPath(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        File file = videoFile(key);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * 保存视频到相册（文件名含 key），先用缓存，没有则下载；完成后发 SaveOkEvent
     */
    public static void downLoadVideoFile(final String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String videoKey = keyOf(url, key);
        final Context context = app();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = videoFile(videoKey);
                    // Downloads inside this task when the video is not cached. This does not check
                    // LOADING.
                    if (!file.exists()) {
                        download(url, file);
                    }
                    insertToGallery(context, new FileInputStream(file), videoKey + ".mp4", "video/mp4", true);
                    EventBus.getDefault().post(new SaveOkEvent());
                } catch (Exception e) {
                    Log.w(TAG, "save video failed: " + url, e);
                }
            }
        });
    }

    private static void cacheInBackground(final String url, final File file) {
        // A complete cache file means nothing to do. LOADING.add returns false when the same path
        // is already queued, so a second call returns at once.
        if (file.exists() || !LOADING.add(file.getAbsolutePath())) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again in the task, because another download may have finished the
                    // file while this one waited.
                    if (!file.exists()) {
                        download(url, file);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "cache failed: " + url, e);
                } finally {
                    // Removed even on failure, so a later call can try the download again.
                    LOADING.remove(file.getAbsolutePath());
                }
            }
        });
    }

    private static File audioFile(String url) {
        File dir = new File(app().getCacheDir(), "audio");
        dir.mkdirs();
        // For example, ".../song.mp3" becomes "<32 hex chars>.mp3" in cache/audio.
        return new File(dir, md5(url) + extOf(url));
    }

    private static File videoFile(String key) {
        File dir = new File(app().getCacheDir(), "video");
        dir.mkdirs();
        return new File(dir, key + ".mp4");
    }

    /**
     * 没有 key 时用链接的文件名
     */
    private static String keyOf(String url, String key) {
        // For example, key null with ".../v/clip.mp4" gives "clip". With no dot, or a leading dot,
        // the whole segment is the key. With no segment at all, md5 of the URL is used.
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        String path = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(path)) {
            return md5(url);
        }
        int dot = path.lastIndexOf('.');
        return dot > 0 ? path.substring(0, dot) : path;
    }

    private static String extOf(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // Counts the extension with its dot. ".mp3" is 4 characters and is kept. A longer tail
        // such as ".mpeg4x" gives no extension.
        if (dot < 0 || path.length() - dot > 6) {
            return "";
        }
        return path.substring(dot);
    }

    // ------------------------------ 内部 ------------------------------

    /**
     * 下载到临时文件，完成后改名，缓存里只会有完整文件
     */
    private static void download(String url, File target) throws IOException {
        // A unique temporary name lets parallel downloads of one target avoid overwriting each
        // other.
        File tmp = tmpFile(target);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 throws, and nothing is written.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + url);
            }
            writeFile(conn.getInputStream(), tmp);
            if (!tmp.renameTo(target)) {
                throw new IOException("rename failed: " + target);
            }
        } finally {
            conn.disconnect();
            // After a successful rename the temporary file no longer exists. After a failure this
            // removes the partial data.
            tmp.delete();
        }
    }

    /**
     * 网络图片或本地文件的全部字节
     */
    private static byte[] readAll(String url) throws IOException {
        InputStream in;
        HttpURLConnection conn = null;
        // Covers both http and https. Anything else is read as a local file path.
        if (url.startsWith("http")) {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " " + url);
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(url);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 写入系统相册，返回相册中的 Uri。10.0 以上经 MediaStore 写入，以下写公共目录再通知扫描
     */
    private static Uri insertToGallery(Context context, InputStream in, String name, String mimeType, boolean video) throws IOException {
        try {
            // From Android 10 the entry is created through MediaStore in Pictures or Movies under
            // GALLERY_DIR. No storage path is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + File.separator + GALLERY_DIR);
                // While IS_PENDING is 1, other apps do not see the entry. It is cleared only after
                // all bytes are written.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    throw new IOException("MediaStore insert failed: " + name);
                }
                try {
                    OutputStream out = resolver.openOutputStream(uri);
                    if (out == null) {
                        throw new IOException("no output stream: " + uri);
                    }
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    // A failed write deletes the half-made entry before the exception is passed
                    // on.
                    resolver.delete(uri, null, null);
                    throw e;
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                return uri;
            } else {
                // Before Android 10 the file goes straight into the public directory, and the scan
                // adds it to the gallery.
                File dir = new File(Environment.getExternalStoragePublicDirectory(
                        video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), GALLERY_DIR);
                dir.mkdirs();
                File file = new File(dir, name);
                writeFile(in, file);
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
                return Uri.fromFile(file);
            }
        } finally {
            // Always closes the given stream, so callers pass a fresh stream and must not reuse
            // it.
            in.close();
        }
    }

    /**
     * 按最长边 maxSize 采样解码，并按 EXIF 方向转正
     */
    private static Bitmap decodeImage(Context context, ImageItem item, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; no pixels are decoded.
        options.inJustDecodeBounds = true;
        InputStream in = openImage(context, item);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // Anything that does not decode as an image yields null here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample until the longer side fits. For example, 4000 px with maxSize 240
        // stops at 32, since 4000 / 16 = 250 and 4000 / 32 = 125.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        in = openImage(context, item);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        in = openImage(context, item);
        try {
            // A third open reads EXIF. Any error, or any orientation other than these three
            // rotations, leaves the bitmap as decoded.
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception ignore) {
        } finally {
            in.close();
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the same object, so the source is recycled only when a new
        // bitmap was made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 10.0 以上读不到公共目录的路径，用 content Uri
     */
    private static InputStream openImage(Context context, ImageItem item) throws IOException {
        // From Android 10 a stored content Uri is tried first. The path is used when there is no
        // Uri or the resolver gives no stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !TextUtils.isEmpty(item.getFileUri())) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(item.getFileUri()));
            if (in != null) {
                return in;
            }
        }
        return new FileInputStream(item.getPath());
    }

    private static File thumbFile(Context context, ImageItem item) {
        File dir = new File(context.getCacheDir(), "thumb");
        dir.mkdirs();
        // The image id in the name keeps different items that share a path from sharing a
        // thumbnail.
        return new File(dir, "img_" + md5(item.getPath()) + "_" + item.getImageId() + ".jpg");
    }

    private static File editDir(Context context) {
        // When external storage is unavailable, getExternalFilesDir returns null and internal
        // storage is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir;
    }

    private static File tmpFile(File target) {
        // For example, "x.mp4" becomes "x.mp4.<nanoTime>.tmp" in the same directory, so the rename
        // stays on one file system.
        return new File(target.getPath() + "." + System.nanoTime() + ".tmp");
    }

    private static void writeFile(InputStream in, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed here; the callers own them.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    private static String imageMime(byte[] b) {
        // Checks the leading signature bytes for PNG, GIF and WebP. Any other data, including
        // empty or short arrays, is reported as JPEG.
        if (b.length >= 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "image/webp";
        }
        return "image/jpeg";
    }

    /**
     * The mapping matches imageMime, so a saved name's extension agrees with the stored MIME type.
     */
    private static String imageExt(String mime) {
        switch (mime) {
            case "image/png":
                return ".png";
            case "image/gif":
                return ".gif";
            case "image/webp":
                return ".webp";
            default:
                return ".jpg";
        }
    }

    private static String md5(String text) {
        try {
            // Gives 32 lowercase hex characters, two per digest byte.
            byte[] digest = MessageDigest.getInstance("MD5").digest(Utf8.encode(text));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            // If hashing fails, the decimal hashCode of the text is used instead. It is still a
            // stable name, just a shorter one.
            return String.valueOf(text.hashCode());
        }
    }
}
