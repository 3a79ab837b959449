/*
 * Receives the user config reply from MinePresenter's checkBabyCenter request.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.UserConfigInfo;

public interface MineView {

    void onSuccess(UserConfigInfo info);

}
