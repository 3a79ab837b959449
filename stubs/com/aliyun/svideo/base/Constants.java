// Small replacement for Constants of Aliyun's short-video demo base module (com.aliyun.svideo.base),
// because no registry serves it. Only SDCardConstants.getCacheDir, which the app calls.
package com.aliyun.svideo.base;

import android.content.Context;

import java.io.File;

public final class Constants {

    private Constants() {
    }

    public static final class SDCardConstants {

        private SDCardConstants() {
        }

        /** The app's external cache folder (internal cache when there is no external storage), created if missing. */
        public static String getCacheDir(Context context) {
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        }
    }
}
