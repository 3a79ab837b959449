/*
 * Shows one video full screen in a frameless dialog, playing either a local file path or a remote
 * video, with a cover image shown until the first frame renders. With no local path, a MediaStore
 * cursor loader looks for a saved copy by display name, and onLoadFinished then plays that file,
 * plays a file FileUtils finds, streams the given URL while caching it, or asks the presenter for
 * a play URL, which arrives in onGetPlayInfo. Two runnables share the controls: mShowProgress
 * refreshes the seek bar and time text during playback, and mSeekHide hides the control group
 * three seconds after the last tap or resume. Cleanup is split: onDismiss releases the player, and
 * onDestroy detaches the presenter, stops network watching and clears pending callbacks.
 */
package com.dormenix.kgparent.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.aliyun.video.common.utils.NetUtils;
import com.aliyun.video.common.utils.NetWatchdogUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.LoginActivity;
import com.dormenix.kgparent.bean.VideoUrlInfo;
import com.dormenix.kgparent.handler.MyHandler;
import com.dormenix.kgparent.mvp.VideoBrowserPresenter;
import com.dormenix.kgparent.mvp.VideoBrowserView;
import com.dormenix.kgparent.utils.FileUtils;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import java.util.Formatter;
import java.util.Locale;

public class VideoBrowserFragment extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, VideoBrowserView {

