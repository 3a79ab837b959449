/*
 * Runs the SMS-code login screen and passes user actions to a LoginPresenter, which reports back
 * through the LoginView callbacks. onCreate fills in the saved phone number, attaches the
 * presenter, and asks it for the agreement list and a service check. Requesting a code and logging
 * in both show one shared progress dialog and call the presenter. Each callback closes that
 * dialog. A successful send starts a 90-second resend countdown, and a successful login sends the
 * agreement ids and closes the screen. The presenter is attached in onCreate and detached in
 * onDestroy, so callbacks should only arrive in between.
 */
package com.dormenix.kgparent.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.AgreementInfo;
import com.dormenix.kgparent.event.FinishEvent;
import com.dormenix.kgparent.fragment.AlertDialog4Service;
import com.dormenix.kgparent.mvp.LoginPresenter;
import com.dormenix.kgparent.mvp.LoginView;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.dormenix.kgparent.utils.StatusBarUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends AppCompatActivity implements LoginView, View.OnClickListener {

    private TextView mAgreementTV1;
    private TextView mAgreementTV2;
    private TextView mAndTV;
    private EditText mPhoneET;
    private EditText mVarifyET;
    private TextView mGetVarifyTV;
    /**
     * Created and attached in onCreate and detached in onDestroy. Code that uses it still checks
     * for null first.
     */
    private LoginPresenter mPresenter;
    /**
     * A new timer is built on each successful send. onDestroy cancels the latest one.
     */
    private CountDownTimer mTimer;
    private TextView mAgreeTV;
    /**
     * The link URLs and titles are filled in by returnAgreement. The second pair stays null when
     * fewer than two agreements come back.
     */
    private String mUrl1;
    private String mProtocolTitle1;
    private String mUrl2;
    private String mProtocolTitle2;
    /**
     * Built on the first send or login click and reused for both. It is dismissed by whichever
     * callback answers.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The ids from returnAgreement are passed back to the presenter after a successful login. They
     * stay null if the agreement list was empty.
     */
    private String mProtocolId1;
    private String mProtocolId2;

    public static void startActivity(Context cxt) {
        Intent it = new Intent(cxt, LoginActivity.class);
        cxt.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        StatusBarUtils.setStatusBarTextDark(getWindow());

        TextView loginTV = findViewById(R.id.login_tv);
        mAgreementTV1 = findViewById(R.id.agreement_tv_1);
        mAgreementTV2 = findViewById(R.id.agreement_tv_2);
        mAndTV = findViewById(R.id.and_tv);
        mAgreeTV = findViewById(R.id.agree_tv);

        mPhoneET = findViewById(R.id.phone_et);
        mPhoneET.setText(PreferenceUtil.getUserPhone());
        mVarifyET = findViewById(R.id.varify_et);
        mGetVarifyTV = findViewById(R.id.get_varify_tv);
        loginTV.setOnClickListener(this);
        mAgreeTV.setOnClickListener(this);
        mAgreementTV1.setOnClickListener(this);
        mAgreementTV2.setOnClickListener(this);
        mGetVarifyTV.setOnClickListener(this);

        mPresenter = new LoginPresenter();
        mPresenter.attach(this);

        // These only start the requests. The results come later through returnAgreement and
        // showServiceDialog.
        mPresenter.queryAgreement();
        mPresenter.checkService();

    }

    @Override
    public void onSuccess() {
        // Any exception from dismissing the dialog is caught and ignored. The empty catch block
        // shows this.
        try {
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {

        }

        ToastUtils.show(this, R.string.send_ok);

        mVarifyET.requestFocus();

        // The timer runs for 90000 ms with a 1000 ms tick, so the label counts down in whole
        // seconds from about 90s. The button is disabled on each tick and only turned back on in
        // onFinish.
        mTimer = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetVarifyTV.setEnabled(false);
                mGetVarifyTV.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                mGetVarifyTV.setEnabled(true);
                mGetVarifyTV.setText(R.string.get_varify_code);
            }
        };
        mTimer.start();
    }

    @Override
    public void onFail(String msg) {
        try {
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {

        }

        // A null or empty message falls back to the generic network-error string.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(this, R.string.net_err);
        } else {
            ToastUtils.show(this, msg);
        }
    }

    @Override
    public void onLoginSuccess() {
        try {
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {

        }

        // Both presenter calls run before finish(). The agreement call sends whatever ids
        // returnAgreement stored, which may be null.
        if (null != mPresenter) {
            mPresenter.checkPushSwitch();
        }

        if (null != mPresenter) {
            mPresenter.agreement(mProtocolId1, mProtocolId2);
        }

        ToastUtils.show(this, R.string.login_success);
        finish();
    }

    @Override
    public void showServiceDialog() {
        // The dialog cannot be dismissed by touch or the back key. Its exit button goes through
        // onBackPressed, which posts a FinishEvent.
        AlertDialog4Service service = new AlertDialog4Service();
        service.setCallback(new AlertDialog4Service.ButtonClickListener() {
            @Override
            public void onExitClick() {
                onBackPressed();
            }
        });
        service.setCancelable(false);
        service.show(getSupportFragmentManager(), null);
    }

    @Override
    public void returnAgreement(AgreementInfo res) {

        // One entry sets only the first link and hides the second. Two or more use the first two
        // entries. An empty or null list hides the second link and falls back to
        // Constants.PROTOCOL with a fixed title. An agreement type of 1 picks one title, and any
        // other type picks the other.
        List<AgreementInfo.ResData> list = res.getResData();
        if (null != list && !list.isEmpty()) {
            AgreementInfo.ResData data1 = list.get(0);
            mProtocolId1 = data1.getId();

            int type = data1.getAgreementType();
            mProtocolTitle1 = type == 1 ? "《服务协议》" : "《隐私协议》";
            mUrl1 = data1.getAgreementUrl();
            mAgreementTV1.setText(mProtocolTitle1);

            if (list.size() > 1) {
                AgreementInfo.ResData data2 = list.get(1);
                mProtocolId2 = data2.getId();

                int type2 = data2.getAgreementType();
                mProtocolTitle2 = type2 == 1 ? "《服务协议》" : "《隐私协议》";
                mUrl2 = data2.getAgreementUrl();
                mAgreementTV2.setText(mProtocolTitle2);
            } else {
                mAndTV.setVisibility(View.GONE);
                mAgreementTV2.setVisibility(View.GONE);
            }

        } else {
            mAndTV.setVisibility(View.GONE);
            mAgreementTV2.setVisibility(View.GONE);
            mUrl1 = Constants.PROTOCOL;
            mProtocolTitle1 = "用户协议及隐私条款";
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that later ticks do not update views after the activity
        // is torn down.
        if (null != mTimer) {
            mTimer.cancel();
        }
        super.onDestroy();
        try {
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {

        }

        // Detaching tells the presenter that this view is gone.
        if (null != mPresenter) {
            mPresenter.detach();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv:
                String phone = mPhoneET.getText().toString();
                String varify = mVarifyET.getText().toString();
                // A missing phone number or code returns silently, with no message.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(varify)) {
                    return;
                }

                // The agreement toggle on agree_tv acts as a checkbox. Its selected state is
                // flipped in the agree_tv case below.
                if (!mAgreeTV.isSelected()) {
                    ToastUtils.show(this, "请勾选协议");
                    return;
                }

                if (null != mPresenter) {
                    try {
                        // The dialog can be cancelled with back but not by touching outside it.
                        if (null == mProgressDialog) {
                            mProgressDialog = new ProgressDialog(this);
                            mProgressDialog.setCancelable(true);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.setMessage(getString(R.string.progress_wait));
                        }
                        mProgressDialog.show();
                    } catch (Exception e) {

                    }
                    mPresenter.loginWithSms(phone, varify);
                }

                break;
            case R.id.get_varify_tv:
                phone = mPhoneET.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(this, R.string.phone_is_empty);
                } else if (phone.length() != 11) {
                    ToastUtils.show(this, R.string.phone_is_valide);
                } else {
                    if (null != mPresenter) {
                        try {
                            if (null == mProgressDialog) {
                                mProgressDialog = new ProgressDialog(this);
                                mProgressDialog.setCancelable(true);
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                mProgressDialog.setMessage(getString(R.string.progress_wait));
                            }
                            mProgressDialog.show();
                        } catch (Exception e) {

                        }

                        mPresenter.sendSms(phone);
                    }
                }
                break;
            case R.id.agreement_tv_1:
                // These links use the URL and title stored by returnAgreement. Before that
                // callback arrives they are null.
                SubActivity.startActivity(this, mUrl1, mProtocolTitle1);
                break;
            case R.id.agreement_tv_2:
                SubActivity.startActivity(this, mUrl2, mProtocolTitle2);
                break;
            case R.id.agree_tv:
                // Each click flips the selected state that the login case reads.
                v.setSelected(!v.isSelected());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The FinishEvent is posted to EventBus before the normal back handling closes this
        // screen.
        EventBus.getDefault().post(new FinishEvent());
        super.onBackPressed();
    }
}
