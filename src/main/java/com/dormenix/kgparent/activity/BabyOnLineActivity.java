/*
 * Shows a live camera stream for the current student and switches between play, trial, offline,
 * off-hours and purchase or apply states. onCreate asks BabyOnLinePresenter for camera info, and
 * returnCameraInfo and showCameraInfo lay out the page and decide whether the play button is
 * usable. Tapping play requests a camera id; returnCameraId configures BelvilorSdk and calls play.
 * Once onMediaPlaying fires, checkCameraStatus starts a status loop in which each returnStatus
 * reply either reposts a check one minute later through watchHeart or pauses the player. Reasons
 * for a pause are stored in flags before pause is called and read back in onMediaPaused to choose
 * what the play button shows.
 */
package com.dormenix.kgparent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.video.common.utils.NetUtils;
import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ThreadUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.belvilor.app.media.MediaStatus;
import com.belvilor.app.media.VideoPlayController;
import com.belvilor.surveillance.BelvilorSdk;
import com.belvilor.surveillance.media.AcVideoPlayController;
import com.ixvafen.imagepicker.util.Utils;
import com.melriria.hook.MelririaHook;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.adapter.VideoAreaAdapter;
import com.dormenix.kgparent.bean.BabyOnLineApplyInfo;
import com.dormenix.kgparent.bean.BabyViewTime;
import com.dormenix.kgparent.bean.CameraAuthInfo;
import com.dormenix.kgparent.bean.CameraAuthWrapInfo;
import com.dormenix.kgparent.bean.CameraInfo;
import com.dormenix.kgparent.event.PayResultEvent;
import com.dormenix.kgparent.fragment.PriceInfoDialog;
import com.dormenix.kgparent.handler.MyHandler;
import com.dormenix.kgparent.mvp.BabyOnLinePresenter;
import com.dormenix.kgparent.mvp.BabyOnLineView;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;
import com.dormenix.kgparent.utils.StatusBarUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives player events from AcVideoPlayController, presenter replies as BabyOnLineView, and lens
 * taps from VideoAreaAdapter, so most state changes arrive as callbacks rather than direct calls.
 */
