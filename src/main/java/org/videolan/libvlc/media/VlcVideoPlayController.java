/*
 * Adapts a VLC-backed player to the VideoPlayController base class. init picks a rendering mode
 * from the view type and creates mediaPlayer. Playback, seek, volume, snapshot and recording calls
 * check mediaPlayer for null and then pass the call on to it. onEvent turns VLC MediaPlayer events
 * into updates of the inherited status field and calls on eventNotify. A play request made before
 * the player is ready is held in isWaitPlay and replayed when a TextureView surface becomes
 * available. unInit releases the player and sets it to null; after that, calls do nothing or
 * return -1/false.
 */
package org.videolan.libvlc.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.belvilor.app.media.MediaStatus;
import com.belvilor.app.media.VideoPlayController;
import com.belvilor.app.utils.LogN;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCUtil;

/**
 * VLC视频播放器
 */
public class VlcVideoPlayController extends VideoPlayController implements MediaPlayer.EventListener
{
    private static final String TAG = "VlcVideoPlayController";
    
    /**
     * Null until init succeeds and again after unInit; every method that uses it checks for null
     * first.
     */
    private VlcMediaPlayer mediaPlayer;
    
    /**
     * Set on the first Vout event and never cleared in this class; it decides whether a 100%
     * buffering event is reported at once.
     */
    private boolean hasVideoOut = false;
    
    /**
     * Last buffering percentage from a Buffering event; Vout reports playing only once this has
     * reached 100.
     */
    private float buffProgress;
    
    /**
     * True only for the SurfaceView mode; snapShot uses it to choose between the player's native
     * snapshot and a Bitmap capture.
     */
    private boolean isSurface;
    
    /**
     * Set when play is asked for before the player is ready; playMediaPlayer, pauseMediaPlayer and
     * stopMediaPlayer all clear it.
     */
    private boolean isWaitPlay = false;
    
    /**
     * Starts true, so playback begins muted: each Playing event sets the volume to 0 while this
     * holds.
     */
    private boolean isMute = true;
    
    /**
     * Wall-clock milliseconds at which status last became PLAYING.
     */
    private long startTime;
    
    /**
     * Milliseconds of playing time added up at each Paused event; it is not reset on Stopped.
     */
    private long videoPosition;
    
    private VlcSurfaceTextureListener stListener = new VlcSurfaceTextureListener();
    
    private class VlcSurfaceTextureListener implements TextureView.SurfaceTextureListener
    {
        /**
         * Set when the surface is destroyed, so the next onSurfaceTextureAvailable rebuilds the
         * player on the new surface.
         */
        boolean needReset = false;
        
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            LogN.d("onSurfaceTextureAvailable");
            // The player is rebuilt before a deferred play is replayed, so the load uses the new
            // surface.
            if (null != mediaPlayer && needReset)
            {
                mediaPlayer.setupMediaPlayer();
            }
            
            // A deferred play is replayed as the inherited stop() followed by playMediaPlayer().
            if (isWaitPlay)
            {
                stop();
                playMediaPlayer();
            }
            
