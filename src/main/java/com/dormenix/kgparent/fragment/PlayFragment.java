/*
 * Drives the full-screen player: it mirrors the shared AudioPlayer singleton's current track,
 * progress, buffering and play state onto a seek bar, time labels, cover images and a play button,
 * and it sends button taps and seek gestures back to that player. After the views are bound, the
 * loaded track is drawn once, and then the fragment registers as a player event listener, so later
 * track changes, start/pause and progress ticks arrive through the callbacks. A slowly spinning
 * album cover follows the play state. It starts on the first play and is paused and resumed after
 * that. The listener is removed and the views are released in onDestroy.
 */
package com.dormenix.kgparent.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.audio.AudioPlayer;
import com.dormenix.kgparent.audio.Music;
import com.dormenix.kgparent.audio.OnPlayerEventListener;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.DateUtils;
import com.dormenix.kgparent.utils.ImageLoadUtil;

public class PlayFragment extends Fragment implements View.OnClickListener,
                                                      SeekBar.OnSeekBarChangeListener,
                                                      OnPlayerEventListener {
    private View mBackView;
    private View mReportView;
    private ImageView ivPlay;
    private View mNextView;
    private View mPrevView;
    private SeekBar sbProgress;
    private TextView tvTitle;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private ImageView ivAlbum;
    private ImageView bgIV;

    //标记是否正在拖动进度
    private boolean isDraggingProgress;
    /**
     * Progress value at which the current-time label was last refreshed. It is reset to 0 whenever
     * a new track is shown.
     */
    private int mLastProgress;

    /**
     * Endless rotation of the album cover. It is set to null in onDestroy.
     */
    private ObjectAnimator animator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBackView = view.findViewById(R.id.back_iv);
        mBackView.setOnClickListener(this);
        mReportView = view.findViewById(R.id.report_iv);
        mReportView.setOnClickListener(this);
        ivPlay = view.findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(this);
        mNextView = view.findViewById(R.id.iv_next);
        mNextView.setOnClickListener(this);
        mPrevView = view.findViewById(R.id.iv_prev);
        mPrevView.setOnClickListener(this);

        sbProgress = view.findViewById(R.id.sb_progress);
        sbProgress.setOnSeekBarChangeListener(this);
        tvCurrentTime = view.findViewById(R.id.tv_current_time);
        tvTitle = view.findViewById(R.id.title_tv);
        tvTotalTime = view.findViewById(R.id.tv_total_time);
        ivAlbum = view.findViewById(R.id.album_iv);
        bgIV = view.findViewById(R.id.bg_iv);

        // One full turn every 30 seconds at constant speed, repeating forever. It is not started
        // here, only once playback is found to be running.
        animator = ObjectAnimator.ofFloat(ivAlbum, "rotation", 0.0f, 360.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(30 * 1000);

        // Draws the track that is already loaded, so the screen is filled before any player event
        // arrives. A null track leaves the views as inflated.
        onChangeImpl(AudioPlayer.get()
                                .getPlayMusic());
        AudioPlayer.get()
                   .addOnPlayEventListener(this);
    }

    @Override
    public void onChange(Music music) {
        onChangeImpl(music);
    }

    @Override
    public void onPlayerStart() {
        // The play button's selected state stands for playing. The first start begins the rotation
        // at 0 degrees; later calls resume from the angle where it was paused.
        ivPlay.setSelected(true);
        if (animator != null) {
            if (!animator.isStarted() && !animator.isPaused()) {
                animator.start();
            } else {
                animator.resume();
            }
        }
    }

    @Override
    public void onPlayerPause() {
        ivPlay.setSelected(false);
        // Pausing keeps the current angle, so the cover turns on from where it stopped.
        if (animator != null && !animator.isPaused()) {
            animator.pause();
        }
    }

    @Override
    public void onPublish(int progress) {
        // Player ticks are ignored while the user drags the thumb, or the bar would jump away from
        // the finger.
        if (!isDraggingProgress) {
            sbProgress.setProgress(progress);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // A zero report is skipped, which leaves the last buffered mark in place.
        if (percent == 0) {
            return;
        }
        // Converts the percentage to seek-bar units. It multiplies first so that integer division
        // does not round to zero: with a max of 180000 and 40 percent, the mark lands at 72000.
        sbProgress.setSecondaryProgress(sbProgress.getMax() * percent / 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                play();
                break;
            case R.id.iv_next:
                next();
                break;
            case R.id.iv_prev:
                prev();
                break;
            case R.id.back_iv:
                getActivity().onBackPressed();
                break;
            case R.id.report_iv:
                // Opens a report page for the current track. Its address is built from a format
                // string filled with the track id and 0.
                SubActivity.startActivity(getContext(),
                        String.format(Constants.MUISC_REPORT, AudioPlayer.get().getPlayMusic().getId(), 0) ,
                        getString(R.string.title_report),
                        false,
                        "submitComplaint",
                        getString(R.string.submit),
                        2,
                        false);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (bar == sbProgress) {
            // 避免频繁更新时间
            if (Math.abs(progress - mLastProgress) >= 1000L) {
                tvCurrentTime.setText(formatTime(progress));
                mLastProgress = progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (bar == sbProgress) {
            // Stops onPublish from overwriting the thumb until the drag ends.
            isDraggingProgress = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (bar == sbProgress) {
            isDraggingProgress = false;
            // Seeks only when the player is playing or paused. Otherwise the bar snaps back to 0.
            if (AudioPlayer.get()
                           .isPlaying() || AudioPlayer.get()
                                                      .isPausing()) {
                int progress = bar.getProgress();
                AudioPlayer.get()
                           .seekTo(progress);
            } else {
                bar.setProgress(0);
            }
        }
    }

    private void onChangeImpl(Music music) {
        // Null means there is no track, and the previous contents stay on screen.
        if (music == null) {
            return;
        }

        tvTitle.setText(music.getName());
        sbProgress.setProgress((int) AudioPlayer.get()
                                                .getAudioPosition());
        sbProgress.setSecondaryProgress(0);
        // Max becomes the track length, so progress, seekTo and the total-time label all share one
        // scale.
        sbProgress.setMax((int) music.getAudioMetadata()
                                     .getTrackLength());
        // Resets the refresh reference so the 1000-unit threshold counts from the start of the new
        // track, in step with the label's reset to its start text.
        mLastProgress = 0;
        tvCurrentTime.setText(R.string.play_time_start);
        tvTotalTime.setText(formatTime(music.getAudioMetadata()
                                            .getTrackLength()));

        // The cover loads only when a URL exists. The host in the URL decides which
        // image-processing query is appended. Both variants ask for a 400×400 circular crop for
        // the album view and a blurred image 1080 high for the background, in webp.
        if (music.getCoverUrl() != null) {
            if (music.getCoverUrl().contains("myhuaweicloud.com")) {
                ImageLoadUtil.displayRoundWithPlace(this, ivAlbum, music.getCoverUrl() + "?x-image-process=image/resize,m_fill,h_400,w_400/circle,r_200/format,webp");
                ImageLoadUtil.displayWithError(this, bgIV, music.getCoverUrl() +"?x-image-process=image/resize,h_1080/blur,r_15,s_15/format,webp");
            } else {
                ImageLoadUtil.displayRoundWithPlace(this, ivAlbum, music.getCoverUrl() + "?x-oss-process=image/resize,m_fill,h_400,w_400/circle,r_200/format,webp");
                ImageLoadUtil.displayWithError(this, bgIV, music.getCoverUrl() +"?x-oss-process=image/resize,h_1080/blur,r_15,s_15/format,webp");
            }
        }

        // A track that is still preparing counts as playing, so the button and the rotation switch
        // on before audio starts.
        if (AudioPlayer.get()
                       .isPlaying() || AudioPlayer.get()
                                                  .isPreparing()) {
            ivPlay.setSelected(true);
            if (!animator.isStarted() && !animator.isPaused()) {
                animator.start();
            } else {
                animator.resume();
            }
        } else {
            ivPlay.setSelected(false);
            if (!animator.isPaused()) {
                animator.pause();
            }
        }

    }

    /**
     * Toggles the player, then reads the resulting state to start, resume or pause the rotation.
     * The button's selected state is left to onPlayerStart and onPlayerPause.
     */
    private void play() {
        AudioPlayer.get()
                   .playPause();
        if (animator != null) {
            if (AudioPlayer.get()
                           .isPlaying() || AudioPlayer.get()
                                                      .isPreparing()) {
                if (!animator.isStarted() && !animator.isPaused()) {
                    animator.start();
                } else {
                    animator.resume();
                }
            } else {
                if (!animator.isPaused()) {
                    animator.pause();
                }
            }
        }
    }

    private void next() {
        AudioPlayer.get()
                   .next();
    }

    private void prev() {
        AudioPlayer.get()
                   .prev();
    }

    private String formatTime(long time) {
        return DateUtils.formatTime("mm:ss", time);
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so that no player callback can reach the views that are nulled below.
        AudioPlayer.get()
                   .removeOnPlayEventListener(this);
        super.onDestroy();
        if (animator != null) {
            // end() and then cancel() stop the endless rotation, and nulling the field drops its
            // hold on the album view.
            animator.end();
            animator.cancel();
            animator = null;
        }

        // Drops the view references so the destroyed fragment does not keep the layout alive.
        mPrevView = null;
        mNextView = null;
        mReportView = null;
        mBackView = null;

        sbProgress = null;
        tvCurrentTime = null;
        tvTitle = null;
        tvTotalTime = null;
        ivAlbum = null;
        ivPlay = null;
        bgIV = null;
    }
}
