/*
 * Shows one post in two passes. onCreate fills the author, texts, cover and video from the intent
 * extras, then asks XiuDetailPresenter for the detail. onGetDetail overwrites those views and
 * loads the like, collect and reply state into fields. mLiked, mLikedNumber, mCollected and
 * mReplyCount are the shared state, and every change to them goes through showActions to refresh
 * the action views. The activity registers with EventBus in onCreate and unregisters in onDestroy.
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

import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.XiuDetailInfo;
import com.dormenix.kgparent.bean.XiuInfo;
import com.dormenix.kgparent.event.LikeEvent;
import com.dormenix.kgparent.event.ReplyCountEvent;
import com.dormenix.kgparent.fragment.CollectListDialog;
import com.dormenix.kgparent.fragment.WebDialog;
import com.dormenix.kgparent.mvp.XiuDetailPresenter;
import com.dormenix.kgparent.mvp.XiuDetailView;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.OnCollectFolderClickListener;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 秀电视 视频详情
 * One community post: its video (or cover) with the author, topic, age range and text, and the
 * like, collect and comment actions. What the feed passed in shows at once; the detail request
 * then fills in the rest (like and collect state, counts). Comments open in WebDialog, whose new
 * count comes back as ReplyCountEvent. A like is posted as LikeEvent for the feed row at position.
 */
public class XiuDetailActivity extends AppCompatActivity implements XiuDetailView, View.OnClickListener {

    private VideoView mVideoView;
    private ImageView mCoverIV;
    private ImageView mPlayIV;
    private ProgressBar mLoadingPB;
    private ImageView mHeadIV;
    private TextView mNameTV;
    private TextView mTopicTV;
    private TextView mAgeTV;
    private TextView mTitleTV;
    private TextView mContentTV;
    private TextView mLikeTV;
    private TextView mCollectTV;
    private TextView mReplyTV;

    private XiuDetailPresenter mPresenter;
    private String mId;
    /**
     * The URL last handed to the player. playVideo compares against it, and the play/pause taps do
     * nothing while it is empty.
     */
    private String mVideoUrl;
    /**
     * The cover from the intent, or from the first image of the detail when none was passed.
     */
    private String mCoverUrl;
    /**
     * Set to the current user's id only when the post is judged to be theirs, otherwise null; it
     * is passed to WebDialog.
     */
    private String mCreatorId;
    /**
     * The feed row to report likes for; -1 when there is none.
     */
    private int mPosition;
    /**
     * 1 means liked; any other value shows as not liked.
     */
    private int mLiked;
    private int mLikedNumber;
    /**
     * 1 means collected, as with mLiked.
     */
    private int mCollected;
    private int mReplyCount;

    /**
     * 图集: only the cover and the post id are known; the rest comes from the detail request.
     */
    public static void startActivity(Context context, String coverImage, String communityId) {
        Intent starter = new Intent(context, XiuDetailActivity.class);
        starter.putExtra("cover_url", coverImage);
        starter.putExtra("id", communityId);
        // -1, so a like made on this screen posts no LikeEvent.
        starter.putExtra("position", -1);
        context.startActivity(starter);
    }

