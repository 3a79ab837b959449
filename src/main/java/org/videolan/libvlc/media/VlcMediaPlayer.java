/*
 * Wraps a LibVLC player around either a SurfaceView or a TextureView and guards each playback,
 * volume, recording and seek call against a player that does not exist yet. The constructor used
 * decides which kind of view is driven. The first load creates LibVLC and the player, attaches the
 * view through setupMediaPlayer, then sets and plays a new Media for each URL. VLC's new-layout
 * callback schedules changeSurfaceLayout, which measures a view and applies the display mode
 * stored in mCurrentSize. release removes the listeners, the player and LibVLC, so the next load
 * builds them again.
 */
package org.videolan.libvlc.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.belvilor.app.media.SurfaceChangeInterface;
import com.belvilor.app.utils.LogN;

import java.util.ArrayList;

import org.videolan.libvlc.AWindow;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Registered with VLC's video output through attachViews(this) to get layout callbacks, and takes
 * display-mode changes through SurfaceChangeInterface.
 */
public class VlcMediaPlayer implements IVLCVout.OnNewVideoLayoutListener, SurfaceChangeInterface {

    private static final String TAG = "VlcMediaPlayer";
    private Context context;
    private View mHolderView;
    private View mPlayView;
    private SurfaceHolder surfaceHolder;
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;
    /**
     * Display mode read by changeMediaPlayerLayout: 0 best fit, 1 fill keeping the video ratio, 2
     * stretch, 3 forced 16:9, 4 forced 4:3, 5 original size. The default of 2 stretches. Any other
     * value leaves scale and aspect untouched.
     */
    private int mCurrentSize = 2;
    /**
     * LibVLC startup options, filled by initOptions in each constructor and passed to new LibVLC
     * only on the first load.
     */
    private ArrayList<String> options = new ArrayList<>();

    /**
     * True only for the SurfaceView constructor. It picks the cast of mPlayView in
     * setupMediaPlayer, isReady, capture and release, so it must match the view's real type.
     */
    private boolean isSurface;
    /**
     * Kept so setupMediaPlayer can give it to the AWindow output when the player is created after
     * binding.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener;

    public VlcMediaPlayer(Context context, SurfaceView view) {
        this.context = context;
        this.mPlayView = view;
        this.surfaceHolder = view.getHolder();
        this.isSurface = true;
        initOptions();
    }

    public VlcMediaPlayer(Context context, TextureView view) {
        this.context = context;
        this.mPlayView = view;
        this.isSurface = false;
        initOptions();
    }

    /**
     * When mHolderView is set, changeSurfaceLayout measures this parent instead of the
     * TextureView's direct parent or a given size.
     */
    public VlcMediaPlayer(View parentView, TextureView childView) {
        this(childView.getContext(), childView);
        this.mHolderView = parentView;
    }

