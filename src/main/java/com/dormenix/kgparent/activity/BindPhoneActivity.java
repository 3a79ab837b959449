/*
 * Lets the user move the account to a new phone number using an SMS verification code. onClick
 * checks the input, shows a shared progress dialog and calls BindPhoneNumPresenter's sendSms or
 * bindNewPhone. The presenter answers through onSuccess when a code was sent, onFail on error, or
 * onBindSuccess when the number changed. After a code is sent, a 90-second countdown keeps the
 * resend button disabled; after a bind, the user must log in again.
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

import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.mvp.BindPhoneNumPresenter;
import com.dormenix.kgparent.mvp.BindPhoneNumView;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.dormenix.kgparent.utils.StatusBarUtils;

public class BindPhoneActivity extends AppCompatActivity implements View.OnClickListener,
    BindPhoneNumView {
  private EditText mPhoneET;
  private EditText mValicodeET;
  private TextView mGetVarifyTV;
  private BindPhoneNumPresenter mPresenter;
  /**
   * Resend countdown; replaced on every successful send and cancelled in onDestroy so it cannot
   * tick after the screen is gone.
   */
  private CountDownTimer mTimer;
  /**
   * Created on the first request and reused by both actions; onSuccess and onFail dismiss it, and
   * onDestroy dismisses it and clears the field.
   */
  private ProgressDialog mProgressDialog;

  public static void startActivity(Context context) {
    Intent intent = new Intent(context, BindPhoneActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_phone);
    StatusBarUtils.setStatusBarTextDark(getWindow());
    TextView currentPhoneTV = findViewById(R.id.current_phone_tv);
    // Shows the number currently stored in preferences, before any change.
    currentPhoneTV.setText(PreferenceUtil.getUserPhone());
    mPhoneET = findViewById(R.id.phone_num_et);
    mValicodeET = findViewById(R.id.valicode_et);
    mGetVarifyTV = findViewById(R.id.get_varify_tv);
    mGetVarifyTV.setOnClickListener(this);
    findViewById(R.id.back_iv).setOnClickListener(this);
    findViewById(R.id.change_tv).setOnClickListener(this);
    mPresenter = new BindPhoneNumPresenter();
    mPresenter.attach(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_iv:
        onBackPressed();
        break;
      case R.id.get_varify_tv: {
        String phoneNum = mPhoneET.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
          ToastUtils.show(this, R.string.phone_is_empty);
          return;
        }
        // Only the length is checked here: an entry of exactly 11 characters passes and one of 10
        // or 12 is rejected with a toast.
        if (phoneNum.length() != 11) {
          ToastUtils.show(this, R.string.phone_is_valide);
          return;
        }
        if (mPresenter != null) {
          // Showing the dialog is wrapped so that a failure to show it is swallowed and the SMS
          // request is still sent.
          try {
            if (mProgressDialog == null) {
              mProgressDialog = new ProgressDialog(this);
              mProgressDialog.setCancelable(true);
              mProgressDialog.setCanceledOnTouchOutside(false);
              mProgressDialog.setMessage(getString(R.string.progress_wait));
            }
            mProgressDialog.show();
          } catch (Exception e) {
          }
          mPresenter.sendSms(phoneNum);
        }
      }
      break;
      case R.id.change_tv: {
        String phoneNum = mPhoneET.getText().toString();
        String valicodeStr = mValicodeET.getText().toString();
        // Unlike the send path, this one returns without a toast when either field is empty and
        // does not check the number's length.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(valicodeStr)) {
          return;
        }
        if (mPresenter != null) {
          try {
            if (mProgressDialog == null) {
              mProgressDialog = new ProgressDialog(this);
              mProgressDialog.setCancelable(true);
              mProgressDialog.setCanceledOnTouchOutside(false);
              mProgressDialog.setMessage(getString(R.string.progress_wait));
            }
            mProgressDialog.show();
          } catch (Exception e) {
          }
          // Sends the stored user id with the new number and the entered code; the presenter
          // reports back through onBindSuccess or onFail.
          mPresenter.bindNewPhone(PreferenceUtil.getUserId(), phoneNum, valicodeStr);
        }
      }
      break;
    }
  }

  @Override
  protected void onDestroy() {
    // The timer is cancelled first so that no further tick or finish touches the button while the
    // screen is being torn down.
    if (mTimer != null) mTimer.cancel();
    super.onDestroy();
    if (mPresenter != null) mPresenter.detach();
    try {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onSuccess() {
    try {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
      }
    } catch (Exception e) {
    }
    ToastUtils.show(this, R.string.send_ok);
    if (mTimer != null) mTimer.cancel();
    // Runs for 90000 ms with a tick every 1000 ms; the label shows whole seconds by integer
    // division, e.g. 89500 ms left gives "89s", and onFinish re-enables the button for a new code.
    mTimer = new CountDownTimer(90000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        mGetVarifyTV.setEnabled(false);
        mGetVarifyTV.setText(millisUntilFinished / 1000 + "s");
      }

      @Override
      public void onFinish() {
        mGetVarifyTV.setEnabled(true);
        mGetVarifyTV.setText(R.string.get_varify_code);
      }
    }.start();
  }

  @Override
  public void onFail(String msg) {
    try {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
      }
    } catch (Exception e) {
    }
    // An empty server message falls back to the generic network error text.
    if (TextUtils.isEmpty(msg)) {
      ToastUtils.show(this, R.string.net_err);
    } else {
      ToastUtils.show(this, msg);
    }
  }

  @Override
  public void onBindSuccess(String phoneNum) {
    PreferenceUtil.setUserPhone(phoneNum);
    // Clearing the access token and opening the login screen makes the user sign in again with the
    // new number; finish removes this screen from the back stack.
    PreferenceUtil.setAccessToken(null);
    LoginActivity.startActivity(this);
    finish();
  }
}