            if (null != mediaPlayer)
            {
                mediaPlayer.changeSurfaceLayout(width, height);
            }
            
        }
        
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {
            LogN.d("onSurfaceTextureSizeChanged");
            if (null != mediaPlayer)
            {
                mediaPlayer.changeSurfaceLayout(width, height);
            }
        }
        
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
            LogN.d("onSurfaceTextureDestroyed");
            // Returning true lets the TextureView release the SurfaceTexture itself.
            needReset = true;
            // While the controller is active, this listener is registered on the view again so
            // that a later availability callback still reaches it.
            if (isActive() && (null != getVideoView()))
            {
                ((TextureView)getVideoView()).setSurfaceTextureListener(this);
            }
            return true;
        }
        
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {
            
        }
    }
    
    /**
     * SurfaceView gets the RGBX_8888 pixel format before the player is built on it. TextureView
     * gets stListener bound. Any other view only logs an error and leaves mediaPlayer unassigned.
     */
    public void init(View videoView)
    {
        super.init(videoView);
        
        Context context = videoView.getContext();
        
        if (videoView instanceof SurfaceView)
        {
            isSurface = true;
            SurfaceView sfv = (SurfaceView)videoView;
            sfv.getHolder().setFormat(PixelFormat.RGBX_8888);
            mediaPlayer = new VlcMediaPlayer(context, sfv);
        }
        else if (videoView instanceof TextureView)
        {
            isSurface = false;
            TextureView textureView = (TextureView)videoView;
            mediaPlayer = new VlcMediaPlayer(context, textureView);
            mediaPlayer.bindSurfaceTextureListener(stListener);
        }
        else
        {
            LogN.e("playView must be SurfaceView or TextureView");
        }
        
    }
    
    /**
     * The base class receives textureView while the player renders to renderSurface; stListener is
     * not bound here.
     */
    public void init(View renderSurface, TextureView textureView)
    {
        super.init(textureView);
        
        this.isSurface = false;
        
        mediaPlayer = new VlcMediaPlayer(renderSurface, textureView);
    }
    
    public void unInit()
    {
        // The base class is uninitialised first; then the player is released and nulled, so later
        // calls become no-ops.
        super.unInit();
        if (null != mediaPlayer)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    /**
     * 设置音量
     */
    public void setVolume(int volume)
    {
        if (null == mediaPlayer)
        {
            LogN.e("not init");
            return;
        }
        // isMute is not changed here, so a later Playing event still forces the volume to 0 while
        // muted.
        mediaPlayer.setVolume(volume);
    }
    
    /**
     * 设置视频尺寸
     */
    public void setVideoSize(int width, int height)
    {
        if (null == mediaPlayer)
        {
            LogN.e("not init");
            return;
        }
        mediaPlayer.setVideoSize(width, height);
    }
    
    /**
     * 切换视频大小
     */
    public void changeSurfaceSize(int width)
    {
        if (null == mediaPlayer)
        {
            LogN.e("not init");
            return;
        }
        mediaPlayer.changeSurfaceSize(width);
    }
    
    @Override
    protected void playMediaPlayer()
    {
        playMediaPlayer(getVideoUrl());
    }
    
    protected void playMediaPlayer(String url)
    {
        isWaitPlay = false;
        if (null == mediaPlayer)
        {
            return;
        }
        
        // When the player is not ready the URL is not stored here; the replay later reads
        // getVideoUrl() again.
        if (mediaPlayer.isReady())
        {
            // Only URLs not starting with "http", such as rtsp, get the RTSP media options.
            boolean isRtsp = !url.startsWith("http");
            mediaPlayer.load(url, this, isRtsp);
        }
        else
        {
            isWaitPlay = true;
        }
    }
    
    public boolean isMediaPlaying()
    {
        return null == mediaPlayer ? false : mediaPlayer.isPlaying();
    }
    
    public void resumeMediaPlayer()
    {
        if (null != mediaPlayer)
        {
            mediaPlayer.resume();
        }
    }
    
    @Override
    protected void pauseMediaPlayer()
    {
        LogN.d("pauseMediaPlayer");
        isWaitPlay = false;
        
        if (null != mediaPlayer)
        {
            mediaPlayer.pause();
        }
    }
    
    @Override
    protected void stopMediaPlayer()
    {
        LogN.d("stopMediaPlayer");
        isWaitPlay = false;
        if (null != mediaPlayer)
        {
            mediaPlayer.stop();
        }
    }
    
    /**
     * Returns -1 when not initialised; otherwise returns the player's own result code.
     */
    public int startVideoRecord(String filePath)
    {
        if (null == mediaPlayer)
        {
            return -1;
        }
        Log.d("c----c", "startVideoRecord");
        return mediaPlayer.startVideoRecord(filePath);
    }
    
    public int stopVideoRecord()
    {
        if (null == mediaPlayer)
        {
            return -1;
        }
        Log.d("c----c", "stopVideoRecord");
        return mediaPlayer.stopVideoRecord();
    }
    
    public boolean isVideoRecording()
    {
        if (null == mediaPlayer)
        {
            return false;
        }
        Log.d("c----c", "isVideoRecording");
        return mediaPlayer.isVideoRecording();
    }
    
    public boolean isVideoRecordable()
    {
        if (null == mediaPlayer)
        {
            return false;
        }
        Log.d("c----c", "isVideoRecordable");
        return mediaPlayer.isVideoRecordable();
    }
    
    /**
     * Uses JPEG quality 100, the top of the 0–100 range of Bitmap.compress.
     */
    public boolean snapShot(String path)
    {
        return snapShot(path, 100);
    }
    
    /**
     * 截图
     * 
     * @param path 保存截图的路径
     * @param quality JPEG压缩质量
     */
    public boolean snapShot(String path, int quality)
    {
        if (null == mediaPlayer)
        {
            LogN.e("not init");
            return false;
        }
        
        if (TextUtils.isEmpty(path))
        {
            return false;
        }
        
        // SurfaceView mode asks the player to write the snapshot directly, passing 0 for width and
        // height.
        if (isSurface)
        {
            return mediaPlayer.snapShot(path, 0, 0);
        }
        else
        {
            // TextureView mode grabs the frame as a Bitmap, compresses it to JPEG in memory and
            // writes it out with VLCUtil.saveToFile. Success is judged only by whether a file
            // exists at path afterwards.
            Bitmap bitmap = mediaPlayer.capture();
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, boas);
            ByteArrayInputStream bais = new ByteArrayInputStream(boas.toByteArray());
            
            VLCUtil.saveToFile(bais, path);
            return new File(path).exists();
        }
        
    }
    
    public void seekTo(int second)
    {
        seekTo(second, false);
    }
    
    /**
     * second is in seconds and is sent to the player in milliseconds. If the duration is 0 or
     * less, nothing is sought.
     */
    public void seekTo(int second, boolean relative)
    {
        LogN.i("seekTo timePoint:" + second);
        if (null != mediaPlayer)
        {
            if (mediaPlayer.getDuration() <= 0)
            {
                return;
            }
            
            // Example: relative with second 30 and playPos 10 gives 20000 ms; absolute -5 is
            // raised to 0, but a negative relative result is passed on unchanged.
            int point = relative ? second - getMediaInfo().playPos : second;
            point *= 1000;
            if (!relative && point < 0)
            {
                point = 0;
            }
            
            mediaPlayer.seekTo(point);
        }
    }
    
    public MediaInfo getMediaInfo()
    {
        // The fields start at MediaInfo's defaults, so a null player or a missing video track
        // leaves them unset apart from the fallback below.
        MediaInfo video = new MediaInfo();
        if (null != mediaPlayer)
        {
            // Integer division turns the player's milliseconds into whole seconds; 1999 ms gives
            // 1.
            video.playPos = mediaPlayer.getCurrentPosition() / 1000;
            video.duration = mediaPlayer.getDuration() / 1000;
            
            Media.VideoTrack track = mediaPlayer.getCurrentVideoTrack();
            if (null != track)
            {
                video.videoWidth = track.width;
                video.videoHeight = track.height;
            }
        }
        
        if (video.playPos == 0)
        {
            // When the player reports position 0, estimate it from the wall clock: time banked at
            // earlier pauses plus, while playing, time since playback last started. For example,
            // videoPosition 5000 ms with startTime 10 s ago gives 15 s.
            long sinceStart = status == MediaStatus.PLAYING ? System.currentTimeMillis() - startTime : 0;
            video.playPos = (int)((videoPosition + sinceStart) / 1000);
        }
        // 补充其他基本信息
        video.videoUrl = getVideoUrl();
        video.status = status;
        return video;
    }
    
    /**
     * 设置静音值
     * 
     * @param isMute true-静音，false-解除静音
     * @return true-设置成功，false-MediaPlayer为null
     */
    public boolean toggleMute(boolean isMute)
    {
        // The flag is stored even when the player is null, so the next Playing event still applies
        // it. Unmuting sets the volume to 100, not to an earlier value.
        this.isMute = isMute;
        if (null != mediaPlayer)
        {
            if (isMute)
            {
                // 设置静音
                mediaPlayer.setVolume(0);
            }
            else
            {
                // 解除静音
                mediaPlayer.setVolume(100);
            }
            return true;
        }
        return false;
    }
    
    @Override
    public void onEvent(MediaPlayer.Event event)
    {
        // 判断是否为空
        if (null == eventNotify)
        {
            return;
        }
        
        switch (event.type)
        {
            case MediaPlayer.Event.EndReached:
                LogN.i("MediaPlayerEndReached");
                eventNotify.onEndReached();
                break;
            case MediaPlayer.Event.Opening:
                LogN.i("MediaPlayerOpening");
                break;
            case MediaPlayer.Event.TimeChanged:
                LogN.i("MediaPlayerTimeChanged");
                break;
            case MediaPlayer.Event.Vout:
                LogN.i("Vout");
                hasVideoOut = true;
                // Video output counts as playing only after buffering has reached 100. The
                // held-back 100% buffering event is sent first, then onMediaPlaying, and the wall
                // clock starts.
                if (buffProgress >= 100 && status != MediaStatus.PLAYING)
                {
                    eventNotify.onMediaBuffering(buffProgress);
                    status = MediaStatus.PLAYING;
                    eventNotify.onMediaPlaying();
                    startTime = System.currentTimeMillis();
                }
                break;
            case MediaPlayer.Event.Buffering:
                LogN.i("Buffering");
                buffProgress = event.getBuffering();
                // 缓冲已完成但尚无视频输出时，不通知缓冲事件
                if (buffProgress < 100.0f || hasVideoOut)
                {
                    eventNotify.onMediaBuffering(buffProgress);
                }
                break;
            case MediaPlayer.Event.PositionChanged:
                LogN.i("MediaPlayerPositionChanged");
                // The first position change after any other status also promotes the status to
                // PLAYING and restarts startTime, which covers streams where Vout comes after
                // buffering has finished.
                if (status != MediaStatus.PLAYING)
                {
                    status = MediaStatus.PLAYING;
                    eventNotify.onMediaPlaying();
                    startTime = System.currentTimeMillis();
                }
                eventNotify.onMediaPositionChanged();
                break;
            case MediaPlayer.Event.EncounteredError:
                LogN.i("MediaPlayerEncounteredError");
                status = MediaStatus.ERROR;
                eventNotify.onMediaPlayError(event.type);
                break;
            case MediaPlayer.Event.Playing:
                // Only the mute state is applied here; status becomes PLAYING through Vout or
                // PositionChanged.
                LogN.i("MediaPlayerPlaying");
                if (isMute)
                {
                    mediaPlayer.setVolume(0);
                }
                break;
            case MediaPlayer.Event.Paused:
                LogN.i("MediaPlayerPaused");
                status = MediaStatus.PAUSE;
                eventNotify.onMediaPaused();
                long end = System.currentTimeMillis();
                // Example: a pause 4000 ms after startTime adds 4000 to videoPosition, which
                // getMediaInfo uses as its fallback position.
                videoPosition += (end - startTime);
                break;
            case MediaPlayer.Event.Stopped:
                LogN.i("MediaPlayerStopped");
                // videoPosition is kept, so the fallback position goes on from the banked time
                // after a stop.
                status = MediaStatus.STOPPED;
                eventNotify.onMediaStopped();
                break;
            default:
                LogN.w("unknown event type: " + event.type);
                break;
        }
    }
}
