/*
 * Shows a bottom-anchored comment sheet for one subject whose id, initial reply count and author
 * id come from getInstance's arguments. The first page is fetched through WebDialogPresenter when
 * the count is positive, and later pages load when the list is scrolled to its end. Tapping
 * another user's comment opens an EditDialog that posts a reply and inserts a placeholder row at
 * once; tapping one's own comment opens a delete sheet. The tap handlers store the target item,
 * its position and the mPoster/mSecond flags, which the send, success and delete paths read later.
 * The running count is posted as a ReplyCountEvent on dismissal.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.LoginActivity;
import com.dormenix.kgparent.adapter.ReplyItemAdapter;
import com.dormenix.kgparent.bean.ReplyResultInfo;
import com.dormenix.kgparent.bean.TwoReplyWrap;
import com.dormenix.kgparent.bean.XiuDetailInfoWithReply;
import com.dormenix.kgparent.bean.XiuDetailInfoWithReply.ResData.ReplyInfo;
import com.dormenix.kgparent.bean.XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo;
import com.dormenix.kgparent.event.ReplyCountEvent;
import com.dormenix.kgparent.mvp.WebDialogPresenter;
import com.dormenix.kgparent.mvp.WebDialogView;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 秀电视  文章详情 评论
 */
public class WebDialog extends BaseDialogFragment implements EditDialog.OnSendClickListener, WebDialogView,
        ReplyItemAdapter.OnReplyClick, ReplyItemAdapter.OnSecondReplyClick, ReplyItemAdapter.OnMoreReplyClick {

    //当前专辑ID
    private String mSubjectId;

    //当前专辑回复数量
    private int mReplyCount;

    /**
     * Top-level and second-level rows live in this one adapter, so positions below refer to its
     * combined row list.
     */
    private ReplyItemAdapter mAdapter;
    /**
     * mReplyInfo and mTwoReplyInfo hold the last tapped top-level or second-level item, mSecond
     * tells which of the two is current, and mPosition is its adapter position; all are
     * overwritten on every tap and read later by onSendClick, onReplySuccess, onSecondSuccess and
     * the delete handler.
     */
    private ReplyInfo mReplyInfo;
    private TwoReplyInfo mTwoReplyInfo;
    private int mPosition;
    private boolean mSecond;
    /**
     * True when composing a new top-level comment from the add button, false when replying to a
     * tapped comment; it selects both the presenter call and the kind of placeholder row.
     */
    private boolean mPoster;
    /**
     * Created on the first delete request and then reused; its listeners read the fields at click
     * time, so a reused sheet acts on the latest tapped item.
     */
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Counter for placeholder ids: each optimistic row gets "temp" plus the incremented value, so
     * the first is "temp1".
     */
    private int mTempID;

    //作者用户ID
    private String mCreatorId;

    private Bundle bundle;

    //获取专辑评论，
    private boolean mLoading;
    /**
     * mLoading blocks a second page request while one is pending, mHasMore comes from the last
     * page response, and mPageNum is the 1-based page last requested.
     */
    private boolean mHasMore;
    private int mPageNum;

    private WebDialogPresenter mPresenter;

    //回复内容列表
    private RecyclerView mRV;

    //评论数量标题
    private TextView mTitleTV;

    //没有评论时显示
    private ViewStub mViewStub;
    /**
     * Stays null until the empty-state stub is inflated; afterwards only its visibility is
     * toggled, because a ViewStub can be inflated just once.
     */
    private View mViewStubView;
    private ProgressBar mLoadingPB;
    private View mAddTV;
    private ImageView mMyHeadIV;
    private View mRootView;

    /**
     * Packs the subject id, current reply count and author id into the arguments that
     * onViewCreated reads back.
     */
    public static WebDialog getInstance(String id, int count, String creatorId) {
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putInt("count", count);
        data.putString("creatorId", creatorId);
        WebDialog dialog = new WebDialog();
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom_BG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adjust-nothing keeps this window from resizing or panning when the keyboard for the
        // child EditDialog appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return inflater.inflate(R.layout.xiu_replay_web, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        int height = ScreenUtils.getHeight(getContext());
        // Full screen width and screen height minus 200 pixels, applied on each resume once the
        // dialog window exists.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()), height - 200);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingPB = view.findViewById(R.id.loading_pb);
        mRV = view.findViewById(R.id.rv);
        mTitleTV = view.findViewById(R.id.reply_count_tv);
        mAddTV = view.findViewById(R.id.add_tv);
        mViewStub = view.findViewById(R.id.view_stub);
        mMyHeadIV = view.findViewById(R.id.my_head_iv);
        mRootView = view.findViewById(R.id.root_view);
        // Tapping the root view closes the sheet; dismissAllowingStateLoss does not fail if state
        // was already saved.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        mAdapter = new ReplyItemAdapter(getContext(), this, this, this);
        mRV.setAdapter(mAdapter);
        mRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requests the next page only when scrolling has stopped, the last response
                // reported more pages, no request is pending and extent plus offset reaches the
                // full range, meaning the list is at its bottom. Adding the footer and setting
                // mLoading makes further idle events at the bottom do nothing until onSuccess or
                // onFail clears it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mHasMore && !mLoading && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    mAdapter.addFoot();
                    ++mPageNum;
                    mPresenter.getDetailInfo(mSubjectId, mPageNum);
                    mLoading = true;
                }
            }
        });
        mPresenter = new WebDialogPresenter();
        mPresenter.attach(this);
        mLoading = false;
        mHasMore = false;
        mPageNum = 1;
        bundle = getArguments();
        if (bundle != null) {
            mSubjectId = bundle.getString("id");
            mReplyCount = bundle.getInt("count");
            mCreatorId = bundle.getString("creatorId");
            // With zero replies nothing is requested and mHasMore stays false, so the list never
            // pages; the empty-state stub replaces the spinner.
            if (mReplyCount > 0) {
                mPresenter.getDetailInfo(mSubjectId, mPageNum);
            } else {
                mLoadingPB.setVisibility(View.GONE);
                mViewStubView = mViewStub.inflate();
            }
            // Counts below 10000 show as they are; larger ones are divided by 10000 and shown with
            // one decimal plus "w", e.g. 15000 becomes "1.5w" and 12345 becomes "1.2w".
            mTitleTV.setText(getString(R.string.reply_count, (mReplyCount < 10000 ? String.valueOf(mReplyCount) : new DecimalFormat("#.0").format(mReplyCount / 10000F) + "w")));
        }
        String headImg = PreferenceUtil.getUserHeadImg();
        if (TextUtils.isEmpty(headImg)) {
            mMyHeadIV.setImageResource(R.drawable.default_user_head);
        } else {
            // The host check picks which image-processing query syntax is appended; both variants
            // ask for a 50x50 filled, circular WebP avatar.
            if (headImg.contains("myhuaweicloud.com")) {
                ImageLoadUtil.displayWithError(getContext(), mMyHeadIV, headImg + "?x-image-process=image/resize,m_fill,h_50,w_50/format,webp/circle,r_25", R.drawable.default_user_head);
            } else {
                ImageLoadUtil.displayWithError(getContext(), mMyHeadIV, headImg + "?x-oss-process=image/resize,m_fill,h_50,w_50/format,webp/circle,r_25", R.drawable.default_user_head);
            }
        }
        mAddTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the next send as a new top-level comment rather than a reply.
                mPoster = true;
                showEditDialog(getString(R.string.add_reply));
            }
        });
    }

    /**
     * The EditDialog is shown as a child fragment and hands the typed text back through
     * onSendClick.
     */
    private void showEditDialog(String hint) {
        EditDialog dialog = EditDialog.getInstance(hint);
        dialog.setSendClick(this);
        dialog.show(getChildFragmentManager(), null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Anchors the window at the bottom and lets a touch outside cancel it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 添加评论
     */
    @Override
    public void onSendClick(String content) {
        // Filled only when replying, so the placeholder row can show whom it answers.
        String replyShowName = null;
        if (mPresenter != null) {
            if (mPoster) {
                mPresenter.postBlog(mSubjectId, content, PreferenceUtil.getUserId(), PreferenceUtil.getUserNickName(), PreferenceUtil.getUserHeadImg());
            } else {
                // A reply to a second-level item passes that item's own parent id, keeping the
                // reply in the same thread; a reply to a top-level item passes that item's id as
                // the parent.
                if (mSecond) {
                    replyShowName = mTwoReplyInfo.getReplyShowName();
                    mPresenter.replyBlog(mSubjectId, content, PreferenceUtil.getUserId(), PreferenceUtil.getUserNickName(), PreferenceUtil.getUserHeadImg(), mTwoReplyInfo.getId(), mTwoReplyInfo.getCreatorId(), mTwoReplyInfo.getReplyShowName(), mTwoReplyInfo.getSubjectCreatorId(), mTwoReplyInfo.getParentId());
                } else {
                    replyShowName = mReplyInfo.getReplyShowName();
                    mPresenter.replyBlog(mSubjectId, content, PreferenceUtil.getUserId(), PreferenceUtil.getUserNickName(), PreferenceUtil.getUserHeadImg(), mReplyInfo.getId(), mReplyInfo.getCreatorId(), mReplyInfo.getReplyShowName(), mReplyInfo.getSubjectCreatorId(), mReplyInfo.getId());
                }
            }
            // Placeholder rows appear before the server answers; their ids start with "temp" and
            // no creator id is set, so tapping one opens the delete sheet instead of a reply box.
            if (mAdapter != null) {
                if (mPoster) {
                    ReplyInfo info = new ReplyInfo();
                    info.setCreateTimeDesc(getString(R.string.moment));
                    info.setHeadImageUrl(PreferenceUtil.getUserHeadImg());
                    info.setReplyContent(content);
                    info.setReplyShowName(PreferenceUtil.getUserNickName());
                    info.setReplyerIsPublisher(TextUtils.equals(PreferenceUtil.getUserId(), mCreatorId) ? 1 : 0);
                    info.setId("temp" + (++mTempID));
                    mAdapter.addItem(info);
                    mRV.scrollToPosition(0);
                } else {
                    TwoReplyInfo info = new TwoReplyInfo();
                    info.setCreateTimeDesc(getString(R.string.moment));
                    info.setHeadImageUrl(PreferenceUtil.getUserHeadImg());
                    info.setReplyContent(content);
                    info.setReplyShowName(PreferenceUtil.getUserNickName());
                    info.setReplyerIsPublisher(TextUtils.equals(PreferenceUtil.getUserId(), mCreatorId) ? 1 : 0);
                    info.setToReplyName(replyShowName);
                    info.setId("temp" + (++mTempID));
                    // A reply to a second-level item goes in through addItem at that item's
                    // position; a reply to a top-level item goes in through addFirstItem at the
                    // parent's position.
                    if (mSecond) {
                        mAdapter.addItem(info, mPosition);
                    } else {
                        mAdapter.addFirstItem(info, mPosition);
                    }
                }
            }
            // The count rises and the empty-state view is hidden immediately, without waiting for
            // the server result.
            ++mReplyCount;
            mTitleTV.setText(getString(R.string.reply_count, (mReplyCount < 10000 ? String.valueOf(mReplyCount) : new DecimalFormat("#.0").format(mReplyCount / 10000F) + "w")));
            if (null != mViewStubView) {
                mViewStubView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Publishes the local count, which may differ from the initial argument after posts and
        // deletions.
        EventBus.getDefault().post(new ReplyCountEvent(mReplyCount));
    }

    @Override
    public void onDestroy() {
        // Detaches and drops the presenter first, then releases the adapter and the view
        // references.
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        super.onDestroy();
        mRV.setAdapter(null);
        mAdapter = null;
        mRV = null;
        mTitleTV = null;
        mViewStub = null;
        mViewStubView = null;
        mLoadingPB = null;
        mAddTV = null;
        mMyHeadIV = null;
        bundle = null;
        mBottomSheetDialog = null;
        mReplyInfo = null;
        mTwoReplyInfo = null;
        mRootView = null;
    }

    @Override
    public void onSuccess(XiuDetailInfoWithReply data) {
        mLoading = false;
        mLoadingPB.setVisibility(View.GONE);
        // Later pages drop the loading footer and append; page 1 replaces the whole list. mHasMore
        // is recomputed from the server's page number and total, e.g. page 2 of 2 gives false.
        if (mPageNum > 1) {
            mAdapter.removeFoot();
            mAdapter.addItems(data.getResData().getResultList());
        } else {
            mAdapter.setItems(data.getResData().getResultList());
        }
        mHasMore = data.getResData().getPageNum() < data.getResData().getPageTotal();
    }

    @Override
    public void onFail(String msg) {
        mLoading = false;
        // When a later page fails, the footer is removed and mPageNum stepped back, so the next
        // scroll to the bottom requests the same page again.
        if (mPageNum > 1) {
            mAdapter.removeFoot();
            --mPageNum;
        }
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(getContext(), R.string.net_err);
        } else {
            ToastUtils.show(getContext(), msg);
        }
    }

    @Override
    public void onTokenInvalid() {
        mLoading = false;
        // Same page rollback as onFail, after which the login screen is opened.
        if (mPageNum > 1) {
            mAdapter.removeFoot();
            --mPageNum;
        }
        ToastUtils.show(getContext(), R.string.login_again);
        LoginActivity.startActivity(getContext());
    }

    @Override
    public void onSecondSuccess(TwoReplyWrap data, ReplyInfo replyInfo) {
        if (mAdapter != null) {
            // Uses the current mPosition, which moreReplyClick set before starting the request.
            mAdapter.addTwoItems(data.getResData(), mPosition, replyInfo);
        }
    }

    @Override
    public void onReplySuccess(ReplyResultInfo result) {
        // Reads the current mPoster and mPosition to decide which kind of placeholder row receives
        // the server-assigned id.
        if (mPoster) {
            mAdapter.changeReplyItem(result.getResData().getId());
        } else {
            mAdapter.changeTwoReplyItem(result.getResData().getId(), mPosition);
        }
    }

    //二级评论
    @Override
    public void replyClick(ReplyInfo info, int position) {
        mReplyInfo = info;
        mPosition = position;
        mSecond = false;
        // A comment with a non-empty creator id other than the current user opens a reply box;
        // one's own comment, or one with no creator id such as a placeholder, opens the delete
        // sheet.
        if (!TextUtils.isEmpty(info.getCreatorId()) && !TextUtils.equals(info.getCreatorId(), PreferenceUtil.getUserId())) {
            mPoster = false;
            showEditDialog(getString(R.string.reply_hint_1, info.getReplyShowName()));
        } else {
            showDeleteAlert();
        }
    }

    private void showDeleteAlert() {
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(getContext());
            mBottomSheetDialog.setContentView(R.layout.dialog_action_delete);
            mBottomSheetDialog.findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    // Stays at the old count if there is no adapter; otherwise it takes the
                    // updated mReplyCount.
                    int realReplyCount = mReplyCount;
                    if (mAdapter != null) {
                        int minus = 0;
                        int removeCount;
                        // Removing a second-level item, or a top-level item without a reply list,
                        // drops one row. Otherwise the parent and its shown replies go, plus one
                        // extra row when more replies exist. Example: 3 shown of 10 with more
                        // gives removeCount 5 and minus (10 - 3) + 3 + 1 = 11; 2 shown without
                        // more removes 3 rows and 3 from the count.
                        if (mSecond || mReplyInfo.getTwoLevelReplyList() == null) {//二级评论 或者一级评论无回复
                            removeCount = 1;
                        } else {
                            int twoCount = mReplyInfo.getTwoLevelReplyList().size();
                            if (mReplyInfo.isHasMore()) {
                                removeCount = twoCount + 1 + 1;
                                minus = mReplyInfo.getTwoLevelReplyNumber() - 3;
                                minus = minus + twoCount + 1;
                            } else {
                                removeCount = twoCount + 1;
                            }
                        }
                        if (removeCount == 1) {
                            realReplyCount = --mReplyCount;
                            mAdapter.removeItem(mPosition);
                        } else {
                            // minus is set only in the has-more branch; when it is not positive,
                            // the removed row count is subtracted instead.
                            if (minus > 0) {
                                mReplyCount = mReplyCount - minus;
                            } else {
                                mReplyCount = mReplyCount - removeCount;
                            }
                            realReplyCount = mReplyCount;
                            mAdapter.removeItems(mPosition, removeCount);
                        }
                    }
                    // Only the displayed value is clamped at zero, mReplyCount itself is not;
                    // reaching zero shows the empty-state view, inflating it on first use.
                    if (realReplyCount < 0) {
                        realReplyCount = 0;
                    }
                    if (realReplyCount == 0) {
                        if (null == mViewStubView) {
                            mViewStubView = mViewStub.inflate();
                        } else {
                            mViewStubView.setVisibility(View.VISIBLE);
                        }
                    }
                    mTitleTV.setText(getString(R.string.reply_count, (realReplyCount < 10000 ? String.valueOf(realReplyCount) : new DecimalFormat("#.0").format(realReplyCount / 10000F) + "w")));
                    String replyId;
                    if (mSecond) {
                        replyId = mTwoReplyInfo.getId();
                    } else {
                        replyId = mReplyInfo.getId();
                    }
                    // Placeholder ids never reached the server, so only real ids trigger
                    // deletePostReply; the local row removal above happens either way.
                    if (!TextUtils.isEmpty(replyId) && !replyId.startsWith("temp")) {
                        if (mPresenter != null) {
                            mPresenter.deletePostReply(replyId);
                        }
                    }
                }
            });
            mBottomSheetDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBottomSheetDialog == null) {
                        return;
                    }
                    mBottomSheetDialog.dismiss();
                }
            });
            // Clears the default background of the material bottom sheet container so the layout's
            // own background shows through.
            mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }
        mBottomSheetDialog.show();
    }

    @Override
    public void secondReplyClick(TwoReplyInfo info, int position) {
        // Mirrors replyClick but stores a second-level item, so onSendClick and the delete handler
        // use mTwoReplyInfo.
        mTwoReplyInfo = info;
        mPosition = position;
        mSecond = true;
        //自己的评论可删除，他人的评论可回复
        if (!TextUtils.isEmpty(info.getCreatorId()) && !TextUtils.equals(info.getCreatorId(), PreferenceUtil.getUserId())) {
            mPoster = false;
            showEditDialog(getString(R.string.reply_hint_1, info.getReplyShowName()));
        } else {
            showDeleteAlert();
        }
    }

    @Override
    public void moreReplyClick(ReplyInfo info, int position) {
        // Collects the ids of the second-level replies already shown and passes them with the
        // parent item to the presenter.
        mPosition = position;
        if (mPresenter != null) {
            List<String> currentIds = new ArrayList<>();
            for (TwoReplyInfo twoReplyInfo : info.getTwoLevelReplyList()) {
                currentIds.add(twoReplyInfo.getId());
            }
            mPresenter.getSecondReply(info, currentIds);
        }
    }
}
