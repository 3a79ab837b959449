// Stand-in for VideoDisplayMode of Aliyun's short-video SDK (com.aliyun.svideo.sdk), because no registry serves
// the SDK; the recorder/cropper it configures is a device here. Only the constants the app uses.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoDisplayMode {
    SCALE
}