public class BabyOnLineActivity extends AppCompatActivity
        implements VideoPlayController.MediaEventNotify, View.OnClickListener, AcVideoPlayController.onMediaPlayErrorListener, BabyOnLineView, VideoAreaAdapter.VideoClick {

    /**
     * Shared SDK instance; its app credentials are set from preferences in onCreate and refreshed
     * in returnCameraId when the server sends different ones.
     */
    private BelvilorSdk mBelvilorSdk = BelvilorSdk.getInstance();
    private AcVideoPlayController mPlayController;

    private BabyOnLinePresenter mPresenter;

    private TextureView mPlayView;
    private ProgressBar mPB;
    private ImageView mPlayIV;
    private ImageView mScreenBtn, mDefaultIV;
    private TextView mStateTV, mExpireDaysTV, mTipTV, mClassNameTV, mOpentTimeTV, mBuyTV, mAreaTV, mNoCameraTV;
    private View mPriceTV, mMaskView;
    private View mLineView;
    private boolean mIsLandscape = false;
    private FrameLayout mPlayViewFL, mLoadingView;

    private ProgressDialog mProgressDialog;

    /**
     * mCameraId is filled only by returnCameraId and is used by play and checkCameraStatus;
     * mCurrentLensId is set by showCameraInfo, sent with getCameraId, and compared in videoClick
     * to ignore taps on the lens already shown.
     */
    private String mCameraId, mCurrentLensId;

    /**
     * When null the buy button is hidden; otherwise it is serialized to JSON and passed to the
     * order page in onClick.
     */
    private CameraInfo.ResData.BabyOnlineBill mBabyOnlineBill;
    // 判断订单是否过期
    private boolean mHasOrder, mCanTryVideo, mPrepared, mOffLine, mOffTime;
    // 试看结束
    private boolean mTryEnd;
    // 试看分钟数
    private int mMinute;

    /**
     * Stream type from the server; play sends 2 in its place when it is 0.
     */
    private int mStreamType;

    private int mScreenWidth;
    /**
     * Portrait player height, restored whenever the page leaves landscape.
     */
    private int mNormalHeight;

    /**
     * Carries the one-minute status loop; every pause, error and end-of-stream path clears it with
     * removeCallbacksAndMessages(null), and onDestroy sets it to null.
     */
    private MyHandler mHandler;

    private RecyclerView mAreaPublicRV;

    private Group mGroupView;

    /**
     * Starts the page with no extras; the student is read from PreferenceUtil instead.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BabyOnLineActivity.class);
        context.startActivity(intent);
    }

    /**
     * Registers for PayResultEvent, binds views, sets up the player on the TextureView and starts
     * loading camera info; EventBus registration here is matched by unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_on_line);

        EventBus.getDefault().register(this);

        StatusBarUtils.setStatusBarTextDark(getWindow());

        mPlayView = findViewById(R.id.player_surface);
        mPB = findViewById(R.id.progress_bar);
        mLoadingView = findViewById(R.id.loading_layout);
        mPlayIV = findViewById(R.id.play_iv);
        mAreaTV = findViewById(R.id.area_tv);
        mLineView = findViewById(R.id.line_view);
        mPlayIV.setOnClickListener(this);
        mStateTV = findViewById(R.id.state_tv);
        mExpireDaysTV = findViewById(R.id.expire_days_tv);
        mClassNameTV = findViewById(R.id.class_tv);
        mTipTV = findViewById(R.id.tip_tv);
        mPriceTV = findViewById(R.id.price_tv);
        mPriceTV.setOnClickListener(this);
        mBuyTV = findViewById(R.id.buy_tv);
        mBuyTV.setOnClickListener(this);
        mDefaultIV = findViewById(R.id.default_iv);
        mMaskView = findViewById(R.id.mask_view);
        mOpentTimeTV = findViewById(R.id.open_time_tv);
        mPlayViewFL = findViewById(R.id.player_surface_fl);
        mScreenBtn = findViewById(R.id.btn_fullscreen);
        mNoCameraTV = findViewById(R.id.no_camera_tv);
        mScreenBtn.setOnClickListener(this);

        mGroupView = findViewById(R.id.group_view);
        mAreaPublicRV = findViewById(R.id.area_rv);
        mAreaPublicRV.setHasFixedSize(true);
        mAreaPublicRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every lens item in the area list gets a fixed 20 px gap on its left.
                outRect.left = 20;
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(this);

        mHandler = new MyHandler();
        mScreenWidth = ScreenUtils.getWidth(this);
        mNormalHeight = com.dormenix.kgparent.utils.ScreenUtils.dp2px(this, 220);

        mPlayController = new AcVideoPlayController();
        mPlayController.setEventNotify(this);
        mPlayController.init(mPlayView);

        mDefaultIV.setImageResource(R.drawable.baby_online);

        // Play stays disabled until checkNetType or returnCameraId enables it, so a tap before
        // camera info arrives does nothing.
        mPlayIV.setEnabled(false);

        // The stored value is "appId,appSecret" as written by returnCameraId, so index 0 is the id
        // and index 1 the secret.
        String idSecret = PreferenceUtil.getBelviLorAppIdSecret();
        if (idSecret != null) {
            String[] arr = idSecret.split(",");
            mBelvilorSdk.updateAppAuth(arr[0], arr[1]);
        }

        mPresenter = new BabyOnLinePresenter();
        mPresenter.attach(this);
        // First request of the flow; the answer comes back in returnCameraInfo.
        mPresenter.getCameraInfo(PreferenceUtil.getCurrentStudentId());

    }

    /**
     * payState is 2 when the user has an order and 1 for a trial, as chosen in onClick; the reply
     * arrives in returnCameraId or showCameraIdError.
     */
    private void getCameraId(int payState) {
        if (mPresenter != null) {
            mPresenter.getCameraID(PreferenceUtil.getCurrentStudentId(), mCurrentLensId, payState);
        }
    }

    /**
     * Shown when the camera id request fails, putting the play button back so the user can retry.
     */
    private void showCameraIdErr() {
        mPB.setVisibility(View.GONE);
        mPlayIV.setVisibility(View.VISIBLE);
        ToastUtils.show(this, R.string.net_err);
    }

    /**
     * Sends the current lens and student details; the reply is handled by returnStatus, which
     * decides whether playback may continue.
     */
    private void checkCameraStatus() {
        if (mPresenter != null) {
            mPresenter.getCameraStatus(mCameraId, PreferenceUtil.getUserId(), PreferenceUtil.getCurrentStudentId(), PreferenceUtil.getCurrentStudentName(), PreferenceUtil.getCurrentSchoolID(), PreferenceUtil.getCurrentStudentRelation());
        }
    }

    /**
     * Posts a single check 60 seconds later; the loop only continues because each allowed
     * returnStatus reply calls this again.
     */
    private void watchHeart() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkCameraStatus();
            }
        }, 60 * 1000);
    }

    /**
     * On Wi-Fi the tip shows the trial note only when canTry is true; on any other network the tip
     * always warns about mobile data. Both paths end by enabling play.
     */
    private void checkNetType(boolean canTry) {

        if (NetUtils.isWifiConnected(this)) {
            mPlayIV.setImageResource(R.drawable.icon_play_browth);
            if (canTry) {
                mTipTV.setVisibility(View.VISIBLE);
                mTipTV.setText(R.string.play_try);
            } else {
                mTipTV.setVisibility(View.GONE);
            }
        } else {
            mPlayIV.setImageResource(R.drawable.btn_gprs_play);
            mTipTV.setVisibility(View.VISIBLE);
            mTipTV.setText(R.string.not_wifi);
        }
        mPlayIV.setEnabled(true);
    }

    private void tryVideo() {
        if (mPresenter != null) {
            mPresenter.tryPlay();
        }
    }

    /**
     * The dialog cannot be cancelled, so its only button, which leaves the page, is the way out;
     * it is skipped when the activity is already finishing.
     */
    private void showErrAlert() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(R.string.net_err)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onBackPressed();
                    }
                });
        alertBuilder.setCancelable(false);
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            // The layout is changed before the orientation request; mIsLandscape itself is flipped
            // only later in onConfigurationChanged. Entering fullscreen sets the player height to
            // the portrait screen width so it fills the short side once rotated.
            case R.id.btn_fullscreen:
                if (mIsLandscape) {
                    mGroupView.setVisibility(View.VISIBLE);
                    mPlayViewFL.getLayoutParams().height = mNormalHeight;
                    mOpentTimeTV.setVisibility(View.VISIBLE);
                    mBuyTV.setVisibility(mBabyOnlineBill == null ? View.GONE : View.VISIBLE);
                } else {
                    mGroupView.setVisibility(View.GONE);
                    mPlayViewFL.getLayoutParams().height = mScreenWidth;
                    mOpentTimeTV.setVisibility(View.GONE);
                    mBuyTV.setVisibility(View.GONE);
                }
                switchLandscape(!mIsLandscape);
                break;
            // Ignored until returnCameraInfo has set mPrepared; with a bill the URL gets
            // "?params=" followed by the bill as JSON, and without one it gets no suffix.
            case R.id.buy_tv:
                if (mPrepared) {
                    String param = "";
                    if (mBabyOnlineBill != null) {
                        param = JSON.toJSONString(mBabyOnlineBill);
                        param = "?params=" + param;
                    }
                    SubActivity.startActivity(this, Constants.ORDER_SUBMISSION + param, "提交订单");
                    MelririaHook.setData("XY_10000_007_03");
                }
                break;
            // With neither an order nor a trial allowed, the trial-ended state is shown at once
            // without asking for a camera id.
            case R.id.play_iv:
                mDefaultIV.setVisibility(View.GONE);
                mPlayIV.setVisibility(View.GONE);
                mClassNameTV.setVisibility(View.GONE);
                mTipTV.setVisibility(View.GONE);
                mMaskView.setVisibility(View.GONE);
                if (!mHasOrder && !mCanTryVideo) {
                    mPB.setVisibility(View.GONE);
                    showTryEnd();
                } else {
                    getCameraId(mHasOrder ? 2 : 1);
                }
                MelririaHook.setData("XY_10000_007_01");
                break;
            case R.id.price_tv:
                if (mPrepared) {
                    PriceInfoDialog priceInfoDialog = new PriceInfoDialog();
                    priceInfoDialog.show(getSupportFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps mIsLandscape and the fullscreen icon in step with the actual orientation; other
        // orientation values leave both unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
            mScreenBtn.setImageResource(R.drawable.btn_fullscreen_exit);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsLandscape = false;
            mScreenBtn.setImageResource(R.drawable.btn_fullscreen_enter);
        }
    }

    /**
     * Requests a fixed orientation, which in turn drives onConfigurationChanged.
     */
    private void switchLandscape(boolean toLandscape) {
        if (toLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void play() {
        // For example a stream type of 0 opens with 2, while 3 opens with 3.
        mPlayController.openLive(mCameraId, mStreamType == 0 ? 2 : mStreamType, 1);
    }

    @Override
    public void onMediaPositionChanged() {
    }

    /**
     * The first status check runs as soon as frames play, which starts the one-minute loop; during
     * a trial the presenter is also told that the trial has started.
     */
    @Override
    public void onMediaPlaying() {
        mPB.setVisibility(View.GONE);
        checkCameraStatus();
        if (mCanTryVideo) {
            tryVideo();
        }
    }

    /**
     * Stops the status loop, then picks a message by flag in the order trial end, offline,
     * off-hours; each flag is cleared when used so a later plain pause shows the normal play
     * button.
     */
    @Override
    public void onMediaPaused() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mTryEnd) {
            mTryEnd = false;
            showTryEnd();
        } else if (mOffLine) {
            mOffLine = false;
            showOffLine();
        } else if (mOffTime) {
            mOffTime = false;
            showOffTime();
        } else {
            mPlayIV.setVisibility(View.VISIBLE);
            mPB.setVisibility(View.GONE);
            checkNetType(false);
        }
    }

    /**
     * Leaves the play button visible but disabled, so the user cannot restart until the page
     * reloads or another lens is chosen; the offline and off-hours screens below follow the same
     * pattern.
     */
    private void showTryEnd() {
        mPlayIV.setVisibility(View.VISIBLE);
        mPlayIV.setImageResource(R.drawable.icon_camera_no_pay);
        mPlayIV.setEnabled(false);
        mTipTV.setVisibility(View.VISIBLE);
        mTipTV.setText(R.string.try_end);
    }

    private void showOffLine() {
        mPlayIV.setVisibility(View.VISIBLE);
        mPlayIV.setImageResource(R.drawable.icon_camera_offline);
        mPlayIV.setEnabled(false);
        mTipTV.setVisibility(View.VISIBLE);
        mTipTV.setText(R.string.device_offline);
    }

    private void showOffTime() {
        mPlayIV.setVisibility(View.VISIBLE);
        mPlayIV.setImageResource(R.drawable.icon_camera_off_time);
        mPlayIV.setEnabled(false);
        mTipTV.setVisibility(View.VISIBLE);
        mTipTV.setText(R.string.device_off_time);
    }

    /**
     * The tip names the relation returned by the server, formatted through Utils.getRelation.
     */
    private void showBusiness(String relation) {
        mPlayIV.setVisibility(View.VISIBLE);
        mPlayIV.setImageResource(R.drawable.icon_camera_business);
        mPlayIV.setEnabled(false);
        mTipTV.setVisibility(View.VISIBLE);
        mTipTV.setText(getString(R.string.device_business, Utils.getRelation(relation)));
    }

    @Override
    public void onMediaStopped() {
    }

    /**
     * The fullscreen button is shown only once buffering reaches 100, so it stays hidden while
     * loading.
     */
    @Override
    public void onMediaBuffering(float bufferPercent) {
        if (bufferPercent >= 100) {
            mPB.setVisibility(View.GONE);
            mScreenBtn.setVisibility(View.VISIBLE);
        } else {
            mPB.setVisibility(View.VISIBLE);
            mScreenBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Treats the end of the stream like an interruption: the status loop stops and play is offered
     * again, with the trial tip if a trial is still allowed.
     */
    @Override
    public void onEndReached() {
        mPB.setVisibility(View.GONE);
        mPlayIV.setVisibility(View.VISIBLE);
        checkNetType(mCanTryVideo);
        ToastUtils.show(this, "摄像头流中断");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Same recovery as onEndReached but with a playback error message.
     */
    @Override
    public void onMediaPlayError(int errorCode) {
        mPB.setVisibility(View.GONE);
        mPlayIV.setVisibility(View.VISIBLE);
        checkNetType(mCanTryVideo);
        ToastUtils.show(this, "视频流播放异常，请联系管理员！");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Same recovery again, showing the error text supplied by the player.
     */
    @Override
    public void onErrorInfo(int errCode, String info) {
        mPB.setVisibility(View.GONE);
        mPlayIV.setVisibility(View.VISIBLE);
        checkNetType(mCanTryVideo);
        ToastUtils.show(this, info);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * In landscape this only restores the portrait layout and rotates back; in portrait the player
     * is torn down on a background thread with any exception ignored, then the page closes.
     */
    @Override
    public void onBackPressed() {
        if (mIsLandscape) {
            mGroupView.setVisibility(View.VISIBLE);
            mPlayViewFL.getLayoutParams().height = mNormalHeight;
            mOpentTimeTV.setVisibility(View.VISIBLE);
            mBuyTV.setVisibility(mBabyOnlineBill == null ? View.GONE : View.VISIBLE);
            switchLandscape(!mIsLandscape);
        } else {
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mPlayController.pause();
                        mPlayController.stop();
                        mPlayController.unInit();
                    } catch (Exception e) {
                    }
                }
            });
            super.onBackPressed();
            MelririaHook.setData("XY_10000_007_02");
        }
    }

    /**
     * Pauses only when the player is prepared or playing.
     */
    @Override
    protected void onStop() {
        if (mPlayController.isInStatus(MediaStatus.PREPARED, MediaStatus.PLAYING)) {
            mPlayController.pause();
        }
        super.onStop();
    }

    /**
     * Detaches the presenter and clears the handler first so no late reply or status check touches
     * the closing page, then drops player events and releases the player off the main thread.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mPlayController.setEventNotify(null);
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
        }
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPlayController.pause();
                    mPlayController.stop();
                    mPlayController.unInit();
                } catch (Exception e) {
                }
            }
        });
        super.onDestroy();
    }

    /**
     * After a successful payment the expiry text is cleared and camera info is reloaded 4 seconds
     * later on a fresh handler, unless the page is finishing by then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayOK(PayResultEvent event) {
        if (event.isPaySuccess()) {
            // 支付成功 重新加载
            mExpireDaysTV.setText(null);
            new MyHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (mPresenter != null) {
                        mPresenter.getCameraInfo(PreferenceUtil.getCurrentStudentId());
                    }
                }
            }, 4000);
        }
    }

    /**
     * Any exception while reading the response, including a null part of it, ends in the error
     * alert that closes the page.
     */
    @Override
    public void returnCameraInfo(CameraInfo sb) {
        try {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            mPrepared = true;
            mHasOrder = sb.getResData().isHasOrder();
            mStreamType = sb.getResData().getStreamType();
            mBabyOnlineBill = sb.getResData().getBabyOnlineBill();
            mBuyTV.setVisibility(mBabyOnlineBill == null ? View.GONE : View.VISIBLE);
            // The no-camera path runs unless a class camera exists or a public camera exists with
            // an order; for example public camera true and order false still lands here.
            if (!sb.getResData().isHasClassCamera() && !(sb.getResData().isHasPublicCamera() && mHasOrder)) {
                mPrepared = false;

                mPriceTV.setVisibility(View.GONE);
                mNoCameraTV.setVisibility(View.VISIBLE);

                mStateTV.setVisibility(View.GONE);
                mClassNameTV.setVisibility(View.GONE);
                mNoCameraTV.setText(sb.getResData().getBabyOnlineApplyLimit());
                mTipTV.setVisibility(View.GONE);
                // A progress dialog covers the apply-status query; it is dismissed in
                // returnApplyInfo.
                if (mPresenter != null) {
                    try {
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(this);
                            mProgressDialog.setCancelable(true);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.setMessage(getString(R.string.progress_wait));
                        }
                        mProgressDialog.show();
                    } catch (Exception e1) {
                    }
                    mPresenter.queryBabyOnLineApply(PreferenceUtil.getUserId(), PreferenceUtil.getCurrentStudentId());
                }
                mClassNameTV.setText(PreferenceUtil.getCurrentClassName());
                mLineView.setVisibility(View.GONE);
                mAreaTV.setVisibility(View.GONE);
            } else {
                if (mHasOrder) {
                    // Only users with an order see the expiry date and day count; others see the
                    // current state and get mCanTryVideo from the server.
                    mStateTV.setText(getString(R.string.order_expiredate, sb.getResData().getOrderExpireDate()));
                    if (!TextUtils.isEmpty(sb.getResData().getOrderExpireDays())) {
                        String expireDays = getString(R.string.order_expire_days, sb.getResData().getOrderExpireDays());
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(expireDays);
                        // The colour span runs from index 6 to the character before the last one
                        // of the formatted text.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BabyOnLineActivity.this, R.color._FFC742)), 6, expireDays.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mExpireDaysTV.setText(spannableStringBuilder);
                    }
                } else {
                    mStateTV.setText(getString(R.string.current_state));
                    mCanTryVideo = sb.getResData().isCanTryVideo();
                }
                // With a single camera the area selector and its divider are hidden; otherwise
                // each camera becomes a tappable item.
                List<CameraAuthInfo> data = sb.getResData().getCameras();
                if (data.size() == 1) {
                    mLineView.setVisibility(View.GONE);
                    mAreaTV.setVisibility(View.GONE);
                    mAreaPublicRV.setVisibility(View.GONE);
                } else {
                    mAreaPublicRV.setAdapter(new VideoAreaAdapter(this, data, this));
                }
                // The first camera is shown by default; an empty list makes get(0) throw, which
                // the catch turns into the error alert.
                showCameraInfo(data.get(0));
            }
        } catch (Exception e) {
            showErrAlert();
        }
    }

    /**
     * Records the lens, then picks the button state in priority order: no access, camera offline,
     * outside opening hours, relation mismatch on an order, then playable with an order or as a
     * trial.
     */
    private void showCameraInfo(CameraAuthInfo info) {
        mCurrentLensId = info.getLensId();
        if (!mHasOrder && !mCanTryVideo) {
            showTryEnd();
        } else if (info.getCameraStatus() != 1) {//摄像头状态
            showOffLine();
        } else if (info.getInCameraOpenTime() == 0) {//不在摄像头开放时间
            showOffTime();
        } else if (mHasOrder && !TextUtils.isEmpty(info.getUseRelationType())) {//关联关系与订单关联关系不匹配
            showBusiness(info.getUseRelationType());
        } else if (mHasOrder) {
            checkNetType(false);
        } else if (mCanTryVideo) {
            checkNetType(true);
        }

        // For times 08:00-11:00 and 14:00-17:00 the text becomes the label followed by
        // "08:00-11:00,14:00-17:00", with the trailing comma removed; an empty list leaves only
        // the label.
        List<CameraAuthInfo.OpenTime> times = info.getOpenTimeList();
        StringBuilder stringBuilder = new StringBuilder("摄像头开放时间为：");
        for (CameraAuthInfo.OpenTime ot : times) {
            stringBuilder.append(ot.getBeginTime()).append("-").append(ot.getEndTime()).append(",");
        }
        String str = stringBuilder.toString();
        if (!times.isEmpty()) str = str.substring(0, str.length() - 1);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        // The label before the times is 9 characters long, so the blue span starts right after it
        // and is empty when there are no times.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BabyOnLineActivity.this, R.color._006CF1)), 9, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mOpentTimeTV.setVisibility(View.VISIBLE);
        mOpentTimeTV.setText(spannableStringBuilder);

        if (TextUtils.isEmpty(info.getPositionName())) {
            mClassNameTV.setVisibility(View.GONE);
        } else {
            mClassNameTV.setVisibility(View.VISIBLE);
            mClassNameTV.setText(info.getPositionName());
        }
    }

    /**
     * Checks the same offline, off-hours and relation conditions as showCameraInfo, since the
     * camera may have changed since the page loaded; only when all pass does it configure the SDK
     * and start playback.
     */
    @Override
    public void returnCameraId(CameraAuthWrapInfo resultBean) {
        if (resultBean.getResData().getCameraStatus() != 1) {
            mPB.setVisibility(View.GONE);
            showOffLine();
        } else if (resultBean.getResData().getInCameraOpenTime() == 0) {//不在摄像头开放时间
            mPB.setVisibility(View.GONE);
            showOffTime();
        } else if (mHasOrder && !TextUtils.isEmpty(resultBean.getResData().getUseRelationType())) {//关联关系与订单关联关系不匹配
            mPB.setVisibility(View.GONE);
            showBusiness(resultBean.getResData().getUseRelationType());
        } else {
            mPlayIV.setEnabled(true);

            // The SDK is re-initialised only when the server's base URL differs from the stored
            // one, and the new URL is saved for the next comparison.
            if (!TextUtils.equals(PreferenceUtil.getBelviLorBaseUrl(), resultBean.getResData().getBaseUrl())) {
                BelvilorSdk.getInstance().init(getApplicationContext(), resultBean.getResData().getBaseUrl());
                PreferenceUtil.setBelviLorBaseUrl(resultBean.getResData().getBaseUrl());
            }

            // Credentials are saved as "appId,appSecret" so onCreate can split them; they are
            // updated only when missing or different from the server's.
            String idSecret = PreferenceUtil.getBelviLorAppIdSecret();
            if (idSecret == null) {
                mBelvilorSdk.updateAppAuth(resultBean.getResData().getAppId(), resultBean.getResData().getAppSecret());
                PreferenceUtil.setBelviLorAppIdSecret(resultBean.getResData().getAppId() + "," + resultBean.getResData().getAppSecret());
            } else {
                String[] arr = idSecret.split(",");
                if (!TextUtils.equals(arr[0], resultBean.getResData().getAppId()) ||
                        !TextUtils.equals(arr[1], resultBean.getResData().getAppSecret())) {
                    mBelvilorSdk.updateAppAuth(resultBean.getResData().getAppId(), resultBean.getResData().getAppSecret());
                    PreferenceUtil.setBelviLorAppIdSecret(resultBean.getResData().getAppId() + "," + resultBean.getResData().getAppSecret());
                }
            }
            // mCameraId must be set before play, which reads it.
            mCameraId = resultBean.getResData().getLensId();
            play();
        }
    }

    /**
     * Decides after each status check whether playback continues; every stop path sets its reason
     * flag before pause so onMediaPaused can read it.
     */
    @Override
    public void returnStatus(BabyViewTime resultBean) {
        if (resultBean.getResData() != null) {
            if (resultBean.getResData().getEnablePlay() == 1) {
                if (mCanTryVideo) {
                    // mMinute counts allowed replies during a trial: the first comes when playback
                    // starts and one follows each minute, so the sixth arrives about five minutes
                    // in and ends the trial. The counter is never reset in this class.
                    mMinute++;
                    if (mMinute == 6) {
                        mTryEnd = true;
                        mPlayController.pause();
                    } else {
                        watchHeart();
                    }
                } else {
                    watchHeart();
                }
            } else {
                if (resultBean.getResData().getCameraStatus() != 1) {
                    mOffLine = true;
                } else if (resultBean.getResData().getInCameraOpenTime() == 0) {//不在摄像头开放时间
                    mOffTime = true;
                } else {
                    ToastUtils.show(this, R.string.net_err);
                }
                mPlayController.pause();
            }
        } else {
            mPlayController.pause();
            ToastUtils.show(this, R.string.net_err);
        }
    }

    /**
     * Sends the user to log in; this page stays open underneath.
     */
    @Override
    public void onTokenInvalid() {
        ToastUtils.show(this, R.string.login_again);
        LoginActivity.startActivity(this);
    }

    /**
     * A failed trial report stops playback.
     */
    @Override
    public void onTickFail() {
        mPlayController.pause();
        ToastUtils.show(this, R.string.net_err);
    }

    /**
     * Posted to the UI thread, so it works whichever thread the presenter calls from; an empty
     * message falls back to the generic network error.
     */
    @Override
    public void onFail(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show(BabyOnLineActivity.this, R.string.net_err);
                } else {
                    ToastUtils.show(BabyOnLineActivity.this, msg);
                }
            }
        });
    }

    /**
     * Marks the apply button as done once the application succeeds.
     */
    @Override
    public void onApplyedOk() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        setBuyTV();
    }

    @Override
    public void showErrorAlert() {
        showErrAlert();
    }

    @Override
    public void showCameraIdError() {
        showCameraIdErr();
    }

    /**
     * Shows the button in the no-camera layout, positioned by a bottom margin equal to screen
     * height minus dp2px(this, 380); a 2000 px screen with 1140 px from dp2px gives 860.
     */
    @Override
    public void returnApplyInfo(BabyOnLineApplyInfo info) {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        mBuyTV.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mBuyTV.getLayoutParams();
        params.bottomMargin = com.dormenix.kgparent.utils.ScreenUtils.getScreenHeight(this) - com.dormenix.kgparent.utils.ScreenUtils.dp2px(this, 380);
        mBuyTV.setLayoutParams(params);

        // An existing application disables the button; otherwise the button is relabelled for
        // applying.
        if (info.isResData()) {
            setBuyTV();
        } else {
            mBuyTV.setText(R.string.baby_online_apply);
            // This listener replaces the activity's, so from then on the buy_tv case in onClick no
            // longer runs for this button.
            mBuyTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPresenter != null) {
                        try {
                            if (mProgressDialog == null) {
                                mProgressDialog = new ProgressDialog(BabyOnLineActivity.this);
                                mProgressDialog.setCancelable(true);
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                mProgressDialog.setMessage(getString(R.string.progress_wait));
                            }
                            mProgressDialog.show();
                        } catch (Exception e) {
                        }
                        mPresenter.babyOnLineApply(PreferenceUtil.getCurrentStudentId(), PreferenceUtil.getUserId());
                    }
                }
            });
        }
    }

    /**
     * Disabled so the same application cannot be sent twice.
     */
    private void setBuyTV() {
        mBuyTV.setEnabled(false);
        mBuyTV.setText(R.string.applyed);
    }

    /**
     * A tap on the lens already shown is ignored; a different lens pauses the current stream and
     * only updates the page, so the new lens plays when the user taps play.
     */
    @Override
    public void videoClick(CameraAuthInfo info) {
        if (TextUtils.equals(mCurrentLensId, info.getLensId())) {
            return;
        }
        mPlayController.pause();
        showCameraInfo(info);
    }
}
