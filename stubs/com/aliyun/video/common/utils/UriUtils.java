// Small replacement for UriUtils of Aliyun's short-video demo modules (com.aliyun.video.common),
// because no registry serves those modules. Copies what a content:// (or file) address holds into a
// file.
package com.aliyun.video.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UriUtils {

    private UriUtils() {
    }

    /** Copies the content behind uri into the file destPath, creating its folder if needed. */
    public static void copyFileToDir(Context context, String uri, String destPath) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        if (in == null) {
            throw new IOException("can't open " + uri);
        }
        File dest = new File(destPath);
        File dir = dest.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        boolean done = false;
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                done = true;
            } finally {
                out.close();
                if (!done) {
                    dest.delete();
                }
            }
        } finally {
            in.close();
        }
    }
}
