/*
 * Pulls resultStatus out of the Alipay result map by walking its keys and ignoring every other
 * entry. A null map or a missing key leaves getResultStatus returning null.
 */
package com.dormenix.kgparent.activity;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result map of the Alipay SDK's payV2: resultStatus "9000" means paid.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
