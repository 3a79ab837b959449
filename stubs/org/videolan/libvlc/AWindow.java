/*
 * Stand-in for libVLC's AWindow (see LibVLC.java for why), including the customised build's
 * setSurfaceTextureListener. It keeps the view a player draws into; once attached it owns the
 * TextureView's listener and forwards the surface callbacks to the listener set here. Nothing is
 * drawn.
 */
package org.videolan.libvlc;

import android.graphics.SurfaceTexture;
import android.view.SurfaceView;
import android.view.TextureView;

public class AWindow implements IVLCVout {

    private SurfaceView surfaceView;

    private TextureView textureView;

    private OnNewVideoLayoutListener layoutListener;

    private TextureView.SurfaceTextureListener surfaceTextureListener;

    private boolean attached;

    private int windowWidth;

    private int windowHeight;

    /**
     * Installed on the TextureView while attached; hands each callback on.
     */
    private final TextureView.SurfaceTextureListener forwarder = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            TextureView.SurfaceTextureListener l = surfaceTextureListener;
            if (l != null) {
                l.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            TextureView.SurfaceTextureListener l = surfaceTextureListener;
            if (l != null) {
                l.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            TextureView.SurfaceTextureListener l = surfaceTextureListener;
            return l == null || l.onSurfaceTextureDestroyed(surface);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            TextureView.SurfaceTextureListener l = surfaceTextureListener;
            if (l != null) {
                l.onSurfaceTextureUpdated(surface);
            }
        }
    };

    @Override
    public void setVideoView(SurfaceView videoSurfaceView) {
        surfaceView = videoSurfaceView;
        textureView = null;
    }

    @Override
    public void setVideoView(TextureView videoTextureView) {
        textureView = videoTextureView;
        surfaceView = null;
    }

    @Override
    public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        layoutListener = onNewVideoLayoutListener;
        attached = true;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(forwarder);
        }
    }

    public void detachViews() {
        attached = false;
        layoutListener = null;
        if (textureView != null && textureView.getSurfaceTextureListener() == forwarder) {
            textureView.setSurfaceTextureListener(null);
        }
    }

    @Override
    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }

    /**
     * null removes it.
     */
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }

    /**
     * A video output exists when views are attached and the surface is ready to draw into.
     */
    boolean hasVideoOutput() {
        if (!attached) {
            return false;
        }
        return surfaceView != null || (textureView != null && textureView.isAvailable());
    }

    /**
     * Tells the layout listener the size of a newly opened video track.
     */
    void onVideoTrack(Media.VideoTrack track) {
        OnNewVideoLayoutListener l = layoutListener;
        if (l != null && track != null) {
            l.onNewVideoLayout(this, track.width, track.height, track.width, track.height, track.sarNum, track.sarDen);
        }
    }
}