    /**
     * Opened from a feed row: everything shown before the detail answer comes from these extras,
     * and position names the row to update when the like changes.
     */
    public static void startActivity(Context context, String nickName, String headPic, String videoUrl, String coverUrl,
                                     String id, String topicName, String ageLimit, String title, String content, int position) {
        Intent starter = new Intent(context, XiuDetailActivity.class);
        starter.putExtra("nick_name", nickName);
        starter.putExtra("head_pic", headPic);
        starter.putExtra("video_url", videoUrl);
        starter.putExtra("cover_url", coverUrl);
        starter.putExtra("id", id);
        starter.putExtra("topic_name", topicName);
        starter.putExtra("age_limit", ageLimit);
        starter.putExtra("title", title);
        starter.putExtra("content", content);
        starter.putExtra("position", position);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiu_detail);
        // Needed for onReplyCountEvent; matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        mVideoView = findViewById(R.id.video_view);
        mCoverIV = findViewById(R.id.cover_iv);
        mPlayIV = findViewById(R.id.play_iv);
        mLoadingPB = findViewById(R.id.loading_pb);
        mHeadIV = findViewById(R.id.head_iv);
        mNameTV = findViewById(R.id.name_tv);
        mTopicTV = findViewById(R.id.topic_tv);
        mAgeTV = findViewById(R.id.age_tv);
        mTitleTV = findViewById(R.id.title_tv);
        mContentTV = findViewById(R.id.content_tv);
        mLikeTV = findViewById(R.id.like_tv);
        mCollectTV = findViewById(R.id.collect_tv);
        mReplyTV = findViewById(R.id.reply_tv);
        findViewById(R.id.back_iv).setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        mPlayIV.setOnClickListener(this);
        mLikeTV.setOnClickListener(this);
        mCollectTV.setOnClickListener(this);
        mReplyTV.setOnClickListener(this);

        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        // A missing position reads as -1, the no-row value.
        mPosition = intent.getIntExtra("position", -1);
        mCoverUrl = intent.getStringExtra("cover_url");
        // Extras that the gallery start does not pass are null here; the detail answer fills them
        // in later.
        showAuthor(intent.getStringExtra("nick_name"), intent.getStringExtra("head_pic"));
        showTexts(intent.getStringExtra("topic_name"), intent.getStringExtra("age_limit"),
                intent.getStringExtra("title"), intent.getStringExtra("content"));
        if (!TextUtils.isEmpty(mCoverUrl)) {
            ImageLoadUtil.display(this, mCoverIV, mCoverUrl);
        }
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The video loops, and the spinner and cover go away once the player is prepared.
                mp.setLooping(true);
                mLoadingPB.setVisibility(View.GONE);
                mCoverIV.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On failure the cover comes back in place of the video and the spinner is hidden.
                mLoadingPB.setVisibility(View.GONE);
                mCoverIV.setVisibility(View.VISIBLE);
                ToastUtils.show(XiuDetailActivity.this, R.string.net_err);
                return true;
            }
        });
        // Playback starts at once when the feed gave a URL; otherwise it waits for the detail
        // answer.
        playVideo(intent.getStringExtra("video_url"));

        mPresenter = new XiuDetailPresenter();
        mPresenter.attach(this);
        // The detail request carries the stored user id and the post id; its answer comes back in
        // onGetDetail.
        mPresenter.getDetailInfo(PreferenceUtil.getUserId(), mId);
    }

    private void playVideo(String videoUrl) {
        // Skips an empty URL and the URL already set, so the detail answer repeating the feed's
        // URL does not restart a video that is already playing. For example, a URL given in the
        // extras and again as the first image's video is loaded only once.
        if (TextUtils.isEmpty(videoUrl) || TextUtils.equals(videoUrl, mVideoUrl)) {
            return;
        }
        mVideoUrl = videoUrl;
        mLoadingPB.setVisibility(View.VISIBLE);
        // The play button is hidden because playback starts here.
        mPlayIV.setVisibility(View.GONE);
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        mVideoView.start();
    }

    private void showAuthor(String nickName, String headPic) {
        mNameTV.setText(nickName);
        if (TextUtils.isEmpty(headPic)) {
            mHeadIV.setImageResource(R.drawable.default_user_head);
        } else {
            ImageLoadUtil.displayRound(this, mHeadIV, headPic, R.drawable.default_user_head);
        }
    }

    private void showTexts(String topicName, String ageLimit, String title, String content) {
        // Topic and title are hidden when empty; the age and content texts are set even when
        // empty, so their views stay in place.
        mTopicTV.setVisibility(TextUtils.isEmpty(topicName) ? View.GONE : View.VISIBLE);
        mTopicTV.setText(topicName);
        mAgeTV.setText(ageLimit);
        mTitleTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mTitleTV.setText(title);
        mContentTV.setText(content);
    }

    /**
     * Counts of 10000 and more read like the feed's, e.g. 12345 gives "1.2w".
     */
    private static String formatCount(int count) {
        // 9999 stays "9999"; 10000 becomes "1.0w" because the pattern always keeps one decimal,
        // and 150000 becomes "15.0w".
        return count < 10000 ? String.valueOf(count) : new DecimalFormat("#.0").format(count / 10000f) + "w";
    }

    private void showActions() {
        // The selected state marks liked and collected. Collect shows no count; only the like and
        // reply views get numbers.
        mLikeTV.setSelected(mLiked == 1);
        mLikeTV.setText(formatCount(mLikedNumber));
        mCollectTV.setSelected(mCollected == 1);
        mReplyTV.setText(formatCount(mReplyCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.video_view:
            case R.id.play_iv:
                // There is nothing to toggle until a video URL has been given to the player.
                if (TextUtils.isEmpty(mVideoUrl)) {
                    return;
                }
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mPlayIV.setVisibility(View.VISIBLE);
                } else {
                    mVideoView.start();
                    mPlayIV.setVisibility(View.GONE);
                }
                break;
            case R.id.like_tv:
                // Asks for the opposite of the current state. Nothing changes on screen until
                // onLikedSuccess, so repeated taps before the answer send the same value.
                mPresenter.like(mId, PreferenceUtil.getUserId(), mLiked == 1 ? 0 : 1);
                break;
            case R.id.collect_tv:
                if (mCollected == 1) {
                    // The server's answer is not reported; the state flips at once.
                    mPresenter.collectCancel(mId, PreferenceUtil.getUserId());
                    mCollected = 0;
                    showActions();
                    ToastUtils.show(this, R.string.collect_cancel_ok);
                } else {
                    // Not collected yet: the user picks or names a folder in CollectListDialog,
                    // and the state flips only when the presenter answers in onSuccess.
                    CollectListDialog dialog = new CollectListDialog();
                    dialog.setItemClick(new OnCollectFolderClickListener() {
                        @Override
                        public void onItemClick(String name, String id, String image) {
                            // No id: a new folder of that name, created holding this post.
                            if (TextUtils.isEmpty(id)) {
                                mPresenter.newCollect(PreferenceUtil.getUserId(), name, mId);
                            } else {
                                // Existing folder: its id, name and image go along with the post
                                // id.
                                mPresenter.collect(PreferenceUtil.getUserId(), mId, id, name, image);
                            }
                        }
                    });
                    dialog.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.reply_tv:
                // The dialog gets the current reply count and mCreatorId; its new count comes back
                // through onReplyCountEvent.
                WebDialog.getInstance(mId, mReplyCount, mCreatorId).show(getSupportFragmentManager(), null);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyCountEvent(ReplyCountEvent event) {
        // Delivered on the main thread, as the subscription asks, since it touches views.
        mReplyCount = event.getCount();
        showActions();
    }

    @Override
    public void onGetDetail(XiuDetailInfo data) {
        XiuDetailInfo.ResData detail = data.getResData();
        // An answer without resData leaves the intent values on screen.
        if (detail == null) {
            return;
        }
        // The post's author, told apart the way the feed does (by nick name); WebDialog only
        // compares it with the current user to mark the author's own replies.
        mCreatorId = TextUtils.equals(detail.getNickName(), PreferenceUtil.getUserNickName()) ? PreferenceUtil.getUserId() : null;
        mLiked = detail.getLiked();
        mLikedNumber = detail.getLikedNumber();
        mCollected = detail.getCollected();
        mReplyCount = detail.getReplyNumber();
        showActions();
        // The detail's author and texts replace the extras, so the gallery start, which passed
        // only a cover, gets them here.
        showAuthor(detail.getNickName(), detail.getUserHeadImageUrl());
        String years;
        // An end age of "100" means all ages, as in the feed.
        if (!TextUtils.equals("100", detail.getEndAge())) {
            // Otherwise the begin and end ages are passed as the two arguments of
            // R.string.age_format.
            years = getString(R.string.age_format, detail.getBeginAge(), detail.getEndAge());
        } else {
            years = getString(R.string.apply_all);
        }
        showTexts(detail.getTopicName(), years, detail.getTitle(), detail.getContent());
        List<XiuInfo.ResData.DetailInfo.ImageInfo> images = detail.getBlogImageDTOList();
        // Only the first image is used: its picture becomes the cover when none was known, and its
        // video goes to playVideo, which ignores it if empty or unchanged.
        if (images != null && images.size() > 0) {
            XiuInfo.ResData.DetailInfo.ImageInfo first = images.get(0);
            if (TextUtils.isEmpty(mCoverUrl) && !TextUtils.isEmpty(first.getImageUrl())) {
                mCoverUrl = first.getImageUrl();
                ImageLoadUtil.display(this, mCoverIV, mCoverUrl);
            }
            playVideo(first.getVideoUrl());
        }
    }

    @Override
    public void onLikedSuccess(int like) {
        // Counts locally instead of fetching again: 5 likes plus a new like give 6. An unlike from
        // 0 would give -1, so the count is held at 0.
        mLikedNumber += (like == 1 ? 1 : -1);
        if (mLikedNumber < 0) {
            mLikedNumber = 0;
        }
        mLiked = like;
        showActions();
        // Only a screen opened from a feed row posts the change, carrying that row's position.
        if (mPosition >= 0) {
            EventBus.getDefault().post(new LikeEvent(like, mPosition));
        }
    }

    @Override
    public void onSuccess(String folderName, String image, String id) {
        // Any collect answer marks the post collected; the folder name, image and id are not used
        // here.
        mCollected = 1;
        showActions();
        ToastUtils.show(this, R.string.collect_ok);
    }

    @Override
    public void onFail(String msg) {
        // An empty message falls back to the generic network error text.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(this, R.string.net_err);
        } else {
            ToastUtils.show(this, msg);
        }
    }

    @Override
    public void onTokenInvalid() {
        ToastUtils.show(this, R.string.login_again);
        // This activity stays open beneath the login screen.
        LoginActivity.startActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shows the play button after pausing. Nothing restarts playback on return, so the user
        // resumes with a tap.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mPlayIV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Playback stops before super.onDestroy; then the presenter and the EventBus registration
        // are released.
        mVideoView.stopPlayback();
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
        }
        EventBus.getDefault().unregister(this);
    }
}
