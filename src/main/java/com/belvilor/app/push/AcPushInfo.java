/*
 * Holds one snapshot of push statistics: duration in seconds, delay in milliseconds and output
 * bitrate. The setters store raw values, negatives included, while each getter clamps anything
 * below zero to 0, so a stored -1 marking "invalid" reads back as 0.
 */
package com.belvilor.app.push;

/**
 * 推流信息
 */
public class AcPushInfo {

    //推流时长，单位秒，-1为无效
    private int pushDuration;
    //推流延时，单位毫秒，-1为无效
    private long pushDelayMs;
    //输出码率，-1为无效
    private long outputBitrate;

    public int getPushDuration() {
        return pushDuration < 0 ? 0 : pushDuration;
    }

    public void setPushDuration(int pushDuration) {
        this.pushDuration = pushDuration;
    }

    public long getPushDelayMs() {
        return pushDelayMs < 0 ? 0 : pushDelayMs;
    }

    public void setPushDelayMs(long pushDelayMs) {
        this.pushDelayMs = pushDelayMs;
    }

    public long getOutputBitrate() {
        return outputBitrate < 0 ? 0 : outputBitrate;
    }

    public void setOutputBitrate(long outputBitrate) {
        this.outputBitrate = outputBitrate;
    }
}
