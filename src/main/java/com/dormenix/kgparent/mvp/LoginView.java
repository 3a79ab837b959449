/*
 * Callbacks for SMS sending, login success, failures, the service status dialog and agreement
 * data.
 */
package com.dormenix.kgparent.mvp;

import com.dormenix.kgparent.bean.AgreementInfo;

/**
 * 验证码获取、登录相关
 */
public interface LoginView {
    void onSuccess();

    void onLoginSuccess();

    void onFail(String msg);

    void showServiceDialog();

    void returnAgreement(AgreementInfo agreementInfo);
}
