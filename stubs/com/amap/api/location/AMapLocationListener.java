/*
 * Stand-in for the location SDK's listener (see AMapLocationClient): the SDK on Maven Central can't give a
 * position here, as it locates through its maker's servers.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
