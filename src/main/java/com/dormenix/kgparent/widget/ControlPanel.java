/*
 * Binds a bottom play bar's views to the shared AudioPlayer. Taps on play and next are forwarded
 * to the player. As a player event listener, the class redraws the title, cover, progress and
 * play/pause icon as events arrive. The constructor fills the bar from the current track at once,
 * and every later change comes through the listener methods. The bar's max is the track length, so
 * onPublish values and buffering are both measured against it.
 */
package com.dormenix.kgparent.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.audio.AudioPlayer;
import com.dormenix.kgparent.audio.Music;
import com.dormenix.kgparent.audio.OnPlayerEventListener;
import com.dormenix.kgparent.utils.ImageLoadUtil;

/**
 * 音频列表底部的播放条（layout/include_play_bar）：封面、标题、播放/暂停、下一首和进度
 */
public class ControlPanel implements View.OnClickListener, OnPlayerEventListener {

    private final ImageView ivCover;
    private final TextView tvTitle;
    private final ImageView ivPlay;
    private final ImageView ivNext;
    private final ProgressBar mProgressBar;

    public ControlPanel(View playBar) {
        ivCover = playBar.findViewById(R.id.play_bar_cover_iv);
        tvTitle = playBar.findViewById(R.id.play_bar_title_tv);
        ivPlay = playBar.findViewById(R.id.play_bar_play_iv);
        ivNext = playBar.findViewById(R.id.play_bar_next_iv);
        mProgressBar = playBar.findViewById(R.id.play_bar_pb);
        ivPlay.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        // Initial render; with no current track onChange returns early and the bar keeps its
        // layout defaults.
        onChange(AudioPlayer.get().getPlayMusic());
    }

    @Override
    public void onClick(View v) {
        if (v == ivPlay) {
            AudioPlayer.get().playPause();
        } else if (v == ivNext) {
            AudioPlayer.get().next();
        }
    }

    @Override
    public void onChange(Music music) {
        if (music == null) {
            return;
        }
        tvTitle.setText(music.getName());
        // With no cover URL the old cover is not cleared and stays on screen.
        if (music.getCoverUrl() != null) {
            ImageLoadUtil.displayRound(ivCover.getContext(), ivCover, music.getCoverUrl(), R.drawable.utils_img_placeholder);
        }
        // Track length is cast to int and becomes the scale that onPublish positions and buffering
        // are drawn against.
        mProgressBar.setMax((int) music.getAudioMetadata().getTrackLength());
        mProgressBar.setProgress((int) AudioPlayer.get().getAudioPosition());
        // The buffer indicator restarts at zero for the new track until onBufferingUpdate reports.
        mProgressBar.setSecondaryProgress(0);
        // A preparing track counts as playing, so the pause icon shows while it is still loading.
        showPlaying(AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing());
    }

    @Override
    public void onPlayerStart() {
        showPlaying(true);
    }

    @Override
    public void onPlayerPause() {
        showPlaying(false);
    }

    @Override
    public void onPublish(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Percent is scaled to the bar's max; the long cast avoids int overflow, so max 30000000
        // at 50% gives 15000000.
        mProgressBar.setSecondaryProgress((int) ((long) mProgressBar.getMax() * percent / 100));
    }

    private void showPlaying(boolean playing) {
        // The selected state and the icon are always set together from the same flag.
        ivPlay.setSelected(playing);
        ivPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
