// Small replacement for the Luban image compressor (top.zibin.luban), because no registry this
// project can reach serves the library. Written from the app's caller (SubActivity): it decodes the
// picture scaled down by a power-of-two sample size and writes it again as a JPEG into a cache file,
// off the main thread; the listener is called on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Luban {

    /** The longer side of the result is brought down to about this many pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;
    private static final String CACHE_DIR = "luban_disk_cache";

    private final Context mContext;
    private String mPath;
    private OnCompressListener mListener;

    private Luban(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    /** A file path, or a content:// address. */
    public Luban load(String path) {
        mPath = path;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        final String path = mPath;
        final OnCompressListener listener = mListener;
        runOnMain(main, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = compress(path);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(file);
                            }
                        }
                    });
                } catch (final Throwable e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                }
            }
        }, "luban").start();
    }

    private static void runOnMain(Handler main, Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    /**
     * Every picture is decoded and encoded again here, however small it is; Luban itself hands
     * back files at or under its ignoreBy size, 100 KB by default, unchanged.
     */
    private File compress(String path) throws IOException {
        if (path == null) {
            throw new IOException("no picture given");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(path);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        // Doubles the sample size until the longer side fits MAX_SIDE, so a 4000 px side gives
        // sample 4 and a 1000 px result; Luban picks its sample size by its own rule instead of
        // this fixed cap.
        while (longest / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        in = open(path);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("can't decode " + path);
        }
        File dir = new File(mContext.getCacheDir(), CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        File out = File.createTempFile("luban_", ".jpg", dir);
        boolean written = false;
        OutputStream os = new FileOutputStream(out);
        try {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
        } finally {
            os.close();
            bitmap.recycle();
            if (!written) {
                out.delete();
            }
        }
        if (!written) {
            throw new IOException("can't encode " + path);
        }
        return out;
    }

    private InputStream open(String path) throws IOException {
        if (path.startsWith("content://")) {
            InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) {
                throw new IOException("can't open " + path);
            }
            return in;
        }
        return new FileInputStream(path);
    }
}
