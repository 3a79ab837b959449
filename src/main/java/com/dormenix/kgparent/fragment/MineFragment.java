/*
 * Shows the parent's profile page: parent avatar, child avatar, name and a school-and-class line,
 * plus rows that open SubActivity or SettingsActivity screens. onViewCreated binds the views,
 * attaches a MinePresenter and sets mPrepared, and the first visible hint fills the header from
 * PreferenceUtil and calls checkBabyCenter; a UserConfigInfo result arriving in onSuccess can
 * reveal the baby-center row. EventBus subscribers, registered from onCreate to onDestroy, update
 * the header, the child count and the published row after login or profile changes. mChildCount,
 * first read from preferences and then replaced on login, decides whether tapping the child avatar
 * opens a picker dialog or the baby manager screen.
 */
package com.dormenix.kgparent.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.SettingsActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.bean.UserConfigInfo;
import com.dormenix.kgparent.event.ChildChangeEvent;
import com.dormenix.kgparent.event.ClassNameChangeEvent;
import com.dormenix.kgparent.event.LoginSuccessEvent;
import com.dormenix.kgparent.event.UserHeadChangeEvent;
import com.dormenix.kgparent.event.XiuxiuSwitchChangeEvent;
import com.dormenix.kgparent.mvp.MinePresenter;
import com.dormenix.kgparent.mvp.MineView;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends Fragment implements View.OnClickListener, MineView {

    private ImageView mHeadIV, mBgIV, mBabyArrowIV, mPublishedArrow, mChangeIV;
    private ImageView mChildHeadIV;
    private TextView mNameTV, mSchoolNameTV, mBabyCenterView, mPublishedView;
    /**
     * Clickable rows kept as fields so onDestroy can clear them; their clicks are all dispatched
     * by view id in onClick.
     */
    private View mBabyManagerView, mOrderView, mCollectionView, mFeedBackView, mHelpView, mActionView;

    private MinePresenter mPresenter;
    /**
     * Child count; a value above 1 shows mChangeIV and makes the child avatar open
     * BabyManagerDialog, while 0 or 1 hides the icon.
     */
    private int mChildCount;
    /**
     * mPrepared turns true once views and presenter exist; mLoaded makes the first-visible setup
     * run once per view creation.
     */
    private boolean mPrepared, mLoaded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHeadIV = view.findViewById(R.id.head_iv);
        mChildHeadIV = view.findViewById(R.id.head_child_iv);
        mNameTV = view.findViewById(R.id.name_tv);
        mSchoolNameTV = view.findViewById(R.id.school_tv);

        mBgIV = view.findViewById(R.id.bg_view);

        mBabyArrowIV = view.findViewById(R.id.baby_arrow_iv);
        mBabyCenterView = view.findViewById(R.id.baby_center_view);

        mHeadIV.setOnClickListener(this);
        mBabyManagerView = view.findViewById(R.id.baby_manager_view);
        mBabyManagerView.setOnClickListener(this);

        mBabyCenterView.setOnClickListener(this);

        mOrderView = view.findViewById(R.id.order_view);
        mOrderView.setOnClickListener(this);

        mCollectionView = view.findViewById(R.id.collection_view);
        mCollectionView.setOnClickListener(this);

        mFeedBackView = view.findViewById(R.id.feedback_view);
        mFeedBackView.setOnClickListener(this);

        mHelpView = view.findViewById(R.id.help_view);
        mHelpView.setOnClickListener(this);

        mActionView = view.findViewById(R.id.action_iv);
        mActionView.setOnClickListener(this);

        mPublishedView = view.findViewById(R.id.my_published_view);
        mPublishedArrow = view.findViewById(R.id.published_arrow);
        mPublishedView.setOnClickListener(this);

        mChangeIV = view.findViewById(R.id.change_iv);
        // The child avatar is clickable here whatever the count; onLoginSuccessEvent later sets or
        // clears this listener by count.
        mChildHeadIV.setOnClickListener(this);

        // For example, a stored count of 2 shows the change icon, while 1 or 0 hides it.
        mChildCount = PreferenceUtil.getChildCount();
        if (mChildCount > 1) {
            mChangeIV.setVisibility(View.VISIBLE);
        } else {
            mChangeIV.setVisibility(View.GONE);
        }

        // The presenter is attached before mPrepared is set, because the visible-hint block calls
        // checkBabyCenter on it.
        mPresenter = new MinePresenter();
        mPresenter.attach(this);

        mPrepared = true;
        mLoaded = false;
        // A hint that came before the views existed is applied now.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mPrepared && !mLoaded) {
            // This block can only make the published row and arrow visible; hiding them is left to
            // onXiuxiuSwitchChange.
            if(PreferenceUtil.getXiuxiuSwitch()) {
                mPublishedArrow.setVisibility(View.VISIBLE);
                mPublishedView.setVisibility(View.VISIBLE);
            }
            mLoaded = true;
            mBgIV.setImageResource(R.drawable.mine_bg_1);
            // Every header value comes from preferences here; onLoginSuccessEvent later calls
            // showUI with the event's values instead.
            showUI(PreferenceUtil.getUserHeadImg(), PreferenceUtil.getCurrentStudentPhoto(), PreferenceUtil.getCurrentStudentName(), PreferenceUtil.getCurrentClassName(), PreferenceUtil.getCurrentSchoolName());
            // The baby-center row and its arrow stay as they are unless onSuccess later reports
            // the open status as "true".
            mPresenter.checkBabyCenter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXiuxiuSwitchChange(XiuxiuSwitchChangeEvent event){
        if(event.isHasXiuxiu()){
            mPublishedView.setVisibility(View.VISIBLE);
            mPublishedArrow.setVisibility(View.VISIBLE);
        }else{
            mPublishedView.setVisibility(View.GONE);
            mPublishedArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_iv:
                SubActivity.startActivity(getContext(), Constants.PARENT_MSG, getString(R.string.parent_info));
                break;
            case R.id.head_child_iv:
                // With more than one child a tap opens BabyManagerDialog without a tag; otherwise
                // it opens the same MY_BABY screen as the baby manager row.
                if(mChildCount>1){
                    BabyManagerDialog babyManagerDialog = new BabyManagerDialog();
                    babyManagerDialog.show(getFragmentManager(), null);
                }else {
                    SubActivity.startActivity(getContext(), Constants.MY_BABY, getString(R.string.baby_manager));
                }
                break;
            case R.id.baby_manager_view:
                SubActivity.startActivity(getContext(), Constants.MY_BABY, getString(R.string.baby_manager));
                break;
            case R.id.action_iv:
                SettingsActivity.startActivity(getContext());
                break;
            case R.id.baby_center_view:
                SubActivity.startActivity(getContext(), Constants.BABY_PARK, getString(R.string.baby_center), true, false);
                break;
            case R.id.order_view:
                SubActivity.startActivity(getContext(), Constants.MY_ORDER, getString(R.string.my_order), true, false);
                break;
            case R.id.collection_view:
                SubActivity.startActivity(getContext(), Constants.MY_COLLECTION, getString(R.string.my_collection), true, false);
                break;
            case R.id.feedback_view:
                SubActivity.startActivity(getContext(), Constants.FEEDBACK, getString(R.string.feed_back),false,"toReplyList",null,1, false);
                break;
            case R.id.help_view:
                SubActivity.startActivity(getContext(), Constants.HELP_CENTER, getString(R.string.help_center));
                break;
            case R.id.my_published_view:
                SubActivity.startActivity(getContext(), Constants.MYTOPICLIST, getString(R.string.my_published), true, "chooseNote", getString(R.string.manager),2, false);
                break;
        }
    }

    /**
     * Login replaces the child count and all header values with the event's; with a count of 1 or
     * less the child avatar's listener is removed, so taps on it do nothing until a later login
     * with more children.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        mChildCount = event.getChildCount();
        if (event.getChildCount() > 1) {
            mChildHeadIV.setOnClickListener(this);
            mChangeIV.setVisibility(View.VISIBLE);
        } else {
            mChildHeadIV.setOnClickListener(null);
            mChangeIV.setVisibility(View.GONE);
        }

        showUI(event.getUserHeadImg(), event.getStudentPhoto(), event.getStudentName(), event.getClassName(), event.getSchoolName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildChangeEvent(ChildChangeEvent event) {
        // The URL is passed on without the empty check that showUI applies before loading.
        ImageLoadUtil.displayRound(MineFragment.this, mChildHeadIV, event.getPhotoUrl(), R.drawable.default_child_head);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassNameChangeEvent(ClassNameChangeEvent event) {
        if (TextUtils.isEmpty(event.getClassName()))
            return;
        // The school name comes from preferences, not the event, and is combined with the new
        // class name through R.string.text_format.
        mSchoolNameTV.setText(getString(R.string.text_format, PreferenceUtil.getCurrentSchoolName(), event.getClassName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserHeadChangeEvent(UserHeadChangeEvent event) {
        // Builds the URL the same way as showUI, but only null falls back to the default head
        // here; an empty string still goes to the loader with the suffix appended.
        if (event.getImageUrl() != null) {
            if(event.getImageUrl().contains("myhuaweicloud.com")){
                ImageLoadUtil.displayWithError(MineFragment.this, mHeadIV, event.getImageUrl()+"?x-image-process=image/resize,m_fill,h_140,w_140/format,webp/circle,r_70", R.drawable.default_user_head);
            } else {
                ImageLoadUtil.displayWithError(MineFragment.this, mHeadIV, event.getImageUrl()+"?x-oss-process=image/resize,m_fill,h_140,w_140/format,webp/circle,r_70", R.drawable.default_user_head);
            }
        } else {
            mHeadIV.setImageResource(R.drawable.default_user_head);
        }
    }

    /**
     * Fills the header from the given values. A head URL whose text contains the host string below
     * gets the x-image-process suffix, any other non-empty URL gets x-oss-process; both ask for
     * the same 140 by 140 fill, webp and radius-70 circle. Empty URLs skip loading and show the
     * default drawables.
     */
    private void showUI(String headUrl, String photoUrl, String userName, String className, String schoolName) {
        //头像URL带有缩放、格式转换和裁圆的参数，由图片服务器进行处理
        if (TextUtils.isEmpty(headUrl)) {
            mHeadIV.setImageResource(R.drawable.default_user_head);
        } else {
            if(headUrl.contains("myhuaweicloud.com")){
                ImageLoadUtil.displayWithError(MineFragment.this, mHeadIV, headUrl+"?x-image-process=image/resize,m_fill,h_140,w_140/format,webp/circle,r_70", R.drawable.default_user_head);
            } else {
                ImageLoadUtil.displayWithError(MineFragment.this, mHeadIV, headUrl+"?x-oss-process=image/resize,m_fill,h_140,w_140/format,webp/circle,r_70", R.drawable.default_user_head);
            }
        }

        if (TextUtils.isEmpty(photoUrl)) {
            mChildHeadIV.setImageResource(R.drawable.default_child_head);
        } else {
            ImageLoadUtil.displayRound(MineFragment.this, mChildHeadIV, photoUrl, R.drawable.default_child_head);
        }

        mNameTV.setText(userName);
        // text_format receives the school name first and the class name second, with no empty
        // check on either.
        mSchoolNameTV.setText(getString(R.string.text_format, schoolName, className));
    }

    /**
     * Unregistering comes first so no subscriber runs after the views below are cleared; the
     * presenter is detached before being dropped.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }

        mHeadIV = null;
        mChildHeadIV = null;
        mNameTV = null;
        mSchoolNameTV = null;

        mBgIV = null;

        mBabyArrowIV = null;
        mBabyCenterView = null;

        mBabyManagerView = null;

        mOrderView = null;
        mCollectionView = null;
        mFeedBackView = null;
        mHelpView = null;
        mActionView = null;
        mPublishedView = null;
        mPublishedArrow = null;

        mChangeIV = null;
    }

    @Override
    public void onSuccess(UserConfigInfo info) {
        if (info.getResData() != null && TextUtils.equals("true", info.getResData().getAudioOpenStatus())) {
            mBabyCenterView.setVisibility(View.VISIBLE);
            mBabyArrowIV.setVisibility(View.VISIBLE);
        }
    }
}
