package com.belvilor.app.push;

/**
 * 推流控制接口，sdk支持则实现。
 */
public interface AcLiveController {

    /**
     * 设置静音状态
     */
    void switchMute(boolean isMute);

    /**
     * 切换摄像机
     */
    void switchCamera();

    /**
     * 切换闪光灯状态
     */
    boolean switchFlashLight();

    /**
     * 闪光灯状态
     */
    boolean isFlashLightOn();

    /**
     * 是否为特效镜像
     */
    boolean setMirror(boolean isMirror);

    /**
     * 使用硬编码
     */
    void setHardwareEncode(boolean isHardEncode);

    /**
     * 设置视频质量
     */
    void setVideoQuality(int videoQuality);

    /**
     * 设置视频编码码率
     */
    void setSpecialRatio(float ratio);

    /**
     * 设置渲染的旋转角度
     */
    void setRenderRotation(int rotation);

    /**
     * 获取指定音乐总时长 毫秒
     */
    int getMusicDuration(String path);

    /**
     * 播放背景音乐
     */
    boolean playBGM(String path);

    /**
     * 停止播放背景音乐
     */
    boolean stopBGM();

    /**
     * 暂停播放背景音乐
     */
    boolean pauseBGM();

    /**
     * 恢复播放背景音乐
     */
    boolean resumeBGM();

    /**
     * 设置背景音乐的音量,0-1
     */
    boolean setBGMVolume(float volume);

    /**
     * 设置麦克风的音量,0-1
     */
    boolean setMicVolume(float volume);

    /**
     * 设置美颜滤镜：效果由弱到中到强的顺序排列。
     */
    boolean setBeautyFilter(int type, int level);

    /**
     * 设置美颜滤镜效果
     */
    void setBeautyFilter(int filterType);

    /**
     * 设置大眼强度
     */
    void setEyeScaleLevel(int level);

    /**
     * 设置瘦脸强度
     */
    void setFaceSlimLevel(int level);

    /**
     * 设置绿幕背景图片
     */
    void setGreenScreenFile(String filePath);

    /**
     * 环境音效：系统级环境音效，例如KTV或音乐会。
     */
    void setAmbientSound(int ambientSet);

    /**
     * 设置动效贴纸列表
     */
    void setMotionTmpl(String motionTmpl);

    /**
     * 开始录屏推流
     */
    void startScreenCapture();

    /**
     * 停止录屏推流
     */
    void stopScreenCapture();
}
