/*
 * Helpers for files and paths: creating, deleting and sizing files and directory trees, inserting
 * text into file names, formatting byte counts, resolving content, file and FileProvider URIs to
 * local paths, listing media-store images and copying streams. The directory walkers recurse into
 * subdirectories. copyFile creates the destination's parent, opens both files and hands the
 * streams to transStream, which closes them.
 */
package com.belvilor.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.belvilor.base.utils.IOUtil;
import com.belvilor.base.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 文件路径工具类
 */
public final class FilePathUtil {

    // FileProvider中的配置路径的标识key
    private static final String EP_EXT_ROOT = "external_storage_root";  // File.getExternalStorageDirectory
    /**
     * getUriPath matches a URI path that starts with "/" plus one of these keys and replaces the
     * key with the matching storage directory.
     */
    private static final String EP_EXT_APP = "files_root"; // Context.getExternalFilesDir(null)

    /**
     * 创建文件夹，如果不存在
     */
    public static boolean makeDir(String dirPath) {
        if (StringUtil.isEmpty(dirPath)) {
            return false;
        }

        File dir = new File(dirPath);
        // True if anything already exists at the path or if mkdirs created it together with any
        // missing parents; false for an empty path or a failed creation.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * 创建文件
     */
    public static void createFile(String filePath) {
        File file = new File(filePath);
        // An existing file or directory is left untouched and only logged.
        if (file.exists() || file.isDirectory()) {
            LogN.w("file exist or is not a file: " + filePath);
            return;
        }

        // An IOException from createNewFile, for example when the parent directory does not exist,
        // is logged rather than thrown.
        try {
            LogN.d("create file result: ", String.valueOf(file.createNewFile()));
        } catch (IOException e) {
            LogN.w("createFile failed with exception" + e.getMessage());
        }
    }

    /**
     * 创建父目录，如果不存在
     */
    public static void makeParentDir(String filePath) {
        File dir = new File(filePath).getParentFile();
        // An existing parent means there is nothing to do; a failed creation is only logged, so
        // the caller continues regardless.
        if (!dir.exists() && !dir.mkdirs()) {
            LogN.w("mkdirs failed");
        }
    }

    /**
     * 判断文件或目录是否存在
     */
    public static boolean isPathExist(String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }

        return new File(path).exists();
    }

    /**
     * 删除本地文件
     */
    public static boolean deleteFile(String filePath) {
        if (StringUtil.isEmpty(filePath)) {
            LogN.w("filePath is empty");
            return false;
        }
        File file = new File(filePath);
        // File.delete removes a file or an empty directory and returns false in every other case.
        return file.delete();
    }

    /**
     * 清空所有文件
     */
    public static void deleteFilesInPath(File path) {
        if (path == null) {
            return;
        }

        // A null, missing or non-directory argument does nothing.
        if (!path.isDirectory()) {
            return;
        }

        File[] files = path.listFiles();
        // null when the directory cannot be read.
        if (files == null) {
            return;
        }
        // Only files are deleted; subdirectories are walked but remain in place, so the folder
        // structure survives.
        for (File file : files) {
            // 是文件，直接删除
            if (file.isFile()) {
                if (!file.delete()) {
                    LogN.e("delete failed");
                }
            }
            // 是目录，再次遍历
            else if (file.isDirectory()) {
                deleteFilesInPath(file);
            }
        }
    }

