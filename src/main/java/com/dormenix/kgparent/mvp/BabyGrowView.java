/*
 * Callbacks BabyGrowPresenter invokes on the main thread for fetch results, deletion, token expiry
 * and failures with an optional message.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.BabyGrowAxis;
import com.dormenix.kgparent.bean.BabyGrowInfo;

public interface BabyGrowView {
    void onSuccess(BabyGrowInfo babyGrowInfo);
    void onAxisSuccess(BabyGrowAxis babyGrowAxis);
    void onTokenInvalid();
    void onDeleteSucess();
    void onFail(String msg);
}
