/*
 * Base class for a video player: it holds the bound view, the current URL, an active flag and a
 * status, and leaves the real play, pause and stop work to three abstract hooks. Call init() with
 * a view first and unInit() when done; isActive() is true only between the two. load() records the
 * URL and sets PREPARED before it calls playMediaPlayer(), so the subclass sees both. pause() and
 * stop() only delegate; any later status change and any MediaEventNotify call is up to the
 * subclass.
 */
package com.belvilor.app.media;

import android.view.View;

/**
 * 视频播放控制基类：保存播放视图、地址与状态，具体播放由子类完成；状态与通知由子类在播放器事件中更新
 */
public abstract class VideoPlayController {

    /**
     * 播放事件通知
     */
    public interface MediaEventNotify {

        void onMediaPositionChanged();

        void onMediaPlaying();

        void onMediaPaused();

        void onMediaStopped();

        void onMediaBuffering(float bufferPercent);

        void onEndReached();

        void onMediaPlayError(int errorCode);
    }

    /**
     * 播放信息
     */
    public static class MediaInfo {

        /**
         * 播放位置，秒
         */
        public int playPos;

        /**
         * 时长，秒
         */
        public int duration;

        public int videoWidth;

        public int videoHeight;

        public String videoUrl;

        public MediaStatus status;
    }

    /**
     * Starts at IDLE and becomes PREPARED in load(); no other code in this class changes it.
     */
    protected MediaStatus status = MediaStatus.IDLE;

    /**
     * May be null, either before setEventNotify() is called or after it is given null.
     */
    protected MediaEventNotify eventNotify;

    private View videoView;

    private String videoUrl;

    /**
     * Set by init() and cleared by unInit(), whether or not a view was passed.
     */
    private boolean active = false;

    /**
     * 绑定播放视图
     */
    public void init(View videoView) {
        this.videoView = videoView;
        this.active = true;
    }

    /**
     * 解除绑定
     */
    public void unInit() {
        this.active = false;
        this.videoView = null;
    }

    /**
     * null removes the listener
     */
    public void setEventNotify(MediaEventNotify eventNotify) {
        this.eventNotify = eventNotify;
    }

    /**
     * 加载地址并开始播放
     */
    public void load(String url) {
        this.videoUrl = url;
        // Set before the play hook runs, so playMediaPlayer() can call getVideoUrl() and read
        // PREPARED.
        this.status = MediaStatus.PREPARED;
        playMediaPlayer();
    }

    /**
     * 暂停
     */
    public void pause() {
        pauseMediaPlayer();
    }

    /**
     * 停止
     */
    public void stop() {
        stopMediaPlayer();
    }

    /**
     * 当前状态是否为其中之一
     */
    public boolean isInStatus(MediaStatus... statuses) {
        // Both a null array and an empty argument list return false. For example,
        // isInStatus(PLAYING, PAUSE) is true when status is PAUSE.
        if (statuses == null) {
            return false;
        }
        for (MediaStatus s : statuses) {
            if (s == status) {
                return true;
            }
        }
        return false;
    }

    /**
     * init之后、unInit之前
     */
    protected boolean isActive() {
        return active;
    }

    protected View getVideoView() {
        return videoView;
    }

    protected String getVideoUrl() {
        return videoUrl;
    }

    protected abstract void playMediaPlayer();

    protected abstract void pauseMediaPlayer();

    protected abstract void stopMediaPlayer();
}
