// Stand-in for AliyunSnapVideoParam of Aliyun's short-video SDK (com.aliyun.svideo.sdk), because no
// registry serves the SDK; the recorder/cropper it configures is a device here. It holds the
// settings given to its Builder; the app copies them into the extras of the recorder's Intent.
package com.aliyun.svideo.sdk.external.struct.snap;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;

public class AliyunSnapVideoParam {

    private int frameRate;
    private int gop;
    private VideoDisplayMode scaleMode;
    private VideoQuality videoQuality;
    private int resolutionMode;
    private int ratioMode;
    private int sortMode;
    private boolean cropUseGPU;
    private int recordMode;
    private int beautyLevel;
    private boolean beautyStatus;
    private CameraType cameraType;
    private FlashType flashType;
    private int maxDuration;
    private int minDuration;
    private boolean needClip;
    // Not set through the Builder the app uses; they keep their defaults.
    private boolean needRecord;
    private int videoCodec;
    private int videoBitrate;
    private int minCropDuration;
    private int minVideoDuration;
    private int maxVideoDuration;
    private String[] filterList;

    private AliyunSnapVideoParam() {
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getGop() {
        return gop;
    }

    public VideoDisplayMode getScaleMode() {
        return scaleMode;
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public int getResolutionMode() {
        return resolutionMode;
    }

    public int getRatioMode() {
        return ratioMode;
    }

    public int getSortMode() {
        return sortMode;
    }

    public boolean isCropUseGPU() {
        return cropUseGPU;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public boolean getBeautyStatus() {
        return beautyStatus;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public FlashType getFlashType() {
        return flashType;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public boolean isNeedClip() {
        return needClip;
    }

    public boolean isNeedRecord() {
        return needRecord;
    }

    public int getVideoCodec() {
        return videoCodec;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getMinCropDuration() {
        return minCropDuration;
    }

    public int getMinVideoDuration() {
        return minVideoDuration;
    }

    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public String[] getFilterList() {
        return filterList;
    }

    public static class Builder {

        private final AliyunSnapVideoParam param = new AliyunSnapVideoParam();

        public Builder setFrameRate(int frameRate) {
            param.frameRate = frameRate;
            return this;
        }

        public Builder setGop(int gop) {
            param.gop = gop;
            return this;
        }

        public Builder setCropMode(VideoDisplayMode mode) {
            param.scaleMode = mode;
            return this;
        }

        public Builder setVideoQuality(VideoQuality quality) {
            param.videoQuality = quality;
            return this;
        }

        public Builder setResolutionMode(int resolutionMode) {
            param.resolutionMode = resolutionMode;
            return this;
        }

        public Builder setRatioMode(int ratioMode) {
            param.ratioMode = ratioMode;
            return this;
        }

        public Builder setSortMode(int sortMode) {
            param.sortMode = sortMode;
            return this;
        }

        public Builder setCropUseGPU(boolean cropUseGPU) {
            param.cropUseGPU = cropUseGPU;
            return this;
        }

        public Builder setRecordMode(int recordMode) {
            param.recordMode = recordMode;
            return this;
        }

        public Builder setBeautyLevel(int beautyLevel) {
            param.beautyLevel = beautyLevel;
            return this;
        }

        public Builder setBeautyStatus(boolean beautyStatus) {
            param.beautyStatus = beautyStatus;
            return this;
        }

        public Builder setCameraType(CameraType cameraType) {
            param.cameraType = cameraType;
            return this;
        }

        public Builder setFlashType(FlashType flashType) {
            param.flashType = flashType;
            return this;
        }

        public Builder setMaxDuration(int maxDuration) {
            param.maxDuration = maxDuration;
            return this;
        }

        public Builder setMinDuration(int minDuration) {
            param.minDuration = minDuration;
            return this;
        }

        public Builder setNeedClip(boolean needClip) {
            param.needClip = needClip;
            return this;
        }

        public AliyunSnapVideoParam build() {
            return param;
        }
    }
}
