/*
 * Receives MainPresenter's main-thread results: session loss, service dialog, switch state,
 * agreement data.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.AgreementInfo;

public interface MainView {

    void onTokenInvalid ();

    void showServiceDialog();

    void setXiuxiuSwitch(boolean switchIs);

    void returnAgreement(AgreementInfo info);
}
