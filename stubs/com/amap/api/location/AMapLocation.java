/*
 * Stand-in for the location SDK's result (see AMapLocationClient): a platform Location with the SDK's error
 * code; 0 means a position, 12 that no location provider is on or allowed.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;

    AMapLocation(Location location) {
        super(location);
        errorCode = 0;
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    /**
     * Only the code: the real class also has getErrorInfo and address fields, which this stub
     * lacks.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
