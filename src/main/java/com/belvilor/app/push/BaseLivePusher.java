/*
 * Base for pushers that act as pusher, controller and event listener in one object: getController
 * returns the object itself, and most optional controller features default to no-ops that return
 * false or 0, so a subclass overrides only what its SDK supports. Subclasses report progress
 * through changeStatus, which forwards each real change to the listener and starts or stops a
 * one-second timer on the main looper. While the status is RUNNING, that timer counts pushSec and
 * sends a fresh AcPushInfo to the listener on every tick. The four listener callbacks are final
 * and forward to the external listener only while one is set, so release silences them.
 */
package com.belvilor.app.push;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.app.utils.LogN;

/**
 * 基本推流器
 */
public abstract class BaseLivePusher
        implements AcLivePusher, AcLiveController, AcLivePusher.OnPushListener {

    //当前状态
    private Status status = Status.NONE;
    //推流时长，单位秒
    private int pushSec = 0;

    /**
     * Bound to the main looper, so the duration timer, and the onPushInfo callbacks it triggers,
     * run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-reposting tick: each run adds one second, reports the new total and schedules itself
     * again 1000 ms later; it ends only when changeStatus leaves RUNNING or release removes it.
     */
    private Runnable durationRun = new Runnable() {
        @Override
        public void run() {
            pushSec++;
            // getPushInfo builds a new snapshot from pushSec on each tick, so the listener never
            // shares one instance across ticks.
            onPushInfo(getPushInfo());
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 各种推流事件监听器
     */
    private OnPushListener listener;

    public BaseLivePusher(OnPushListener listener) {
        this.listener = listener;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // The listener is dropped, so later events are ignored by the null checks below, and the
        // duration timer is stopped.
        listener = null;
        handler.removeCallbacks(durationRun);
    }

    /**
     * 是否处于指定状态
     */
    public boolean isStatusOf(Status newStatus) {
        return status == newStatus;
    }

    /**
     * 是否在推流
     */
    @Override
    public boolean isPushing() {
        return status == Status.RUNNING;
    }

    /**
     * 是否使用硬编码
     */
    @Override
    public void setHardwareEncode(boolean isHardEncode) {
        // The default only logs the request and leaves encoding unchanged; a subclass can override
        // it.
        LogN.w("not support");
    }

    /**
     * 切换推流状态
     */
    public void changeStatus(Status newStatus) {
        LogN.d("newStatus: ", String.valueOf(newStatus));
        // Setting the current status again does nothing, so no duplicate callback fires and the
        // timer is never posted twice; for example, RUNNING followed by RUNNING keeps a single
        // tick chain.
        if (status != newStatus) {
            status = newStatus;
            //计时推流
            if (isStatusOf(Status.RUNNING)) {
                // The first tick comes one second after entering RUNNING; pushSec is not cleared
                // here, so PAUSED then RUNNING continues counting from the earlier total.
                handler.postDelayed(durationRun, 1000);
            } else {
                handler.removeCallbacks(durationRun);
            }
            onPushStateChanged(status);
        }
    }

    /**
     * 重置信息数据，用于stopPush
     */
    protected void resetPushSec() {
        // changeStatus never clears the counter, so without this call a new push would report its
        // duration on top of the previous one.
        pushSec = 0;
    }

    @Override
    public AcLiveController getController() {
        return this;
    }

    @Override
    public AcPushInfo getPushInfo() {
        // Only the duration is filled in; delay and bitrate stay at 0 unless a subclass overrides
        // this.
        AcPushInfo pushInfo = new AcPushInfo();
        pushInfo.setPushDuration(pushSec);
        return pushInfo;
    }

    /**
     * 获取指定音乐总时长 毫秒
     */
    @Override
    public int getMusicDuration(String path) {
        // Like the other stubs below, this reports "not supported" by returning 0, false or
        // nothing, until a subclass overrides it.
        return 0;
    }

    /**
     * 暂停推流
     */
    @Override
    public void pause() {

    }

    /**
     * 播放音乐
     */
    @Override
    public boolean playBGM(String path) {
        return false;
    }

    /**
     * 停止播放背景音乐
     */
    @Override
    public boolean stopBGM() {
        return false;
    }

    /**
     * 暂停播放背景音乐
     */
    @Override
    public boolean pauseBGM() {
        return false;
    }

    /**
     * 恢复播放背景音乐
     */
    @Override
    public boolean resumeBGM() {
        return false;
    }

    /**
     * 恢复推流
     */
    @Override
    public void resume() {

    }

    /**
     * 设置背景音乐的音量,0-1
     */
    @Override
    public boolean setBGMVolume(float volume) {
        return false;
    }

    /**
     * 设置麦克风的音量,0-1
     */
    @Override
    public boolean setMicVolume(float volume) {
        return false;
    }

    /**
     * 设置美颜滤镜：效果由弱到中到强的顺序排列。
     */
    @Override
    public boolean setBeautyFilter(int type, int level) {
        return false;
    }

    /**
     * 设置大眼强度
     */
    @Override
    public void setEyeScaleLevel(int level) {

    }

    /**
     * 设置瘦脸强度
     */
    @Override
    public void setFaceSlimLevel(int level) {

    }

    /**
     * 是否为特效镜像
     */
    @Override
    public boolean setMirror(boolean isMirror) {
        return false;
    }

    /**
     * 设置绿幕背景图片
     */
    @Override
    public void setGreenScreenFile(String filePath) {

    }

    /**
     * 设置视频质量
     */
    @Override
    public void setVideoQuality(int videoQuality) {
    }

    /**
     * 环境音效设置
     */
    @Override
    public void setAmbientSound(int ambientSet) {

    }

    /**
     * 设置动效贴纸列表
     */
    @Override
    public void setMotionTmpl(String motionTmpl) {

    }

    /**
     * 设置渲染的旋转角度
     */
    @Override
    public void setRenderRotation(int rotation) {
    }

    /**
     * 设置视频编码码率
     */
    @Override
    public void setSpecialRatio(float ratio) {
    }

    /**
     * 开始录屏推流
     */
    @Override
    public void startScreenCapture() {
    }

    /**
     * 停止录屏推流
     */
    @Override
    public void stopScreenCapture() {
    }

    /**
     * 设置美颜滤镜效果
     */
    @Override
    public void setBeautyFilter(int filterType) {

    }

    /**
     * 设置静音状态
     */
    @Override
    public void switchMute(boolean isMute) {

    }

    /**
     * These callbacks are final so the null check cannot be bypassed; subclasses call them to
     * report events, and the events reach the external listener only until release.
     */
    @Override
    public final void onPushStateChanged(Status newStatus) {
        if (listener != null) {
            listener.onPushStateChanged(newStatus);
        }
    }

    @Override
    public final void onPushConnectionChanged(Connection connection) {
        if (listener != null) {
            listener.onPushConnectionChanged(connection);
        }
    }

    @Override
    public final void onPushInfo(AcPushInfo pushInfo) {
        if (listener != null) {
            listener.onPushInfo(pushInfo);
        }
    }

    @Override
    public final void onPushError(Error error) {
        if (listener != null) {
            listener.onPushError(error);
        }
    }
}
