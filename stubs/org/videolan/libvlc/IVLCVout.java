/*
 * Stand-in for libVLC's IVLCVout (package org.videolan.libvlc, as in libVLC 3.1; see LibVLC.java
 * for why): the video output a player draws into.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;

public interface IVLCVout {

    /**
     * Told the video size once the output knows it.
     */
    interface OnNewVideoLayoutListener {

        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setVideoView(TextureView videoTextureView);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void setWindowSize(int width, int height);
}
