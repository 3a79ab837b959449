/*
 * Callbacks BabyOnLinePresenter delivers on the main thread. Failures arrive through different
 * hooks depending on the request, returnApplyInfo may carry unsuccessful replies, and
 * onTokenInvalid is shared by all requests once the stored token is cleared.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.BabyOnLineApplyInfo;
import com.dormenix.kgparent.bean.BabyViewTime;
import com.dormenix.kgparent.bean.CameraAuthWrapInfo;
import com.dormenix.kgparent.bean.CameraInfo;

public interface BabyOnLineView {
    void showErrorAlert();

    void returnCameraInfo(CameraInfo cameraInfo);

    void showCameraIdError();

    void returnCameraId(CameraAuthWrapInfo cameraAuthInfo);

    void returnStatus(BabyViewTime babyViewTime);

    void onTickFail();

    void returnApplyInfo(BabyOnLineApplyInfo babyOnLineApplyInfo);

    void onApplyedOk();

    void onFail(String msg);

    void onTokenInvalid();
}
