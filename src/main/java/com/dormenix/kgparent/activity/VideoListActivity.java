/*
 * Loads a tag's videos through VideoListPresenter and plays them one at a time in a VideoView.
 * onCreate wires the player listeners, pull-to-refresh and the adapter, then asks for the list.
 * onSuccess stores the list in mVideos and starts index 0. mIndex records the row now playing;
 * play and a tap both set it, and the completion listener uses it to pick the next row. The cover
 * and spinner show while a URL loads and are hidden once the player is prepared.
 */
package com.dormenix.kgparent.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.adapter.VideoListAdapter;
import com.dormenix.kgparent.bean.VideoWrap;
import com.dormenix.kgparent.mvp.VideoListPresenter;
import com.dormenix.kgparent.mvp.VideoListView;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import java.util.List;

/**
 * The videos of one tag (web call "openVideoList"): a player on top and the list below. The first
 * video plays once the list arrives, a tap plays that row, and a finished video goes on to the next.
 */
public class VideoListActivity extends AppCompatActivity implements VideoListView, VideoListAdapter.OnItemClick {

    private VideoView mVideoView;
    private ImageView mCoverIV;
    private ProgressBar mLoadingPB;
    private TextView mTitleTV;
    private TextView mListTitleTV;
    private SwipeRefreshLayout mSRL;
    private VideoListAdapter mAdapter;
    private VideoListPresenter mPresenter;
    private String mTagId;
    /**
     * The last list received; null until onSuccess, and replaced on each refresh.
     */
    private List<VideoWrap.ResData.VideoInfo> mVideos;
    /**
     * Position in mVideos of the video now playing; it has meaning only once a list has arrived.
     */
    private int mIndex;

    /**
     * The tag id travels as the tag_id extra and is read back in onCreate.
     */
    public static void startActivity(Context context, String id) {
        Intent starter = new Intent(context, VideoListActivity.class);
        starter.putExtra("tag_id", id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        mVideoView = findViewById(R.id.video_view);
        mCoverIV = findViewById(R.id.cover_iv);
        mLoadingPB = findViewById(R.id.loading_pb);
        mTitleTV = findViewById(R.id.title_tv);
        mListTitleTV = findViewById(R.id.head_info_tv);
        mSRL = findViewById(R.id.srl);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView rv = findViewById(R.id.rv);
        mAdapter = new VideoListAdapter(this, this);
        rv.setAdapter(mAdapter);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mLoadingPB.setVisibility(View.GONE);
                mCoverIV.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Moves on only while a next row exists. With three videos, finishing index 1
                // plays index 2, and finishing index 2 stops there. The adapter's index is moved
                // along with it.
                if (mVideos != null && mIndex + 1 < mVideos.size()) {
                    mAdapter.setIndex(mIndex + 1);
                    play(mIndex + 1);
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and the completion listener is not called.
                mLoadingPB.setVisibility(View.GONE);
                ToastUtils.show(VideoListActivity.this, R.string.net_err);
                return true;
            }
        });
        // The refresh spinner shows during the first load; every answer path (success, failure,
        // invalid token) turns it off.
        mSRL.setRefreshing(true);
        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh fetches the same tag again, and a good answer restarts playback at the
                // first video.
                mPresenter.getVideoList(mTagId);
            }
        });
        mTagId = getIntent().getStringExtra("tag_id");
        mPresenter = new VideoListPresenter();
        mPresenter.attach(this);
        mPresenter.getVideoList(mTagId);
    }

    private void play(int index) {
        mIndex = index;
        VideoWrap.ResData.VideoInfo info = mVideos.get(index);
        playUrl(info.getMediaUrl(), info.getCoverUrl());
    }

    private void playUrl(String videoUrl, String coverUrl) {
        // The cover is shown first and hidden by the prepared listener once the new video can
        // play.
        mCoverIV.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoadUtil.display(this, mCoverIV, coverUrl);
        }
        // With no video URL only the cover is shown; the player is left as it was and the spinner
        // stays hidden.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        mLoadingPB.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        mVideoView.start();
    }

    @Override
    public void itemClick(String videoUrl, String coverUrl, String videoId, int position) {
        // The tapped row becomes the current index, so autoplay continues from it. The row's URLs
        // come from the adapter, not from mVideos.
        mIndex = position;
        playUrl(videoUrl, coverUrl);
    }

    @Override
    public void onSuccess(VideoWrap data) {
        mSRL.setRefreshing(false);
        VideoWrap.ResData resData = data.getResData();
        // An answer without resData keeps the previous list and title.
        if (resData == null) {
            return;
        }
        mTitleTV.setText(resData.getTagName());
        // The header count is the server's size field, not mVideos.size().
        mListTitleTV.setText(getString(R.string.video_list_title, resData.getSize()));
        mVideos = resData.getVideos();
        mAdapter.setData(mVideos);
        if (mVideos != null && mVideos.size() > 0) {
            play(0);
        }
    }

    @Override
    public void onFail(String msg) {
        mSRL.setRefreshing(false);
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(this, R.string.net_err);
        } else {
            ToastUtils.show(this, msg);
        }
    }

    @Override
    public void onTokenInvalid() {
        mSRL.setRefreshing(false);
        ToastUtils.show(this, R.string.login_again);
        LoginActivity.startActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start is called only once a list has been received, so an empty screen attempts no
        // playback.
        if (mVideos != null && mVideos.size() > 0) {
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before super.onDestroy, and the activity is then detached from the
        // presenter it attached to in onCreate.
        mVideoView.stopPlayback();
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
        }
    }
}
