/*
 * Moves saved login data into separate preferences, asks SplashPresenter for a splash image and,
 * when a token is stored, for a server check, then opens MainActivity. Two flags make the hand-off
 * wait for both events: mChecked marks the check result and mEnd marks the end of the splash.
 * Whichever of the two arrives second starts MainActivity.
 */
package com.dormenix.kgparent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.mvp.SplashPresenter;
import com.dormenix.kgparent.mvp.SplashView;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.PreferenceUtil;

public class SplashActivity extends AppCompatActivity implements SplashView {

    private ImageView mIV;
    private TextView mTimeTV;
    private SplashPresenter mPresenter;
    private CountDownTimer mTimer;
    private boolean mChecked;
    private boolean mEnd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher brings an existing task forward, this extra instance closes at once
        // instead of showing the splash over the running app.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        mIV = findViewById(R.id.img_rv);
        mTimeTV = findViewById(R.id.time_tv);
        String userInfo = PreferenceUtil.getUserInfo();
        if (userInfo != null) {
            // Saved info is a pipe-separated record. Only a record with exactly nine fields is
            // used, taking user id, token, class id and student id from fields 0, 2, 3 and 5, and
            // it is cleared afterwards.
            String[] split = userInfo.split("\\|");
            if (split.length == 9) {
                PreferenceUtil.setAccessToken(split[2]);
                PreferenceUtil.setUserId(split[0]);
                PreferenceUtil.setCurrentStudentId(split[5]);
                PreferenceUtil.setCurrentClassId(split[3]);
                PreferenceUtil.clearUserInfo();
            }
        }
        mPresenter = new SplashPresenter();
        mPresenter.attach(this);
        mPresenter.queryAppScreen();
        // Without a token there is nothing to check, so the check counts as done and the splash
        // ends as soon as the image step finishes.
        if (TextUtils.isEmpty(PreferenceUtil.getAccessToken())) {
            mChecked = true;
        } else {
            mPresenter.checkXiuSwitch();
        }
        mTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });
    }

    /**
     * Runs when the splash ends by skip tap, timer or missing image; if the check has not returned
     * yet, it only records that the splash is over.
     */
    private void finishThis() {
        if (mChecked) {
            MainActivity.startActivity(SplashActivity.this);
            finish();
        } else {
            mEnd = true;
        }
    }

    @Override
    public void returnCheckResult() {
        mChecked = true;
        if (mEnd) {
            MainActivity.startActivity(SplashActivity.this);
            finish();
        }
    }

    @Override
    public void showImage(String url) {
        // A null url means there is no splash image, so the splash ends at once.
        if (url == null) {
            finishThis();
            return;
        }
        mTimeTV.setVisibility(View.VISIBLE);
        if(url.contains("myhuaweicloud.com"))
            ImageLoadUtil.display(this, mIV, url + "?x-image-process=image/format,webp/quality,q_80", 0.1f);
        else
            ImageLoadUtil.display(this, mIV, url + "?x-oss-process=image/format,webp/quality,q_80", 0.1f);
        // 总时长3秒，步进1秒
        mTimer = new CountDownTimer(3050, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick sees about 3050 ms and shows 3, then 2 and 1. The extra 50 ms
                // keeps integer division from showing 2 first when a tick runs late, and a final
                // tick near 50 ms gives 0, which is not shown.
                long leftTime = millisUntilFinished / 1000;
                if (leftTime > 0) {
                    mTimeTV.setText(getString(R.string.skip, leftTime));
                }
            }

            @Override
            public void onFinish() {
                finishThis();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so onFinish cannot start MainActivity after this screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        if (mIV != null) {
            mIV.setImageDrawable(null);
            mIV = null;
        }
        mTimeTV = null;
    }
}
