/*
 * Shows the stored phone number and the cache size, and sends taps to the phone binding, about,
 * message settings, service terms, privacy and LogoutActivity screens. Logging out takes two
 * server calls in order. After the user confirms, LogoutPresenter unbinds the device,
 * onUnBindSuccess then asks for logout of the stored user id, and onSuccess clears the access
 * token and opens login. One lazily built progress dialog covers both calls and is dismissed on
 * success, on failure and on destroy.
 */
package com.dormenix.kgparent.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.video.common.utils.ThreadUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.event.FinishEvent;
import com.dormenix.kgparent.fragment.AlertDialog;
import com.dormenix.kgparent.mvp.LogoutPresenter;
import com.dormenix.kgparent.mvp.LogoutView;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.FileUtils;
import com.dormenix.kgparent.utils.GlideApp;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.dormenix.kgparent.utils.StatusBarUtils;
import com.dormenix.update.UpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener,
        LogoutView {

    private TextView mCacheSizeTV;
    private TextView mPhoneNumTV;
    private ProgressDialog mProgressDialog;
    private LogoutPresenter mPresenter;

    public static void startActivity(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        StatusBarUtils.setStatusBarTextDark(getWindow());
        EventBus.getDefault().register(this);
        mPhoneNumTV = findViewById(R.id.phone_num_tv);
        mCacheSizeTV = findViewById(R.id.cache_size_tv);
        // The size is measured once, from the app cache directory only, when the screen is
        // created.
        mCacheSizeTV.setText(FileUtils.formatFileSize(FileUtils.getFolderSize(getCacheDir())));
        findViewById(R.id.phone_num_view).setOnClickListener(this);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.log_out_tv).setOnClickListener(this);
        findViewById(R.id.cache_clean_view).setOnClickListener(this);
        findViewById(R.id.about_view).setOnClickListener(this);
        findViewById(R.id.msg_switch_view).setOnClickListener(this);
        findViewById(R.id.service_tv).setOnClickListener(this);
        findViewById(R.id.yinsi_tv).setOnClickListener(this);
        findViewById(R.id.logout_tv).setOnClickListener(this);
        mPresenter = new LogoutPresenter();
        mPresenter.attach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone number is read again on every resume so a change made in the phone binding
        // screen shows on return.
        mPhoneNumTV.setText(PreferenceUtil.getUserPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.phone_num_view:
                BindPhoneActivity.startActivity(this);
                break;
            case R.id.cache_clean_view:
                // Cache files are deleted on the main thread, while Glide's disk cache is cleared
                // on a worker thread because Glide refuses clearDiskCache on the main thread. The
                // label is set to 0KB directly instead of being measured again, so it does not
                // wait for the worker.
                FileUtils.deleteFiles(getCacheDir());
                ThreadUtils.runOnSubThread(new Runnable() {
                    @Override
                    public void run() {
                        GlideApp.get(SettingsActivity.this).clearDiskCache();
                    }
                });
                mCacheSizeTV.setText("0KB");
                break;
            case R.id.log_out_tv:
                // Nothing is sent until the user confirms in this dialog.
                AlertDialog alertDialog = AlertDialog.getInstance(null, getString(R.string.logout_warn), null, null);
                alertDialog.setOkClickListener(new AlertDialog.OKClickListener() {
                    @Override
                    public void okClick() {
                        if (mPresenter != null) {
                            try {
                                // The dialog is built on first use and reused on later attempts;
                                // back can cancel it but a touch outside cannot. Errors from
                                // showing it are swallowed so the unbind request is still sent.
                                if (mProgressDialog == null) {
                                    mProgressDialog = new ProgressDialog(SettingsActivity.this);
                                    mProgressDialog.setCancelable(true);
                                    mProgressDialog.setCanceledOnTouchOutside(false);
                                    mProgressDialog.setMessage(getString(R.string.progress_wait));
                                }
                                mProgressDialog.show();
                            } catch (Exception ignore) {
                            }
                            mPresenter.unBindDeviceLogOut();
                        }
                    }
                });
                alertDialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.logout_tv:
                LogoutActivity.startActivity(this);
                break;
            case R.id.about_view:
                AboutActivity.startActivity(this);
                break;
            case R.id.service_tv:
                SubActivity.startActivity(this,
                        "https://files.example:27777/file/down/group1/M01/00/5C/Ch2Vdl4T9W2ABdvSAAB3rwDIn0Q26.html",
                        getString(R.string.service_info));
                break;
            case R.id.yinsi_tv:
                SubActivity.startActivity(this,
                        "https://files.example:27777/file/down/group1/M01/00/5C/Ch2Vdl4T9X6AcFZJAAczLWz4eVQ86.html",
                        getString(R.string.yinsi));
                break;
            case R.id.msg_switch_view:
                SubActivity.startActivity(this, Constants.MSG_SETTING, getString(R.string.msg_switch));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // EventBus and the presenter are released and any open progress dialog is dismissed before
        // super.onDestroy, so no callback reaches this screen and the dialog closes with its
        // activity.
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.detach();
        }
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
        // This is the last step of logout: the access token is cleared before login opens, and
        // this activity itself is not finished here.
        PreferenceUtil.setAccessToken(null);
        LoginActivity.startActivity(this);
    }

    @Override
    public void onFail(String message) {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
        // Both server calls share this failure path; an empty message shows the generic network
        // error.
        if (TextUtils.isEmpty(message)) {
            ToastUtils.show(this, R.string.net_err);
        } else {
            ToastUtils.show(this, message);
        }
    }

    @Override
    public void onUnBindSuccess() {
        if (mPresenter != null) {
            // The unbind step succeeded, so the logout request for the stored user id starts now,
            // and the progress dialog stays up across both calls.
            mPresenter.logout(PreferenceUtil.getUserId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        // Finishes on a FinishEvent unless its isFinishSubActivity flag is set.
        if (event.isFinishSubActivity()) {
            return;
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hasNewVersion(UpdateEvent event) {
    }
}
