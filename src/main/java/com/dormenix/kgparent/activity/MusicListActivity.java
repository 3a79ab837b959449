/*
 * Shows the audio list for one tag id taken from the launching intent. MusicListPresenter loads
 * it, MusicListAdapter renders it, and pull-to-refresh repeats the same request. The activity
 * starts and binds PlayService, and it listens to AudioPlayer so the adapter can mark the track
 * now playing. A bottom play bar drives playback through a ControlPanel that is built only after
 * the service connection arrives. Tapping a row or the bar lays PlayFragment over the whole
 * content area, and the back key hides that overlay before it leaves the screen.
 */
package com.dormenix.kgparent.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.adapter.MusicListAdapter;
import com.dormenix.kgparent.audio.AudioPlayer;
import com.dormenix.kgparent.audio.Music;
import com.dormenix.kgparent.audio.OnPlayerEventListener;
import com.dormenix.kgparent.audio.PlayService;
import com.dormenix.kgparent.bean.AudioWrap;
import com.dormenix.kgparent.event.FinishEvent;
import com.dormenix.kgparent.fragment.PlayFragment;
import com.dormenix.kgparent.mvp.MusicListPresenter;
import com.dormenix.kgparent.mvp.MusicListView;
import com.dormenix.kgparent.utils.FileUtils;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.StatusBarUtils;
import com.dormenix.kgparent.widget.ControlPanel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicListActivity extends AppCompatActivity implements MusicListView, View.OnClickListener,
        MusicListAdapter.OnItemClick, OnPlayerEventListener {

    private ImageView mAlbumCoverIV;
    private TextView mAlbumTitle;
    private TextView mListTitleTV;
    private SwipeRefreshLayout mSRL;
    private PlayFragment mPlayFragment;
    private MusicListPresenter mPresenter;
    private MusicListAdapter mAdapter;
    private String mTagId;
    private ControlPanel controlPanel;
    private View mPlayBar;
    private ServiceConnection serviceConnection;

    /**
     * True while PlayFragment is visible; it stops showPlayingFragment from stacking transactions
     * and tells onBackPressed whether to hide the overlay or leave.
     */
    private boolean isPlayFragmentShow;

    public static void startActivity(Context context, String tagId) {
        startActivity(context, tagId, false);
    }

    /**
     * onCreate reads both extras: tag_id selects the list to load, and showFragment opens the
     * player overlay at once.
     */
    public static void startActivity(Context context, String tagId, boolean showFragment) {
        Intent starter = new Intent(context, MusicListActivity.class);
        starter.putExtra("tag_id", tagId);
        starter.putExtra("showFragment", showFragment);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        StatusBarUtils.setStatusBarTextDark(getWindow());
        EventBus.getDefault().register(this);
        mAlbumCoverIV = findViewById(R.id.album_iv);
        mAlbumTitle = findViewById(R.id.album_title_tv);
        mListTitleTV = findViewById(R.id.head_info_tv);
        findViewById(R.id.back_iv).setOnClickListener(this);
        mSRL = findViewById(R.id.srl);
        mPlayBar = findViewById(R.id.play_bar);
        mPlayBar.setOnClickListener(this);
        // The spinner is switched on before the first request so the initial load looks like a
        // refresh; onSuccess, onFail and onTokenInvalid switch it off.
        mSRL.setRefreshing(true);
        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPresenter != null) {
                    mPresenter.getAudioList(mTagId);
                }
            }
        });
        RecyclerView rv = findViewById(R.id.music_rv);
        rv.setHasFixedSize(true);
        bindService();
        mAdapter = new MusicListAdapter(this, this);
        rv.setAdapter(mAdapter);
        mPresenter = new MusicListPresenter();
        mPresenter.attach(this);
        // mTagId must be set before the first getAudioList call, since onSuccess stamps it onto
        // every loaded item and each refresh sends it again.
        mTagId = getIntent().getStringExtra("tag_id");
        mPresenter.getAudioList(mTagId);
        // If a track is already playing when this screen opens, the bar is shown at once instead
        // of waiting for a row tap.
        if (AudioPlayer.get().getPlayMusic() != null) {
            mPlayBar.setVisibility(View.VISIBLE);
        }
        AudioPlayer.get().addOnPlayEventListener(this);
        if (getIntent().getBooleanExtra("showFragment", false)) {
            showPlayingFragment();
        }
    }

    /**
     * startService comes before binding so the service keeps running as a started service after
     * onDestroy unbinds, and playback can outlive this screen.
     */
    private void bindService() {
        Intent intent = new Intent(this, PlayService.class);
        startService(intent);
        serviceConnection = new PlayServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The adapter calls this when a row is tapped; it opens the player overlay and reveals the
     * play bar.
     */
    @Override
    public void itemClick() {
        showPlayingFragment();
        if (mPlayBar != null) {
            mPlayBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChange(Music music) {
        if (music != null && mAdapter != null) {
            mAdapter.setMusic(music);
        }
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onPublish(int progress) {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * The ControlPanel wraps the play bar view and registers as a second AudioPlayer listener,
     * which onDestroy removes again.
     */
    private void onServiceBound() {
        // 初始化底部控制条
        controlPanel = new ControlPanel(mPlayBar);
        AudioPlayer.get().addOnPlayEventListener(controlPanel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.play_bar:
                showPlayingFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides a visible overlay and stops there; if the overlay exists but is hidden,
        // it is removed and dropped, and then the default back handling closes the activity.
        if (mPlayFragment != null) {
            if (isPlayFragmentShow) {
                hidePlayingFragment();
                return;
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(mPlayFragment)
                        .commitAllowingStateLoss();
                mPlayFragment = null;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Both listeners added to AudioPlayer are removed so it no longer calls into this activity
        // once it is destroyed.
        AudioPlayer.get().removeOnPlayEventListener(this);
        if (controlPanel != null) {
            AudioPlayer.get().removeOnPlayEventListener(controlPanel);
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSuccess(AudioWrap wrap) {
        mSRL.setRefreshing(false);
        if (wrap.getResData() != null) {
            mAlbumTitle.setText(wrap.getResData().getTagName());
            if (wrap.getResData().getTagCoverUrl() != null) {
                // The same transform (fill-resize to 260 by 260, corner radius 20, WebP) is
                // appended under one of two query keys, chosen by whether the cover URL contains
                // this host string.
                if(wrap.getResData().getTagCoverUrl().contains("myhuaweicloud.com"))
                    ImageLoadUtil.displayCornerWithPlace(this, mAlbumCoverIV, wrap.getResData().getTagCoverUrl() +
                            "?x-image-process=image/resize,m_fill,h_260,w_260/rounded-corners,r_20/format,webp");
                else
                    ImageLoadUtil.displayCornerWithPlace(this, mAlbumCoverIV, wrap.getResData().getTagCoverUrl() +
                            "?x-oss-process=image/resize,m_fill,h_260,w_260/rounded-corners,r_20/format,webp");
            }
            // size drives both the header count and whether the list is replaced; with size 0 the
            // adapter keeps the rows it already had.
            int size = wrap.getResData().getSize();
            mListTitleTV.setText(getString(R.string.list_title, size));
            if (size > 0) {
                List<Music> musicList = wrap.getResData().getAudios();
                // Before the list is shown, each item gets this tag id and passes its media URL to
                // FileUtils.cacheAudio.
                for (Music item : musicList) {
                    item.setTagId(mTagId);
                    FileUtils.cacheAudio(item.getMediaUrl());
                }
                // indexOf finds the playing track's position, so it depends on Music equality; if
                // that track is the third item the adapter gets 2, and it gets -1 when nothing
                // plays or the track is not in this list.
                Music currentMusic = AudioPlayer.get().getPlayMusic();
                if (currentMusic != null) {
                    mAdapter.setData(musicList, musicList.indexOf(currentMusic));
                } else {
                    mAdapter.setData(musicList, -1);
                }
            }
        }
    }

    @Override
    public void onFail(String msg) {
        // Posts to the UI thread before touching views; an empty message falls back to the generic
        // network error text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSRL.setRefreshing(false);
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show(MusicListActivity.this, R.string.net_err);
                } else {
                    ToastUtils.show(MusicListActivity.this, msg);
                }
            }
        });
    }

    @Override
    public void onTokenInvalid() {
        mSRL.setRefreshing(false);
        ToastUtils.show(this, R.string.login_again);
        LoginActivity.startActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        // Finishes on a FinishEvent whose isFinishSubActivity flag is false; an event with the
        // flag set leaves this screen open.
        if (event.isFinishSubActivity()) {
            return;
        }
        finish();
    }

    private void showPlayingFragment() {
        // The first call adds a new PlayFragment over android.R.id.content with a slide-up enter
        // animation, and later calls show that same hidden instance. commitAllowingStateLoss
        // avoids the exception a plain commit throws once state has been saved.
        if (isPlayFragmentShow)
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_up_in, 0);
        if (mPlayFragment == null) {
            mPlayFragment = new PlayFragment();
            ft.replace(android.R.id.content, mPlayFragment);
        } else {
            ft.show(mPlayFragment);
        }
        ft.commitAllowingStateLoss();
        isPlayFragmentShow = true;
    }

    private void hidePlayingFragment() {
        // Reached only while the overlay is shown, so mPlayFragment is set. The overlay is hidden
        // rather than removed so the next show reuses the instance, and it slides down on exit.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(0, R.anim.push_down_out);
        ft.hide(mPlayFragment);
        ft.commitAllowingStateLoss();
        isPlayFragmentShow = false;
    }
}
