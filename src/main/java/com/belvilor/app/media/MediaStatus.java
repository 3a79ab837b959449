/*
 * The playback states a VideoPlayController reports through its status field.
 */
package com.belvilor.app.media;

/**
 * 播放状态
 */
public enum MediaStatus {

    /**
     * 未加载
     */
    IDLE,

    /**
     * 已加载，准备播放
     */
    PREPARED,

    PLAYING,

    PAUSE,

    STOPPED,

    ERROR
}
