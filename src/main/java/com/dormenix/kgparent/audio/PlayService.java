/*
 * Service that keeps the host for AudioPlayer running independently of any page: binding returns a
 * PlayBinder that exposes the service instance, and destroying the service stops playback.
 */
package com.dormenix.kgparent.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 音频播放服务：列表页启动并绑定，页面关闭后服务仍在，AudioPlayer 继续播放；
 * 服务销毁时停止播放
 */
public class PlayService extends Service {

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    private final PlayBinder binder = new PlayBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it, so playback does not resume on
        // its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AudioPlayer.get().stopPlayer();
        super.onDestroy();
    }
}
