// Small replacement for FileUtils of Aliyun's common utility module (com.aliyun.common), because no
// registry serves it. deleteFile removes a file, or a folder with all it holds.
package com.aliyun.common.utils;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** True when nothing is left at path. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
