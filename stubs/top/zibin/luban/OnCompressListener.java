// Small replacement for Luban's OnCompressListener (top.zibin.luban), because no registry this
// project can reach serves the library. Written from the app's caller (SubActivity).
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** Called on the main thread before the compression starts. */
    void onStart();

    /** Called on the main thread with the compressed file. */
    void onSuccess(File file);

    /** Called on the main thread when the picture can't be read or written. */
    void onError(Throwable e);
}
