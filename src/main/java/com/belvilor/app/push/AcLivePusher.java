package com.belvilor.app.push;

import android.view.View;

/**
 * 推流器
 */
public interface AcLivePusher {

    /**
     * 初始化并开始摄像机预览
     */
    void startCameraPreview(View playView);

    /**
     * 停止并释放摄像机预览，是否停止渲染。
     */
    void stopCameraPreview(boolean alsoRender);

    /**
     * 开始推流
     */
    int startPushStream(String pushUrl);

    /**
     * 停止推流
     */
    void stopPushStream();

    /**
     * 是否处于推流状态
     */
    boolean isPushing();

    /**
     * 暂停推流
     */
    void pause();

    /**
     * 恢复推流
     */
    void resume();

    /**
     * 释放资源
     */
    void release();

    /**
     * 直播控制器
     */
    AcLiveController getController();

    /**
     * 获取推流信息
     */
    AcPushInfo getPushInfo();

    /**
     * 推流监听器
     */
    interface OnPushListener {

        /**
         * 推流状态
         */
        void onPushStateChanged(Status newStatus);

        /**
         * 推流连接状态
         */
        void onPushConnectionChanged(Connection connection);

        /**
         * 推流信息
         */
        void onPushInfo(AcPushInfo pushInfo);

        /**
         * 推流异常
         */
        void onPushError(Error error);
    }

    /**
     * 推流状态
     */
    enum Status {
        /**
         * Only RUNNING counts as pushing in BaseLivePusher, and entering it starts the one-second
         * duration timer; any other status stops that timer without clearing the count.
         */
        NONE,//推流未初始化
        PREPARE,//启动推流连接
        RUNNING, //推流中
        PAUSED, //暂停
        STOPPED, //结束
        ERROR //异常
    }

    /**
     * 推流连接状态
     */
    enum Connection {
        /**
         * These are reported through onPushConnectionChanged and are kept apart from Status, so a
         * link can close while Status still holds its last value.
         */
        START, //开始推流连接
        CONNECTED, //连接上推流服务
        CLOSE //连接关闭
    }

    /**
     * 推流异常类型
     */
    enum Error {
        /**
         * Errors go to onPushError and do not change Status by themselves.
         */
        UNKNOWN, //未知错误
        CAMERA_DOWN, //摄像机连接中断状
        MICROPHONE_DOWN, //麦克风中断状态
        NETWORK_DOWN, //网络中断
        NETWORK_BAD, //网络不稳定
        HARDWARE_UNSUPPORT //硬编码不支持
    }
}
