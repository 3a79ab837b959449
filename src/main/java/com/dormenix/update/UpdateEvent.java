/*
 * Value object set once in its constructor; it reports whether a newer version exists and carries
 * the app version string.
 */
package com.dormenix.update;

/**
 * 检查升级结果事件：是否有新版本，以及当前版本号
 */
public class UpdateEvent {

    private boolean hasNewVersion;
    private String appVersion;

    public UpdateEvent(boolean hasNewVersion, String appVersion) {
        this.hasNewVersion = hasNewVersion;
        this.appVersion = appVersion;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
