/*
 * Plays a camera's live stream by first asking BelvilorSdk for a stream address and then passing
 * that address to the inherited VLC player. openLive stores the camera id, stream id and terminal
 * type and calls load, and playMediaPlayer later reads those fields to request the address.
 * requestId is the shared state: while a request is pending it is non-empty, which blocks repeat
 * requests and tells stopMediaPlayer there is something to cancel.
 */
package com.belvilor.surveillance.media;

import com.belvilor.app.media.MediaStatus;
import com.belvilor.app.utils.LogN;
import com.belvilor.base.utils.StringUtil;
import com.belvilor.surveillance.BelvilorError;
import com.belvilor.surveillance.BelvilorSdk;
import com.belvilor.surveillance.ApiCallback;

import org.videolan.libvlc.media.VlcVideoPlayController;

/**
 * 视频播放控制
 */

public class AcVideoPlayController extends VlcVideoPlayController {

    /**
     * 播放器错误监控器
     */
    public interface onMediaPlayErrorListener {

        /**
         * 流地址获取失败
         *
         * @param errCode 错误值
         * @param info    错误信息
         */
        void onErrorInfo(int errCode, String info);
    }

    // 摄像机ID
    private String cameraId;

    // 码流ID
    private int streamId;

    // 终端类型
    private int agentType;

    // 请求ID
    private String requestId;

    // 播放失败监听器
    private onMediaPlayErrorListener listener;


    /**
     * 开启预览
     *
     * @param camId 摄像机ID
     */
    public void openLive(String camId) {
        // Uses stream id 1 and, through the next overload, terminal type 1.
        openLive(camId, 1);
    }

    /**
     * 开启预览
     *
     * @param camId    摄像机ID
     * @param streamId 码流类型
     */
    public void openLive(String camId, int streamId) {
        openLive(camId, streamId, 1);
    }

    /**
     * 开启预览
     *
     * @param camId      摄像机ID
     * @param streamId   码流类型
     * @param cameraType 终端类型
     */
    public void openLive(String camId, int streamId, int cameraType) {
        cameraId = camId;
        this.streamId = streamId;
        this.agentType = cameraType;

        // The fields must be set before playback starts, because playMediaPlayer requests the
        // address from them and not from the string given to load.
        load("cam://" + camId);
    }

    /**
     * 设置播放失败监听器
     *
     * @param listener 监听器
     */
    public void setOnPlayErrorListener(onMediaPlayErrorListener listener) {
        this.listener = listener;
    }

    /**
     * 播放
     */
    @Override
    protected void playMediaPlayer() {
        if (!StringUtil.isEmpty(requestId)) {
            LogN.w("url is in requesting, should not call multi-times.");
            return;
        }

        requestId = BelvilorSdk.getInstance().getCameraLiveUrl(cameraId, streamId, agentType, new ApiCallback<String>() {
            @Override
            public void onResponse(boolean ok, int errCode, String errInfo) {
                // Cleared before branching, so a later retry is not rejected by the
                // pending-request check, whether this request succeeded or failed.
                requestId = null;

                if (ok) {
                    // 成功时返回的是播放地址
                    playMediaPlayer(errInfo);

                } else {
                    // On failure errInfo holds the message, which the listener gets unchanged,
                    // while both callbacks get the offset code.
                    status = MediaStatus.ERROR;

                    if (eventNotify != null) {
                        // The SDK error code is reported offset by 100000, e.g. 7 becomes 100007.
                        eventNotify.onMediaPlayError(errCode + BelvilorError.API_ERROR_BASE);
                    }
                    if (listener != null) {
                        listener.onErrorInfo(errCode + BelvilorError.API_ERROR_BASE, errInfo);
                    }
                }
            }
        });

        // Buffering at 0 is announced as soon as the request is sent, before any response arrives.
        if (eventNotify != null) {
            eventNotify.onMediaBuffering(0);
        }
    }

    /**
     * 停止
     */
    @Override
    protected void stopMediaPlayer() {
        // Only a pending address request is cancelled and reported as stopped here, and the
        // inherited stop runs in every case.
        if (!StringUtil.isEmpty(requestId)) {
            BelvilorSdk.getInstance().cancelRequester(requestId);
            requestId = null;

            if (eventNotify != null) {
                eventNotify.onMediaStopped();
            }
        }

        super.stopMediaPlayer();
    }
}
