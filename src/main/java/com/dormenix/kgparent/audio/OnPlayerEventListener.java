package com.dormenix.kgparent.audio;

/**
 * 播放器事件（主线程回调）
 */
public interface OnPlayerEventListener {

    /**
     * 切换歌曲
     */
    void onChange(Music music);

    /**
     * 开始播放（含暂停后继续）
     */
    void onPlayerStart();

    /**
     * 暂停
     */
    void onPlayerPause();

    /**
     * 播放进度（毫秒）
     */
    void onPublish(int progress);

    /**
     * 缓冲百分比
     */
    void onBufferingUpdate(int percent);
}