    /**
     * Argument keys written by the two factory methods and read back in onViewCreated; VIDEO_PATH
     * is set only by the local factory, while VID, VIDEO_URL and NEED_COLLECTION are set only by
     * the remote one.
     */
    private static final String VIDEO_PATH = "video_path";
    private static final String THUMB_PATH = "thumb_path";
    private static final String VIDEO_URL = "video_url";
    private static final String VID = "vid";
    private static final String NEED_COLLECTION = "need_collection";
    /**
     * Columns requested from MediaStore; onLoadFinished reads the DATA column as the file path of
     * the first match.
     */
    private static final String[] PROJECTION = new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA};

    private VideoView mVideoView;
    private Bundle bundle;
    private ProgressBar mProgressBar;
    private ImageView mCoverIV;
    /**
     * Remote URL from the arguments; when empty, playback and saving have to go through the
     * presenter using mVid.
     */
    private String mVideoUrl;
    private String mThumbPath;
    private VideoBrowserPresenter mPresenter;
    private BottomSheetDialog mBottomSheetDialog;
    private View mCollectView;
    private View mSaveView;
    private View mCancelView;
    private String mVid;
    private boolean mNeedCollection;
    /**
     * Key derived from mVideoUrl; it is the search term and save name whenever mVid is empty, and
     * null when there is no URL.
     */
    private String mSaveKey;
    /**
     * mFormatter writes into mFormatBuilder, and stringForTime clears the builder before each use,
     * so one pair serves every time string.
     */
    private Formatter mFormatter;
    private StringBuilder mFormatBuilder;
    private SeekBar mSeekBar;
    private ImageView mPauseIV;
    private TextView mTimeTV;
    /**
     * Replaced with the real duration in onPrepared; until then the time text shows this
     * placeholder after the slash.
     */
    private String mTotalTime = "00:00";
    private NetWatchdogUtils mNetWatchdogUtils;
    /**
     * Only mSeekHide is posted here; mShowProgress is posted on mSeekBar, so each runnable has to
     * be removed from its own queue.
     */
    private MyHandler mHandler;
    private Group mGroup1;

    /**
     * Local variant: onViewCreated plays videoPath straight away, skips the loader and installs no
     * long-press menu.
     */
    public static VideoBrowserFragment getInstance(String videoPath, String thumbPath) {
        VideoBrowserFragment videoBrowserFragment = new VideoBrowserFragment();
        Bundle arguments = new Bundle();
        arguments.putString(VIDEO_PATH, videoPath);
        arguments.putString(THUMB_PATH, thumbPath);
        videoBrowserFragment.setArguments(arguments);
        return videoBrowserFragment;
    }

    /**
     * Remote variant: with no VIDEO_PATH the loader runs, and isNeedCollection decides whether the
     * long-press sheet offers a collect action.
     */
    public static VideoBrowserFragment getInstance(String vid, String videoUrl, String thumbPath, boolean isNeedCollection) {
        VideoBrowserFragment videoBrowserFragment = new VideoBrowserFragment();
        Bundle arguments = new Bundle();
        arguments.putString(VID, vid);
        arguments.putString(VIDEO_URL, videoUrl);
        arguments.putString(THUMB_PATH, thumbPath);
        arguments.putBoolean(NEED_COLLECTION, isNeedCollection);
        videoBrowserFragment.setArguments(arguments);
        return videoBrowserFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_browser, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bundle = getArguments();
        mVideoView = view.findViewById(R.id.aliyun_play_view);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mCoverIV = view.findViewById(R.id.iv_cover);
        mPauseIV = view.findViewById(R.id.pause_iv);
        mTimeTV = view.findViewById(R.id.time_tv);
        mSeekBar = view.findViewById(R.id.bottom_seek_progress);
        mGroup1 = view.findViewById(R.id.group_view_1);
        // The seek bar works in thousandths of the duration; setProgress and onProgressChanged
        // both scale by this same 1000.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mPauseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing cancels the auto-hide so the controls stay up. Resuming removes any
                // queued refresh before posting, which keeps a single progress loop running, and
                // restarts the 3 second hide timer.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mPauseIV.setImageResource(R.drawable.ic_video_play);
                    mHandler.removeCallbacks(mSeekHide);
                } else {
                    mPauseIV.setImageResource(R.drawable.ic_video_pause);
                    mVideoView.start();
                    mSeekBar.removeCallbacks(mShowProgress);
                    mSeekBar.post(mShowProgress);
                    mHandler.removeCallbacks(mSeekHide);
                    mHandler.postDelayed(mSeekHide, 3000);
                }
            }
        });

        // Set to true only when a local path was passed; it decides below whether the long-press
        // save menu is installed.
        boolean isLocal = false;

        if (bundle != null) {
            String videoPath = bundle.getString(VIDEO_PATH);
            mVid = bundle.getString(VID);
            mVideoUrl = bundle.getString(VIDEO_URL);
            if (TextUtils.isEmpty(mVideoUrl)) {
                mSaveKey = null;
            } else {
                // Derives the cache/save key from the URL's file name without extension. For
                // example, ".../clip01.mp4" becomes "aly_clip01"; a name without a dot is kept
                // whole.
                String fileName = mVideoUrl.substring(mVideoUrl.lastIndexOf("/") + 1);
                mSaveKey = "aly_" + (fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
            }
            mThumbPath = bundle.getString(THUMB_PATH);

            // HTTP thumbnails get a webp-format query whose parameter name depends on the host;
            // any other value is passed to the image loader as is.
            if (mThumbPath != null) {
                if (mThumbPath.startsWith("http")) {
                    if (mThumbPath.contains("myhuaweicloud.com")) {
                        ImageLoadUtil.display(this, mCoverIV, mThumbPath + "?x-image-process=image/format,webp");
                    } else {
                        ImageLoadUtil.display(this, mCoverIV, mThumbPath + "?x-oss-process=image/format,webp");
                    }
                } else {
                    ImageLoadUtil.display(this, mCoverIV, mThumbPath);
                }
            }

            mNeedCollection = bundle.getBoolean(NEED_COLLECTION);

            // Without a local path the loader decides the source; see onLoadFinished for the order
            // of fallbacks.
            if (TextUtils.isEmpty(videoPath)) {
                initLoader();
            } else {
                isLocal = true;
                mVideoView.setVideoPath(videoPath);
                mVideoView.start();
            }
        }

        view.findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoStop();
            }
        });

        if (!isLocal) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDownLoadBtn();
                    return true;
                }
            });
        }

        //准备播放视频
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Skips setup when the host activity is gone or finishing; the total duration is
                // formatted once here for every later time label.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mTotalTime = stringForTime(mp.getDuration());
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {

                            //3 当前视频正在播放时
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                mCoverIV.setVisibility(View.GONE);

                                mProgressBar.setVisibility(View.GONE);
                                mSeekBar.removeCallbacks(mShowProgress);
                                mSeekBar.post(mShowProgress);
                                return true;
                            }
                            return false;
                        }
                    });

                    //循环播放
                    mp.setLooping(true);
                }
            }
        });

        // Attached before any getPlayInfo or addCollection call can reach it; onDestroy detaches
        // it and sets it to null, and both helpers check for null.
        mPresenter = new VideoBrowserPresenter();
        mPresenter.attach(this);
        // Warns once on opening when not on Wi-Fi, and again on each switch from Wi-Fi to mobile;
        // the other network callbacks do nothing.
        if (!NetUtils.isWifiConnected(getContext())) {
            ToastUtils.show(getContext(), R.string.mobile_warn);
        }
        mNetWatchdogUtils = new NetWatchdogUtils(getContext());
        mNetWatchdogUtils.setNetChangeListener(new NetWatchdogUtils.NetChangeListener() {
            @Override
            public void onWifiTo4G() {
                ToastUtils.show(getContext(), R.string.mobile_warn);
            }

            @Override
            public void onReNetConnected(boolean isReconnect) {

            }

            @Override
            public void onNetUnConnected() {

            }

            @Override
            public void on4GToWifi() {

            }
        });
        // Watching continues until onDestroy calls stopWatch.
        mNetWatchdogUtils.startWatch();

        mHandler = new MyHandler();
        // Controls hide 3 seconds after opening; each tap on the background shows them again and
        // restarts the 3 second timer.
        mHandler.postDelayed(mSeekHide, 3 * 1000);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(mSeekHide);
                mGroup1.setVisibility(View.VISIBLE);
                mHandler.postDelayed(mSeekHide, 3 * 1000);
            }
        });
    }

    /**
     * Stops the periodic refresh while the thumb is held, so it can't drag the thumb back, and
     * restarts it on release.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            bar.removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress,
                                      boolean fromuser) {
            // Ignores changes made by setProgress itself; only user drags seek.
            if (!fromuser) {
                return;
            }
            if (mVideoView == null) {
                return;
            }
            // Converts thousandths to milliseconds in long arithmetic. For example, a 200000 ms
            // video at progress 250 seeks to 50000 ms, and a 3000000 ms video would overflow int
            // when multiplied by 1000.
            final long newposition = (long) mVideoView.getDuration()
                    * progress / 1000L;
            mVideoView.seekTo((int) newposition);
            mTimeTV.setText(stringForTime((int) newposition) + "/"+mTotalTime);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            bar.post(mShowProgress);
        }
    };

    /**
     * Refreshes the bar, then reschedules itself for the next whole second of position. At pos
     * 2350 the delay is 650, so the next run lands at 3000. It stops once playback is not running,
     * and the resume click or the first rendered frame posts it again.
     */
    private Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {

            int pos = setProgress();
            if (mVideoView != null && mVideoView.isPlaying()) {

                mSeekBar.postDelayed(mShowProgress, 1000 - (pos % 1000));
            } else if (mSeekBar != null) {

                mSeekBar.removeCallbacks(this);
            }
        }
    };

    private Runnable mSeekHide = new Runnable() {
        @Override
        public void run() {
            mGroup1.setVisibility(View.GONE);
        }
    };

    /**
     * Writes the position as thousandths of the duration. For example, 45000 ms of 180000 ms gives
     * 250. A duration of 0 or less, reported before preparation, leaves the main progress
     * unchanged. The buffer percentage (0–100) is multiplied by 10 to fit the max of 1000. Returns
     * the position in ms, or 0 when the player is already released.
     */
    private int setProgress() {
        if (mVideoView == null) {
            return 0;
        }
        int position = mVideoView.getCurrentPosition();
        int duration = mVideoView.getDuration();
        if (mSeekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
            }
            int percent = mVideoView.getBufferPercentage();
            mSeekBar.setSecondaryProgress(percent * 10);
        }

        mTimeTV.setText(stringForTime(position) + "/"+mTotalTime);
        return position;
    }

    /**
     * Drops partial seconds and adds an hours field only when needed: 65000 ms gives "01:05" and
     * 3725000 ms gives "1:02:05". toString copies the shared builder, so each returned string
     * stays valid after the next call.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Clears both runnables and the seek listener, puts the cover back over the video, and
     * dismisses 100 ms later; the dismissal is what stops playback, in onDismiss.
     */
    private void videoStop() {
        mHandler.removeCallbacks(mSeekHide);
        mSeekBar.removeCallbacks(mShowProgress);
        mSeekBar.setOnSeekBarChangeListener(null);
        mCoverIV.setVisibility(View.VISIBLE);
        mCoverIV.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCoverIV.removeCallbacks(this);
                VideoBrowserFragment.this.dismissAllowingStateLoss();
            }
        }, 100);
    }

    /**
     * The sheet is built on first use and reused. Only the layout for mNeedCollection has a
     * collect view, so only that branch looks one up. Save downloads directly under mSaveKey when
     * a URL is known; otherwise it asks the presenter with isDownLoad true, and onGetPlayInfo does
     * the download.
     */
    private void showDownLoadBtn() {
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(getContext());
            if (mNeedCollection) {
                mBottomSheetDialog.setContentView(R.layout.dialog_action_without_del);
                mCollectView = mBottomSheetDialog.findViewById(R.id.collect_tv);
                mCollectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomSheetDialog.dismiss();
                        addCollection();
                    }
                });
            } else {
                mBottomSheetDialog.setContentView(R.layout.dialog_action_without_del_coll);
            }

            mSaveView = mBottomSheetDialog.findViewById(R.id.save_tv);
            mSaveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    if (TextUtils.isEmpty(mVideoUrl)) {
                        getPlayInfo(true);
                    } else {
                        FileUtils.downLoadVideoFile(mVideoUrl, mSaveKey);
                    }
                }
            });

            mCancelView = mBottomSheetDialog.findViewById(R.id.cancel_tv);
            mCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });
        }

        // Runs on every show: the sheet container is made transparent, and closing the sheet
        // reapplies the immersive flags to this dialog's window through hideNav.
        mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideNav();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Immersive flags are applied each time the dialog becomes visible, not only once at
        // creation.
        hideNav();
    }

    /**
     * Hides the navigation bar, lets the layout extend under it and uses immersive mode; on API 28
     * and later the window also draws into short-edge display cutouts.
     */
    private void hideNav() {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.BottomDialogAnimation);

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                            | View.SYSTEM_UI_FLAG_IMMERSIVE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The viewer does not survive leaving the screen; dismissing here releases the player
        // through onDismiss.
        dismissAllowingStateLoss();
    }

    /**
     * Releases the presenter and network watcher before super, then drops view references so no
     * pending work touches them.
     */
    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        if (mNetWatchdogUtils != null) {
            mNetWatchdogUtils.stopWatch();
            mNetWatchdogUtils = null;
        }
        super.onDestroy();
        // The sheet goes with the viewer; its dismiss listener needs this dialog, which is gone.
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.setOnDismissListener(null);
            mBottomSheetDialog.dismiss();
        }
        mBottomSheetDialog = null;
        if (bundle != null) {
            bundle.clear();
            bundle = null;
        }
        mCoverIV = null;
        mProgressBar = null;
        mCollectView = null;
        mSaveView = null;
        mCancelView = null;
        // Pending callbacks are removed before each reference is set to null, so no queued
        // runnable runs against a cleared field.
        if (mHandler != null) {
            mHandler.removeCallbacks(mSeekHide);
            mHandler = null;
        }
        if (mSeekBar != null) {
            mSeekBar.removeCallbacks(mShowProgress);
            mSeekBar = null;
        }
        mPauseIV = null;
    }

    /**
     * The presenter answers in onGetPlayInfo, or in onFail or onTokenInvalid; the isDownLoad flag
     * comes back through info.isDownLoad().
     */
    private void getPlayInfo(boolean isDownLoad) {
        if (mPresenter != null) {
            mPresenter.getPlayInfo(mVid, isDownLoad);
        }
    }

    private void addCollection() {
        if (mPresenter != null) {
            mPresenter.addCollection(mThumbPath, mVid, mVideoUrl);
        }
    }

    /**
     * Loader id 0 with no arguments; onCreateLoader reads mVid and mSaveKey from fields, which
     * onViewCreated sets before calling this.
     */
    private void initLoader() {
        getLoaderManager().initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Matches any display name that contains the key: mVid if it is set, otherwise mSaveKey.
        // For example, "aly_clip01" matches "aly_clip01.mp4". In LIKE the underscore also matches
        // any single character.
        String where = MediaStore.Video.Media.DISPLAY_NAME + " LIKE ?";
        String[] whereArgs = new String[]{"%" + (TextUtils.isEmpty(mVid) ? mSaveKey : mVid) + "%"};

        return new CursorLoader(getContext(),
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                PROJECTION,
                                where,
                                whereArgs,
                                null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {

        // The MediaStore DATA path is used only below Android Q. On Q and later, or when nothing
        // matched, the same key is looked up through FileUtils instead.
        if (data != null && data.getCount() > 0 && data.moveToFirst() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            localPlay(data.getString(data.getColumnIndex(MediaStore.Video.Media.DATA)));
        } else {
            // Fallback order: a file found locally plays; otherwise a known URL streams and is
            // cached under mSaveKey; otherwise the presenter is asked for a play URL without
            // downloading.
            String localPath = FileUtils.getVideoPath(TextUtils.isEmpty(mVid) ? mSaveKey : mVid);
            if (TextUtils.isEmpty(localPath)) {
                if (TextUtils.isEmpty(mVideoUrl)) {
                    getPlayInfo(false);
                } else {
                    mVideoView.setVideoURI(Uri.parse(mVideoUrl));
                    mVideoView.start();
                    FileUtils.cacheVideo(mVideoUrl, mSaveKey);
                }
            } else {
                localPlay(localPath);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    private void localPlay(String path) {
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    /**
     * Stops playback and removes the player listeners before the dialog closes. mVideoView is set
     * to null here, and the progress runnable and setProgress check for that.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            mVideoView.stopPlayback();
            mVideoView.setOnPreparedListener(null);
            mVideoView.setOnInfoListener(null);
            mVideoView = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCollectSuccess() {
        ToastUtils.show(getContext(), R.string.collect_ok);
    }

    /**
     * An empty message falls back to the generic network error string.
     */
    @Override
    public void onFail(String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
            ToastUtils.show(getContext(), R.string.net_err);
        } else {
            ToastUtils.show(getContext(), errMsg);
        }
    }

    /**
     * Closes the viewer first and then opens the login screen.
     */
    @Override
    public void onTokenInvalid() {
        ToastUtils.show(getContext(), R.string.login_again);
        dismissAllowingStateLoss();
        LoginActivity.startActivity(getContext());
    }

    /**
     * Any exception while walking the response, such as a null field or an empty list, leaves url
     * null and the callback returns quietly. The "?Expires=" query is stripped only when nothing
     * is playing yet. In that case the stripped URL is also what gets saved; otherwise the full
     * URL is saved. Saving uses mVid as the key, downloading or caching according to the flag from
     * getPlayInfo.
     */
    @Override
    public void onGetPlayInfo(VideoUrlInfo info) {
        String url = null;
        try {
            url = info.getResData().getPlayInfoList().get(0).getPlayURL();
        } catch (Exception e) {
        }
        if (url == null) {
            return;
        }

        if (!mVideoView.isPlaying()) {
            if (url.contains("?Expires=")) {
                url = url.substring(0, url.indexOf("?Expires="));
            }
            mVideoView.setVideoURI(Uri.parse(url));
            mVideoView.start();
        }
        if (info.isDownLoad()) {
            FileUtils.downLoadVideoFile(url, mVid);
        } else {
            FileUtils.cacheVideo(url, mVid);
        }
    }
}
