/*
 * Single process-wide audio player that drives one MediaPlayer through a small state machine. play
 * resets the player and prepares it asynchronously (PREPARING), the prepared callback starts it
 * (PLAYING), pausePlayer and startPlayer switch between PLAYING and PAUSE, and stopPlayer or an
 * error resets it to IDLE. A playlist index selects the track, and next and prev wrap around the
 * ends of the list. Every transition is reported to the registered listeners, and while playing a
 * main-looper Runnable publishes the position every 300 ms.
 */
package com.dormenix.kgparent.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dormenix.kgparent.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局音频播放器（MediaPlayer），播放列表、状态和进度都在这里，
 * 页面通过 OnPlayerEventListener 监听
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    /**
     * IDLE after construction, reset or failure; PREPARING from prepareAsync until onPrepared;
     * PLAYING after start; PAUSE after pause.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;

    /**
     * 进度刷新间隔
     */
    private static final long TIME_UPDATE = 300L;

    private final MediaPlayer mediaPlayer;
    private final Handler handler;
    private final List<Music> musicList = new ArrayList<>();
    private final List<OnPlayerEventListener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    /**
     * Index into musicList, or -1 when nothing is selected; next and prev step from it, so from -1
     * next plays index 0.
     */
    private int playPosition = -1;

    private static AudioPlayer instance;

    /**
     * Synchronized so that two concurrent first calls cannot build two MediaPlayers.
     */
    public static synchronized AudioPlayer get() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
        handler = new Handler(Looper.getMainLooper());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts only if the state is still PREPARING, so a prepare that completes after a
                // stop does not start playback.
                if (isPreparing()) {
                    startPlayer();
                }
            }
        });
        // next wraps past the last track to index 0, so the playlist repeats without end.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播完自动下一首
                next();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (OnPlayerEventListener listener : copyListeners()) {
                    listener.onBufferingUpdate(percent);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "play error " + what + "," + extra);
                // Resets the player and goes to IDLE while playPosition stays, so a later
                // playPause retries the same track.
                stopPlayer();
                // 已处理，不再回调 onCompletion
                return true;
            }
        });
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        // Null and duplicate registrations are ignored, so a page that registers twice still gets
        // one callback per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * 替换播放列表（不影响正在播放的这首）
     */
    public void setMusicList(List<Music> list) {
        Music playing = getPlayMusic();
        musicList.clear();
        if (list != null) {
            musicList.addAll(list);
        }
        // indexOf relies on Music.equals by id, so the current track is found again after a
        // refresh. If its id is missing from the new list, the position becomes -1 while audio
        // keeps playing, and the next call to next() starts at index 0.
        playPosition = playing == null ? -1 : musicList.indexOf(playing);
    }

    /**
     * 播放列表中第 position 首，越界时首尾循环
     */
    public void play(int position) {
        if (musicList.isEmpty()) {
            return;
        }
        // Out-of-range values jump to an end rather than wrapping by modulo: with 3 tracks,
        // play(-1) and play(-5) both give 2, and play(3) and play(7) both give 0.
        if (position < 0) {
            position = musicList.size() - 1;
        } else if (position >= musicList.size()) {
            position = 0;
        }
        playPosition = position;
        Music music = musicList.get(position);

        // Stops progress updates for the old track before the reset, so no stale position is
        // published.
        handler.removeCallbacks(publishRunnable);
        try {
            mediaPlayer.reset();
            // 已缓存的音频播本地文件
            String cachePath = FileUtils.getAudioCachePath(music.getMediaUrl());
            // An empty cache path means the file is not cached locally, so the URL is streamed
            // instead.
            mediaPlayer.setDataSource(TextUtils.isEmpty(cachePath) ? music.getMediaUrl() : cachePath);
            mediaPlayer.prepareAsync();
            state = STATE_PREPARING;
        } catch (Exception e) {
            Log.w(TAG, "play failed: " + music.getMediaUrl(), e);
            mediaPlayer.reset();
            state = STATE_IDLE;
        }
        for (OnPlayerEventListener listener : copyListeners()) {
            listener.onChange(music);
        }
    }

    /**
     * 播放/暂停切换：准备中则停止，播放中则暂停，暂停中则继续，空闲则重新播放当前这首
     */
    public void playPause() {
        if (isPreparing()) {
            stopPlayer();
        } else if (isPlaying()) {
            pausePlayer();
        } else if (isPausing()) {
            startPlayer();
        } else {
            // When IDLE with no selection, playback starts from index 0.
            play(playPosition < 0 ? 0 : playPosition);
        }
    }

    public void next() {
        if (musicList.isEmpty()) {
            return;
        }
        play(playPosition + 1);
    }

    public void prev() {
        if (musicList.isEmpty()) {
            return;
        }
        play(playPosition - 1);
    }

    /**
     * 跳到 msec 毫秒处（播放中或暂停时有效）
     */
    public void seekTo(int msec) {
        if (isPlaying() || isPausing()) {
            mediaPlayer.seekTo(msec);
            for (OnPlayerEventListener listener : copyListeners()) {
                listener.onPublish(msec);
            }
        }
    }

    /**
     * 停止（准备中或播放中），之后 playPause 会从头播放当前这首
     */
    public void stopPlayer() {
        if (state == STATE_IDLE) {
            return;
        }
        // Read before pausePlayer, because pausePlayer sends onPlayerPause only from PLAYING; a
        // stop during PREPARING therefore needs the separate notification below.
        boolean wasPreparing = isPreparing();
        pausePlayer();
        mediaPlayer.reset();
        state = STATE_IDLE;
        if (wasPreparing) {
            // 准备中被停止时也通知界面回到暂停状态
            for (OnPlayerEventListener listener : copyListeners()) {
                listener.onPlayerPause();
            }
        }
    }

    private void startPlayer() {
        // Only PREPARING or PAUSE may start; a call while already PLAYING would otherwise post a
        // second progress loop.
        if (!isPreparing() && !isPausing()) {
            return;
        }
        mediaPlayer.start();
        state = STATE_PLAYING;
        handler.post(publishRunnable);
        for (OnPlayerEventListener listener : copyListeners()) {
            listener.onPlayerStart();
        }
    }

    private void pausePlayer() {
        if (!isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        state = STATE_PAUSE;
        handler.removeCallbacks(publishRunnable);
        for (OnPlayerEventListener listener : copyListeners()) {
            listener.onPlayerPause();
        }
    }

    /**
     * Reposts itself every TIME_UPDATE while PLAYING and stops on its own once the state changes;
     * pausePlayer and play also remove it explicitly.
     */
    private final Runnable publishRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                for (OnPlayerEventListener listener : copyListeners()) {
                    listener.onPublish(position);
                }
                handler.postDelayed(this, TIME_UPDATE);
            }
        }
    };

    /**
     * 当前这首，没有返回 null
     */
    public Music getPlayMusic() {
        if (playPosition < 0 || playPosition >= musicList.size()) {
            return null;
        }
        return musicList.get(playPosition);
    }

    /**
     * 当前播放位置（毫秒）
     */
    public long getAudioPosition() {
        // Returns 0 in IDLE and PREPARING without querying the MediaPlayer.
        if (isPlaying() || isPausing()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPausing() {
        return state == STATE_PAUSE;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    /**
     * Dispatch iterates over a copy, so a listener may remove itself inside a callback without
     * causing a ConcurrentModificationException.
     */
    private List<OnPlayerEventListener> copyListeners() {
        return new ArrayList<>(listeners);
    }
}
