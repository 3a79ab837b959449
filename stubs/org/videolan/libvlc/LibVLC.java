/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc). The real library ships only Android native
 * code, can't load on this JVM and exits the process when it fails to; the app's wrappers also call
 * members of a customised build that no published version has. This stand-in plays nothing: it
 * keeps the options it was created with, for the players built on it.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LibVLC {

    private final Context context;

    private final List<String> options;

    public LibVLC(Context context, ArrayList<String> options) {
        this.context = context;
        this.options = options == null ? Collections.<String>emptyList() : new ArrayList<>(options);
    }

    Context getContext() {
        return context;
    }

    List<String> getOptions() {
        return Collections.unmodifiableList(options);
    }

    /**
     * Drops the caller's reference, as libVLC's does; the stand-in holds nothing native to free.
     */
    public void release() {
    }
}
