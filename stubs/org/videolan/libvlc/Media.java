/*
 * Stand-in for libVLC's Media (see LibVLC.java for why): a media location plus its options, and
 * the VideoTrack description the player fills in when it opens the media.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Media {

    /**
     * Video track of an opened media: picture size and sample aspect ratio.
     */
    public static class VideoTrack {

        public int width;

        public int height;

        public int sarNum = 1;

        public int sarDen = 1;

        /**
         * Rotation in degrees (0, 90, 180, 270) as the media declares it.
         */
        int orientation;

        /**
         * A track rotated by 90 or 270 degrees is shown with width and height swapped.
         */
        public boolean isVideoSwapped() {
            return orientation == 90 || orientation == 270;
        }
    }

    private final LibVLC libVLC;

    private final Uri uri;

    private final List<String> options = new ArrayList<>();

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    LibVLC getLibVLC() {
        return libVLC;
    }

    Uri getUri() {
        return uri;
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
