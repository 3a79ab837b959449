/*
 * Stand-in for the customised libVLC build's VLCUtil.saveToFile (see ../LibVLC.java for why): writes
 * a stream to a file.
 */
package org.videolan.libvlc.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VLCUtil {

    /**
     * Copies the stream into the file (replacing it); false when it can't be written. The stream
     * is read to its end but not closed.
     */
    public static boolean saveToFile(InputStream in, String path) {
        if (in == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