    /**
     * Does nothing for a SurfaceView. Before the first load the listener goes straight onto the
     * TextureView; afterwards it goes to the VLC output, but only when that output is an AWindow.
     */
    public void bindSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        if (isSurface) {
            return;
        }
        surfaceTextureListener = listener;
        if (mMediaPlayer == null) {
            ((TextureView) mPlayView).setSurfaceTextureListener(surfaceTextureListener);
        } else {
            IVLCVout ivlcVout = mMediaPlayer.getVLCVout();
            if (ivlcVout instanceof AWindow) {
                ((AWindow) ivlcVout).setSurfaceTextureListener(surfaceTextureListener);
            }
        }
    }

    /**
     * A SurfaceView counts as ready as soon as it is set. A TextureView also needs its
     * SurfaceTexture to be available.
     */
    boolean isReady() {
        if (isSurface) {
            return mPlayView != null;
        } else {
            return mPlayView != null
                    && ((TextureView) mPlayView).isAvailable();
        }
    }


    /**
     * 加载并播放
     *
     * @param url
     * @param eventListener 播放监听
     * @param isRtsp        是否使用RTSP参数
     */
    public void load(String url, final MediaPlayer.EventListener eventListener, boolean isRtsp) {
        // The player, its LibVLC and its event listener are set up only on the first load. Later
        // loads reuse them and ignore the new eventListener.
        if (mMediaPlayer == null) {
            mLibVLC = new LibVLC(context, options);
            mMediaPlayer = new MediaPlayer(mLibVLC);
            setupMediaPlayer();
            mMediaPlayer.setEventListener(eventListener);
        }

        // Each load makes a new Media on the shared LibVLC. Both branches give it a
        // network-caching of 3000, above the 2000 set in initOptions.
        Media m = new Media(mLibVLC, Uri.parse(url));
        // 添加播放属性
        if (isRtsp) {
            m.addOption("network-caching=3000");
            m.addOption("rtsp-tcp");
            m.addOption("rtsp-frame-buffer-size=1500000");
        } else {
            m.addOption("network-caching=3000");
        }
        // An IllegalStateException from setMedia or play releases everything, so the next load
        // rebuilds LibVLC. Other exceptions are only logged and the player is kept.
        try {
            mMediaPlayer.setMedia(m);
            // The player holds the media now; this drops the reference taken by new Media.
            m.release();
            mMediaPlayer.play();
        } catch (IllegalStateException e) {
            LogN.d("play fail: ", e.getMessage());
            release();
        } catch (Exception e) {
            LogN.x(e);
        }
    }

    private void initOptions() {
        // LibVLC 初始化参数：网络缓存时长，RTSP 使用 TCP
        options.add("network-caching=2000");
        options.add("rtsp-tcp");
    }

    /**
     * Called once, right after the player is created. It mutes playback, binds the view to the
     * output, then attaches with this as the layout listener.
     */
    void setupMediaPlayer() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.setVolume(0);   // 默认静音
        IVLCVout vout = mMediaPlayer.getVLCVout();
        if (isSurface) {
            // The SurfaceView's holder gets an RGBX_8888 pixel format before VLC attaches to it.
            surfaceHolder.setFormat(PixelFormat.RGBX_8888);
            vout.setVideoView((SurfaceView) mPlayView);
        } else {
            vout.setVideoView((TextureView) mPlayView);
            if (vout instanceof AWindow) {
                ((AWindow) vout).setSurfaceTextureListener(surfaceTextureListener);
            }
        }
        vout.attachViews(this);
    }

    /**
     * Sets the output window and forces the aspect to the window's own ratio with fit scaling:
     * 1280, 720 becomes "1280:720". It is ignored before the first load.
     */
    void setVideoSize(int width, int height) {
        LogN.i(String.format("setVideoSize width[%d] - height[%d]", width, height));
        if (mMediaPlayer != null) {
            mMediaPlayer.getVLCVout().setWindowSize(width, height);
            mMediaPlayer.setScale(0);
            mMediaPlayer.setAspectRatio(width + ":" + height);
        }
    }

    /*********************************************** 音量 ***********************************************/

    /**
     * get the volume
     *
     * @return volume of the MediaPlayer.
     */
    public int getVolume() {
        if (mMediaPlayer == null) {
            return -1;
        }
        return mMediaPlayer.getVolume();
    }

    /**
     * set the volume
     *
     * @param volume volume should between 0 ~ 100,
     *               0 means mute,
     *               100 means full volume.
     */
    public void setVolume(int volume) {
        // An out-of-range volume is only logged and is still passed to the player.
        if (volume < 0 || volume > 100) {
            LogN.d("volume illegal, should between 0 ~ 100");
        }
        if (null != mMediaPlayer) {
            mMediaPlayer.setVolume(volume);
        }
    }

    /*********************************************** 录像 ***********************************************/

    /**
     * 开始录像
     *
     * @param recordPath
     */
    public int startVideoRecord(String recordPath) {
        // -1 means no player exists yet. Otherwise the player's own result is returned.
        if (mMediaPlayer == null) {
            return -1;
        }
        return mMediaPlayer.startVideoRecord(recordPath);
    }

    /**
     * 停止录像
     */
    public int stopVideoRecord() {
        if (mMediaPlayer == null) {
            return -1;
        }
        return mMediaPlayer.stopVideoRecord();
    }

    /**
     * 是否正在录像
     *
     * @return
     */
    public boolean isVideoRecording() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mMediaPlayer.isVideoRecording();
    }

    /**
     * 是否可以录像
     *
     * @return
     */
    public boolean isVideoRecordable() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mMediaPlayer.isVideoRecordable();
    }

    /*********************************************** 播放控制 ***********************************************/

    /**
     * 设置播放画面显示模式
     */
    @Override
    public void changeSurfaceSize(int size) {
        LogN.i("changeSurfaceSize to " + size);
        // The mode is only stored. It takes effect on the next changeSurfaceLayout, for example
        // after VLC reports a new layout.
        mCurrentSize = size;
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        LogN.i("onNewLayout");
        // Layout is deferred 100 ms on the view's queue, so it runs on the UI thread. The sizes
        // VLC passes in are not used.
        mPlayView.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeSurfaceLayout();
            }
        }, 100);
    }

    /**
     * change surface size
     */
    void changeSurfaceLayout() {
        // Passing 0, 0 makes the overload fall back to the holder size or the parent size.
        changeSurfaceLayout(0, 0);
    }

    void changeSurfaceLayout(int displayWidth, int displayHeight) {
        LogN.d("width: " + displayWidth, " | height: " + displayHeight);
        if (mPlayView == null) return;
        int sw = 0;
        int sh = 0;
        // Size source order: holder view first, then a given nonzero size, then the play view's
        // parent. A given size is ignored while a holder is set.
        if (mHolderView != null) {
            sw = mHolderView.getWidth();
            sh = mHolderView.getHeight();
        } else if (displayWidth != 0 && displayHeight != 0) {
            sw = displayWidth;
            sh = displayHeight;
        } else {
            View parent = (View) mPlayView.getParent();
            sw = parent.getWidth();
            sh = parent.getHeight();
        }
        LogN.i(String.format("changeSurfaceLayout width=[%d] height=[%d]", sw, sh));
        // sanity check
        if (sw * sh == 0) {
            LogN.e("Invalid surface size");
            return;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.getVLCVout().setWindowSize(sw, sh);
            changeMediaPlayerLayout(sw, sh);
        }
    }

    /**
     * 调整播放画面大小
     *
     * @param displayW
     * @param displayH
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        LogN.d("mCurrentSize: " + mCurrentSize, " | displayW: " + displayW, " | displayH: " + displayH);
        /* Change the video placement using the MediaPlayer API */
        switch (mCurrentSize) {
            case 0:
                // 自适应
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
                break;
            case 1:
                // 按视频比例铺满窗口
                Media.VideoTrack currentVideoTrack = mMediaPlayer.getCurrentVideoTrack();
                if (currentVideoTrack != null) {
                    int width = currentVideoTrack.width;
                    int height = currentVideoTrack.height;
                    if (currentVideoTrack.isVideoSwapped()) {
                        int swap = height;
                        height = width;
                        width = swap;
                    }
                    // Non-square pixels widen the frame by sarNum/sarDen: 720 wide with SAR 4:3
                    // becomes 960.
                    if (currentVideoTrack.sarNum != currentVideoTrack.sarDen)
                        width = width * currentVideoTrack.sarNum / currentVideoTrack.sarDen;
                    float videoW = width;
                    float videoH = height;
                    float scale;
                    // Scales the video to cover the window. A 640x480 video in 1920x1080: 1.78 >=
                    // 1.33, so scale = 3, and 1920x1440 overflows the height. A 1280x720 video has
                    // an equal ratio, so scale = 1.5 fits exactly.
                    if ((float) displayW / displayH >= videoW / videoH) {
                        scale = displayW / videoW;
                    } else {
                        scale = displayH / videoH;
                    }
                    mMediaPlayer.setScale(scale);
                    mMediaPlayer.setAspectRatio(null);
                }
                break;
            case 2:
                // 拉伸填充窗口
                boolean videoSwapped = mMediaPlayer.isVideoSwapped();
                int videoW = videoSwapped ? displayH : displayW;
                int videoH = videoSwapped ? displayW : displayH;
                mMediaPlayer.setScale(0);
                mMediaPlayer.setAspectRatio(videoW + ":" + videoH);
                break;
            case 3:
                mMediaPlayer.setAspectRatio("16:9");
                mMediaPlayer.setScale(0);
                break;
            case 4:
                mMediaPlayer.setAspectRatio("4:3");
                mMediaPlayer.setScale(0);
                break;
            case 5:
                // 原始尺寸
                mMediaPlayer.setAspectRatio(null);
                // Scale 1 shows one video pixel per screen pixel, whatever the window size.
                mMediaPlayer.setScale(1);
                break;
        }
    }

    /**
     * 开始播放
     *
     * @throws IllegalStateException
     */
    public void start() throws IllegalStateException {
        // Does the same as resume: both call play on an existing player.
        if (mMediaPlayer != null) {
            mMediaPlayer.play();
        }
    }

    /**
     * 停止播放
     *
     * @throws IllegalStateException
     */
    public void stop() throws IllegalStateException {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }


    }

    /**
     * 暂停播放
     *
     * @throws IllegalStateException
     */
    public void pause() throws IllegalStateException {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.play();
        }
    }

    /**
     * 是否正在播放
     *
     * @return
     */
    public boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mMediaPlayer.isPlaying();
    }

    /**
     * 跳转到某个时间点
     *
     * @param time
     * @throws IllegalStateException
     */
    public void seekTo(int time) throws IllegalStateException {
        if (mMediaPlayer == null) {
            return;
        }
        // On a stream that is not seekable the request is dropped silently.
        if (mMediaPlayer.isSeekable()) {
            mMediaPlayer.setTime(time);
        }
    }

    /**
     * 当前播放时间
     */
    public int getCurrentPosition() {
        if (mMediaPlayer == null) {
            return 0;
        }
        // The player's long time is narrowed to int, and 0 is returned when no player exists.
        return (int) mMediaPlayer.getTime();
    }

    /**
     * 总的时间
     */
    public int getDuration() {
        if (mMediaPlayer == null) {
            return 0;
        }
        return (int) mMediaPlayer.getLength();
    }

    /**
     * 获取视频信息
     *
     * @return
     */
    public Media.VideoTrack getCurrentVideoTrack() {
        if (mMediaPlayer == null) {
            return null;
        }
        return mMediaPlayer.getCurrentVideoTrack();
    }

    /**
     * 截屏
     */
    public Bitmap capture() {
        // Only a TextureView can supply a frame bitmap. With a SurfaceView the result is null.
        Bitmap bitmap = null;
        if (!isSurface) {
            bitmap = ((TextureView) mPlayView).getBitmap();
        }
        return bitmap;
    }

    /**
     * 释放播放器
     */
    public void release() {
        // Does nothing if nothing was loaded. Otherwise it clears both texture listeners and the
        // event listener, stops if playing, then releases the player before LibVLC and nulls both,
        // so a later load starts fresh.
        if (mMediaPlayer != null) {
            IVLCVout ivlcVout = mMediaPlayer.getVLCVout();
            if (ivlcVout instanceof AWindow) {
                ((AWindow) ivlcVout).setSurfaceTextureListener(null);
            }
            if (!isSurface) {
                ((TextureView) mPlayView).setSurfaceTextureListener(null);
            }
            surfaceTextureListener = null;
            mMediaPlayer.setEventListener(null);
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mLibVLC.release();
            mLibVLC = null;
        }
    }


    public boolean snapShot(String snapshotPath, int clipWidth, int clipHeight) {
        return false;
    }
}
