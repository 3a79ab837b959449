package com.belvilor.app.media;

/**
 * 播放画面显示模式切换
 */
public interface SurfaceChangeInterface {

    /**
     * @param size 显示模式
     */
    void changeSurfaceSize(int size);
}