    /**
     * 文件夹占用的所有字节总数
     */
    public static long getPathByteSize(File dir) {
        if (dir == null) {
            return 0;
        }

        if (!dir.isDirectory()) {
            return 0;
        }

        long total = 0;
        File[] files = dir.listFiles();
        // null when the directory cannot be read.
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isFile()) {
                // Directory entries add nothing themselves, and an unreadable directory counts as
                // 0; e.g. files of 100 and 200 bytes, one of them in a subfolder, give 300.
                total += file.length();
            } else if (file.isDirectory()) {
                total += getPathByteSize(file);
            }
        }

        return total;
    }

    /**
     * 文件名后追加指定文本
     */
    public static String appendPathName(String filePath, String append) {
        // 后缀为空，不追加
        if (StringUtil.isEmpty(filePath) || StringUtil.isEmpty(append)) {
            return filePath;
        }
        // The text goes before the last dot: "a/b.mp4" + "_1" gives "a/b_1.mp4", "name" gives
        // "name_1", and ".mp4" with its dot at index 0 gives "_1.mp4".
        int index = filePath.lastIndexOf('.');
        if (index < 0) {
            return filePath + append;
        } else if (index == 0) {
            return append + filePath;
        } else {
            return filePath.substring(0, index) + append + filePath.substring(index);
        }
    }

    /**
     * 字节数
     */
    public static String getReadableSize(long size) {
        if (size < 1024) {
            // Each step divides by 1024 and GB is the last unit: 1536 gives "1.5 KB" and 5242880
            // gives "5.0 MB". The default locale can make the decimal separator a comma.
            return String.format(Locale.getDefault(), "%d B", (int) size);
        }

        // kb
        double temp = (double) size / 1024;
        if (temp < 1024) {
            return String.format(Locale.getDefault(), "%.1f KB", temp);
        }

        // mb
        temp /= 1024;
        if (temp < 1024) {
            return String.format(Locale.getDefault(), "%.1f MB", temp);
        }

        // gb
        temp /= 1024;
        return String.format(Locale.getDefault(), "%.1f GB", temp);
    }

    /**
     * 解析地址工具
     */
    public static String getContentUriPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String rtnStr = null;
        String scheme = uri.getScheme();
        // 无scheme，直接取地址
        if (scheme == null) {
            rtnStr = uri.getPath();
            rtnStr = StringUtil.toString(rtnStr);
        }
        // 文件地址,直接取地址
        else if ("file".equals(scheme)) {
            rtnStr = uri.getPath();
        }
        // Content地址，需要解析
        else if ("content".equals(scheme)) {
            // 已文件uri为例，将其转化为本地地址
            String[] cp = {MediaStore.Images.ImageColumns.DATA};
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, cp, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex >= 0) {
                        rtnStr = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }

        return rtnStr;
    }

    /**
     * 查找系统图片，并合成File列表
     */
    public static ArrayList<File> getLocalImages(Context context) {
        // 新建Action
        Intent mIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        String[] cp = new String[]{MediaStore.Images.ImageColumns.DATA};

        // 获取Uri
        Uri uri = mIntent.getData();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, cp, null, null, null);

        // 生成File列表
        ArrayList<File> files = new ArrayList<>();
        if (cursor == null) {
            return files;
        }

        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (columnIndex >= 0) {
            // Adds one File per row of the DATA column, in resolver order; the list is empty when
            // the query returns null or the column is absent.
            while (cursor.moveToNext()) {
                String path = cursor.getString(columnIndex);
                files.add(new File(path));
            }
        }

        cursor.close();
        return files;
    }

    /**
     * 根据FileProvider的Uri生成本地地址<p>
     * 兼容7.0<p>
     */
    public static String getUriPath(Context ctx, Uri uri) {
        String path = uri.getPath();
        // 非7.0以上通用
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return path;
        }

        // 7.0 FileProvider eg: /external_storage_root/tencent/MicroMsg/WeChat/xx.jpg
        if (path == null) {
            return null;
        }

        // 文件根目录
        if (path.startsWith(File.separator + EP_EXT_ROOT)) {
            // "/external_storage_root/a/b.jpg" drops 22 characters (the 21-character key plus the
            // slash), leaving "/a/b.jpg" to be appended to the external storage root.
            String endPath = path.substring(EP_EXT_ROOT.length() + 1);
            path = Environment.getExternalStorageDirectory().getPath() + endPath;
            return path;
        }

        // APP根目录 getExternalFilesDir(null) /storage/emulated/0/Android/data/com.xxx.xxx/files
        if (ctx != null && path.startsWith(File.separator + EP_EXT_APP)) {
            // "/files_root/x.jpg" drops 11 characters to leave "/x.jpg", giving external root +
            // "/Android/data/" + package + "/files/x.jpg".
            String endPath = path.substring(EP_EXT_APP.length() + 1);
            path = Environment.getExternalStorageDirectory().getPath() +
                    "/Android/data/" + ctx.getPackageName() + "/files" + endPath;
            return path;
        }

        // Paths matching neither key, or the app key when ctx is null, are returned unchanged.
        return path;
    }

    /**
     * SD卡是否存在
     */
    public static boolean isSdcardExit() {
        // True only for the MEDIA_MOUNTED state; a read-only mount counts as absent.
        return StringUtil.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
    }

    /**
     * 复制文件
     */
    public static void copyFile(String srcPath, String destPath) {
        // The destination's parent is created first so FileOutputStream can create the file inside
        // it.
        makeParentDir(destPath);

        // copy
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(srcPath);
            OutputStream outStream = new FileOutputStream(destPath);
            // On success transStream closes both streams; no result is returned, and failures are
            // only logged.
            transStream(inputStream, outStream);
        } catch (FileNotFoundException e) {
            // The source is already open when the destination cannot be opened.
            IOUtil.closeIO(inputStream);
            LogN.x(e);
        }
    }

    /**
     * 输入流转写到输出流
     */
    public static void transStream(InputStream inputStream, OutputStream outStream) {
        // If either stream is null, the method returns without closing the other one.
        if (inputStream == null || outStream == null) {
            return;
        }

        // Copies in 1 KB chunks until read returns -1, then flushes; the finally block closes both
        // streams even after an IOException, which is only logged.
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            outStream.flush();
        } catch (IOException e) {
            LogN.x(e);
        } finally {
            IOUtil.closeIO(inputStream);
            IOUtil.closeIO(outStream);
        }
    }
}
