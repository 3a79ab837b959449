/*
 * Displays one child's growth record as a scrolling feed with a timeline drawer, and lets the
 * parent add photos or a short video, or delete a record group. Data from BabyGrowPresenter
 * arrives in two places. onSuccess flattens nested day, group and media objects into a typed row
 * list for GrowAdapter, and onAxisSuccess builds the month list for the drawer. mMonthMap, filled
 * in onSuccess, links the two: a tap on a drawer month looks up the feed position to scroll to.
 * Loading is lazy: onViewCreated sets mPrepared and setUserVisibleHint runs the first fetch, while
 * EventBus events update the header or reload the data. A fan menu behind the plus button opens
 * the image picker, the video recorder or a collection screen, whose results come back through
 * onActivityResult and go on to an add screen.
 */
package com.dormenix.kgparent.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.demo.crop.MediaActivity;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.amap.api.location.AMapLocation;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.ui.ImageGridActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.melriria.hook.MelririaHook;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.LoginActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.adapter.GrowAdapter;
import com.dormenix.kgparent.adapter.GrowAxisAdapter;
import com.dormenix.kgparent.app.KinderGartenApplication;
import com.dormenix.kgparent.bean.BabyGrowAxis;
import com.dormenix.kgparent.bean.BabyGrowInfo;
import com.dormenix.kgparent.bean.CookieInfo;
import com.dormenix.kgparent.bean.GrowActionInfo;
import com.dormenix.kgparent.bean.GrowAgeInfo;
import com.dormenix.kgparent.bean.GrowContentInfo;
import com.dormenix.kgparent.bean.GrowDateInfo;
import com.dormenix.kgparent.bean.GrowEmptyInfo;
import com.dormenix.kgparent.bean.GrowLineInfo;
import com.dormenix.kgparent.bean.GrowMediaInfo;
import com.dormenix.kgparent.bean.GrowSingleInfo;
import com.dormenix.kgparent.event.ChildChangeEvent;
import com.dormenix.kgparent.event.GrowInfoDeleteEvent;
import com.dormenix.kgparent.event.GrowSendSuccessEvent;
import com.dormenix.kgparent.event.LoginSuccessEvent;
import com.dormenix.kgparent.mvp.BabyGrowPresenter;
import com.dormenix.kgparent.mvp.BabyGrowView;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.FileUtils;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 成长档案
 */

public class BabyGrowFragment extends Fragment implements BabyGrowView, View.OnClickListener, GrowAxisAdapter.AxisClick, GrowAdapter.GroupDeleteListener {


    /**
     * Created and attached in onViewCreated, then detached and cleared in onDestroy; getGrowInfo
     * and the login handler check it for null before fetching.
     */
    private BabyGrowPresenter mPresenter;

    /**
     * These request codes let onActivityResult tell an image picker result from a video recorder
     * result, so the two values only need to differ from each other.
     */
    private static final int REQUEST_PIC = 1001;
    private static final int REQUEST_CROP = 1002;
    private RecyclerView mRV;
    private GrowAdapter mAdapter;
    /**
     * Time of the last accepted tap on the plus button; onClick ignores toggles that come within
     * 1000 ms of it.
     */
    private long mLastClickTime = 0;
    /**
     * Order matters because each index becomes an angle in the fan: collection at index 0 moves
     * straight left, the picture item at 1 moves 45 degrees up-left, and video at 2 moves straight
     * up.
     */
    private int[] circle_menu_cancel_ids = new int[]{
            R.id.circle_menu_collection,
            R.id.circle_menu_pic,
            R.id.circle_menu_video
    };
    /**
     * Gesture tracking for the feed's touch listener: the down point and the most recent move
     * point of the current touch, in view pixels.
     */
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;
    /**
     * Holds the menu item views in the same order as circle_menu_cancel_ids; both animation
     * methods index into it with 0 to 2.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private boolean                 mFlag             = false;//菜单是否展开
    /**
     * Maps each age-month label to the scroll target of its header row; onSuccess rebuilds it on
     * every load that returns records.
     */
    private ArrayMap<String, Integer> mMonthMap;
    /**
     * mPrepared is set once the views exist. onViewCreated resets mLoaded, so a recreated view
     * loads again.
     */
    private boolean                 mPrepared;
    private boolean                 mLoaded;
    private ImageView               mCloudGalleryIV;
    /**
     * Time of the previous toolbar tap, used only for double-tap detection.
     */
    private long                    lastClickTime;
    private ConstraintLayout        constraintLayout;
    private ImageView               mBgIV;
    /**
     * Created on the first group delete and reused afterwards; onSuccess dismisses it after the
     * reload, and onDestroy dismisses it too.
     */
    private ProgressDialog          mProgressDialog;
    /**
     * True when the last load returned no records; it turns off the swipe-to-drawer gesture and
     * the timeline button.
     */
    private boolean                 mEmpty;
    private RecyclerView            axisRV;
    private NavigationView          navigationView;
    private DrawerLayout            mDrawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_grow, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRV = view.findViewById(R.id.rv);
        //顶部高斯背景图层
        constraintLayout = view.findViewById(R.id.constraint_l);
        mAppBarLayout = view.findViewById(R.id.app_bar);
        mCloudGalleryIV = view.findViewById(R.id.cloud_gallery_iv);
        // Fades the header against the cloud gallery icon as the app bar collapses.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and minus the scroll range
                // when fully collapsed, so abs runs from 0 to 1. With a range of 200 px and an
                // offset of -50, abs is 0.25, which gives the header an alpha of 0.5 and the icon
                // 0.25. The header reaches zero at the halfway point, twice as fast as the icon
                // fades in.
                float v = appBarLayout.getTotalScrollRange() * 1f;
                float abs = Math.abs(verticalOffset) / v;

                constraintLayout.setAlpha(1 - abs * 2);
                mCloudGalleryIV.setAlpha(abs);
            }
        });
        view.findViewById(R.id.timeline_iv).setOnClickListener(this);
        view.findViewById(R.id.gallery_iv).setOnClickListener(this);
        mCloudGalleryIV.setOnClickListener(this);
        mSRL = view.findViewById(R.id.srl);

        mBgIV = view.findViewById(R.id.bg_iv);

        mNameTV = view.findViewById(R.id.name_tv);
        // Name, sex and age come from stored preferences for the current student. Sex 0 shows the
        // male icon and any other value shows the female icon.
        mNameTV.setText(PreferenceUtil.getCurrentStudentName());
        int currentStudentSex = PreferenceUtil.getCurrentStudentSex();
        mNameTV.setCompoundDrawablesWithIntrinsicBounds(currentStudentSex == 0 ? R.drawable.icon_male : R.drawable.icon_female, 0, 0, 0);

        ageTV = view.findViewById(R.id.age_tv);
        String currentStudentAge = PreferenceUtil.getCurrentStudentAge();
        // An empty stored age hides the age view instead of showing blank text.
        if (TextUtils.isEmpty(currentStudentAge)) {
            ageTV.setVisibility(View.GONE);
        } else {
            ageTV.setVisibility(View.VISIBLE);
            ageTV.setText(currentStudentAge);
        }

        // The fragment is passed as callback to both adapters; itemClick and groupDelete are the
        // interface methods it implements for them.
        mAdapter = new GrowAdapter(getContext(), this, this);
        mAxisAdapter = new GrowAxisAdapter(getContext(), this);

        navigationView = view.findViewById(R.id.novigation);
        // The month list sits inside the first header view of the navigation drawer, not directly
        // in the fragment layout.
        axisRV = navigationView.getHeaderView(0).findViewById(R.id.axis_rv);
        axisRV.setHasFixedSize(true);
        axisRV.setAdapter(mAxisAdapter);
        mRV.setAdapter(mAdapter);
        // The presenter is attached before any fetch can run, so its results reach this view.
        mPresenter = new BabyGrowPresenter();
        mPresenter.attach(this);

        // The spinner shows at once; onSuccess or onFail clears it, and a pull to refresh reloads
        // both the feed and the month axis.
        mSRL.setRefreshing(true);
        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGrowInfo();
            }
        });

        mCircleImageView = view.findViewById(R.id.avatar);
        // An empty photo URL uses the default head drawable; otherwise the photo loads
        // round-cropped with the same drawable as placeholder.
        String photoUrl = PreferenceUtil.getCurrentStudentPhoto();
        if (TextUtils.isEmpty(photoUrl)) {
            mCircleImageView.setImageResource(R.drawable.default_child_head);
        } else {
            ImageLoadUtil.displayRound(this, mCircleImageView, photoUrl, R.drawable.default_child_head);
        }

        // The count of 3 must match the length of circle_menu_cancel_ids. Each item gets this
        // fragment as its click listener and is stored for the animations.
        for (int i = 0; i < 3; i++) {
            ImageView currentItemView = view.findViewById(circle_menu_cancel_ids[i]);
            currentItemView.setOnClickListener(this);
            imageViews.add(currentItemView);
        }
        view.findViewById(R.id.circle_menu_button_1).setOnClickListener(this);
        view.findViewById(R.id.toolbar).setOnClickListener(this);

        mDrawerLayout = view.findViewById(R.id.draw_layout);

        // Watches raw touches on the feed to close the menu and to detect a leftward swipe that
        // opens the timeline drawer.
        mRV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the feed closes an open menu first, even when the feed is empty.
                if (mFlag) {
                    showExitAnim();
                }
                // An empty feed skips gesture tracking, so the drawer cannot be swiped open.
                if (mEmpty) {
                    return false;
                }
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        //向左横向滑动时打开时间轴
                        if (mPosX - mCurPosX > 100 && (Math.abs(mCurPosY - mPosY) < 20)) {
                            mDrawerLayout.openDrawer(Gravity.RIGHT);
                        }
                        break;
                }
                // Returning false leaves the event to RecyclerView, so normal scrolling still
                // works during the gesture.
                return false;
            }
        });


        // From here on setUserVisibleHint may touch the views, and the first visible hint triggers
        // one load.
        mPrepared = true;
        mLoaded = false;

        //菜单展开半径
        radius = ScreenUtils.dp2px(getContext(), 100);
        // A hint that came before the views existed is applied now.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    private ImageView               mCircleImageView;          //头像
    private int                     radius;                    //半径

    /**
     * 添加展开菜单的动画
     */
    private void showEnterAnim() {
        {
            for (int i = 0; i < 3; i++) {

                AnimatorSet set = new AnimatorSet();
                // Angle is i times 45 degrees. For i = 0 the target is (-radius, 0), for i = 1
                // about (-0.71 radius, -0.71 radius), and for i = 2 about (0, -radius); negative Y
                // moves the item up.
                double v = Math.PI * 0.25 * i;
                double mx = -Math.cos(v);        //图标要移动的X坐标
                double my = -Math.sin(v);        //图标要移动的Y坐标
                mx *= radius;
                my *= radius;
                // Each item starts at a quarter of its offset and flies out to the full offset
                // while fading in. set.setDuration(500) below applies 500 ms to every child
                // animation, including the alpha one.
                set.playTogether(
                        ObjectAnimator.ofFloat(imageViews.get(i), "translationX", (float) (mx * 0.25), (float) mx),
                        ObjectAnimator.ofFloat(imageViews.get(i), "translationY", (float) (my * 0.25), (float) my),
                        ObjectAnimator.ofFloat(imageViews.get(i), "alpha", 0, 1).setDuration(2000)
                );

                set.setInterpolator(new OvershootInterpolator());       //回荡插值器
                // Delays of 100, 200 and 300 ms for items 0, 1 and 2 make them arrive one after
                // another.
                set.setDuration(500).setStartDelay((i + 1) * (100));       //设置动画执行时间和延迟时间，实现每个动画的徐徐到来的效果
                set.start();
            }
            // The flag flips when the animations start, not when they end, so a tap during the
            // animation already treats the menu as open.
            mFlag = true;
        }
    }

    /**
     * 取消展开菜单的动画
     */
    private void showExitAnim() {
        {
            // Runs in reverse order: delays are 100 ms for item 2, 200 ms for item 1 and 300 ms
            // for item 0, so video leaves first and collection last.
            for (int i = 2; i > -1; i--) {

                AnimatorSet set = new AnimatorSet();
                double v = Math.PI * 0.25 * i;
                double mx = -Math.cos(v);        //图标要移动的X坐标
                double my = -Math.sin(v);        //图标要移动的Y坐标
                mx *= radius;
                my *= radius;

                // Mirrors the enter animation, moving from the full offset back to a quarter of it
                // while fading out. The set's 300 ms duration replaces the 1000 ms given to the
                // alpha animator.
                set.playTogether(
                        ObjectAnimator.ofFloat(imageViews.get(i), "translationX", (float) mx, (float) (mx * 0.25)),
                        ObjectAnimator.ofFloat(imageViews.get(i), "translationY", (float) my, (float) (my * 0.25)),
                        ObjectAnimator.ofFloat(imageViews.get(i), "alpha", 1, 0).setDuration(1000)
                );

                set.setInterpolator(new AccelerateInterpolator());       //加速插值器
                set.setDuration(300).setStartDelay((3 - i) * 100);       //设置动画执行时间和延迟时间
                set.start();
            }
            // Cleared right away, so onClick and the feed's touch listener treat the menu as
            // closed while it is still animating.
            mFlag = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This is a lazy first load. mPrepared ensures the views exist, and mLoaded lets the load
        // run once per view creation. A hint that arrives before onViewCreated is applied there.
        if (isVisibleToUser && mPrepared && !mLoaded) {
            mLoaded = true;
            // The background image is set only on this first load, not in onViewCreated.
            mBgIV.setImageResource(R.drawable.grow_bg);
            getGrowInfo();

            String currentStudentBirth = PreferenceUtil.getCurrentStudentBirth();

            // A missing birth date brings up a dialog that offers to edit it each time this first
            // load runs; the OK button opens the baby edit page with the current student id
            // formatted into the path.
            if (TextUtils.isEmpty(currentStudentBirth)) {

                AlertDialog instance = AlertDialog.getInstance(null, getString(R.string.birth_empty), getString(R.string.setting_now), getString(R.string.cancel));
                instance.setOkClickListener(new AlertDialog.OKClickListener() {
                    @Override
                    public void okClick() {
                        SubActivity.startActivity(getContext(), String.format(Constants.MY_BABY_EDIT, PreferenceUtil.getCurrentStudentId()), getString(R.string.baby_manager));
                    }
                });
                instance.show(getFragmentManager(), null);
            } else {

                // The first-open flag is cleared before the dialog shows, so the birth date
                // confirmation appears only while the stored flag is still true, whatever the user
                // taps.
                if (PreferenceUtil.isFirstOpenGrow()) {
                    PreferenceUtil.setFirstOpenGrow(false);
                    //如果生日时间不为空，要提示用户确认生日时间
                    AlertDialog instance = AlertDialog.getInstance(null, getString(R.string.birth_confirm, currentStudentBirth), getString(R.string.edit_now), getString(R.string.publish_continue));
                    instance.setOkClickListener(new AlertDialog.OKClickListener() {
                        @Override
                        public void okClick() {
                            SubActivity.startActivity(getContext(), String.format(Constants.MY_BABY_EDIT, PreferenceUtil.getCurrentStudentId()), getString(R.string.baby_manager));
                        }
                    });
                    instance.show(getFragmentManager(), null);
                }
            }
        }
    }

    private SwipeRefreshLayout   mSRL;
    private TextView             mNameTV;
    private TextView             ageTV;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildChangeEvent(ChildChangeEvent event) {
        // Updates the avatar, sex icon and age from the event. The name text is not changed and no
        // reload is started.
        ImageLoadUtil.displayRound(this, mCircleImageView, event.getPhotoUrl(), R.drawable.default_child_head);
        mNameTV.setCompoundDrawablesWithIntrinsicBounds(event.getSex() == 0 ? R.drawable.icon_male : R.drawable.icon_female, 0, 0, 0);
        if (TextUtils.isEmpty(event.getAge())) {
            ageTV.setVisibility(View.GONE);
        } else {
            ageTV.setText(event.getAge());
            ageTV.setVisibility(View.VISIBLE);
        }
    }

    private GrowAxisAdapter mAxisAdapter;

    @Override
    public void onSuccess(BabyGrowInfo info) {
        // The spinner stops and any delete progress dialog is closed first; any exception from
        // dismiss is swallowed.
        mSRL.setRefreshing(false);
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {

        }
        // Builds one flat list of typed row objects. GrowAdapter picks a layout for each row from
        // its class.
        List<Object> data = new ArrayList<>();
        // A null result, a null list or an empty list all lead to the single empty row at the end.
        if (info.getResData() != null && info.getResData().getResultList() != null && info.getResData().getResultList().size() > 0) {
            List<BabyGrowInfo.DataInfo.MediaInfo> resultList = info.getResData().getResultList();
            mMonthMap = new ArrayMap<>();
            for (BabyGrowInfo.DataInfo.MediaInfo mediaInfo : resultList) {
                // Only the first record of each age-month adds a header row. The stored value is
                // that header's index in data plus 2, so the first header at index 0 is stored as
                // 2, and a header that lands at index 9 is stored as 11.
                if (!mMonthMap.containsKey(mediaInfo.getAgeMonth())) {
                    mMonthMap.put(mediaInfo.getAgeMonth(), data.size() + 2);
                    GrowAgeInfo ageInfo = new GrowAgeInfo();
                    ageInfo.setAge(mediaInfo.getAgeMonth());
                    data.add(ageInfo);
                }

                // Each record adds one date row, placed before its groups' rows.
                GrowDateInfo dateInfo = new GrowDateInfo();
                dateInfo.setDateTime(mediaInfo.getShotDate());
                dateInfo.setDay(mediaInfo.getAgeDay());
                data.add(dateInfo);
                if (mediaInfo.getMediaData() != null && mediaInfo.getMediaData().size() > 0) {
                    List<BabyGrowInfo.DataInfo.MediaInfo.MediaData> mediaData = mediaInfo.getMediaData();

                    //所有成长照片集合，包含多图成长记录
                    List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> mediaDetailListAll = new ArrayList<>();
                    // First pass: only medias with neither a video id nor a video URL are
                    // collected, and each is tagged with its group's content and id. The same list
                    // object is then given to every single and multi-media row of this record.
                    for (BabyGrowInfo.DataInfo.MediaInfo.MediaData group : mediaData) {
                        if (group.getMedias() != null && group.getMedias().size() > 0) {
                            List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> medias = group.getMedias();
                            for (BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail detail : medias) {
                                if (TextUtils.isEmpty(detail.getVideoId()) && TextUtils.isEmpty(detail.getVideoUrl())) {
                                    detail.setContent(group.getContent());
                                    detail.setGroupId(group.getId());
                                    mediaDetailListAll.add(detail);
                                }
                            }
                        }
                    }

                    // Second pass turns each group into rows. Groups with null or empty medias add
                    // nothing.
                    for (BabyGrowInfo.DataInfo.MediaInfo.MediaData group : mediaData) {
                        if (group.getMedias() == null) {
                            continue;
                        }
                        int size = group.getMedias().size();
                        if (size > 0) {
                            if (size == 1) {
                                //单个媒体文件
                                BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail detail = group.getMedias().get(0);
                                // A separate content row is added only for a single video whose
                                // group has text; a single photo gets no such row.
                                if (!TextUtils.isEmpty(detail.getVideoId()) || !TextUtils.isEmpty(detail.getVideoUrl())) {
                                    if (!TextUtils.isEmpty(group.getContent())) {
                                        //文本类型
                                        GrowContentInfo contentInfo = new GrowContentInfo();
                                        contentInfo.setContent(group.getContent());
                                        data.add(contentInfo);
                                    }
                                }
                                // The group's self-sent flag is copied onto the media so the row
                                // can read it.
                                detail.setSelfSent(group.getSelfSent());

                                // The single row carries its own media fields plus the record-wide
                                // photo list collected in the first pass.
                                GrowSingleInfo singleInfo = new GrowSingleInfo();
                                singleInfo.setId(detail.getId());
                                singleInfo.setMediaUrl(detail.getMediaUrl());
                                singleInfo.setSourceFileDelete(detail.getSourceFileDelete());
                                singleInfo.setVideoId(detail.getVideoId());
                                singleInfo.setVideoUrl(detail.getVideoUrl());
                                singleInfo.setMediaDetailList(mediaDetailListAll);
                                data.add(singleInfo);

                                // Each media row is followed by an action row with the group's
                                // label, content, id, date and self-sent flag, plus one-element
                                // lists of the media's URL and id.
                                GrowActionInfo actionInfo = new GrowActionInfo();
                                actionInfo.setShotAddress(detail.getShotAddress());
                                actionInfo.setLabelInfo(group.getLabel());
                                actionInfo.setContent(group.getContent());
                                actionInfo.setGroupId(group.getId());
                                actionInfo.setShotDate(group.getShotDate());
                                //大种类布局也要设置个性化标识
                                actionInfo.setSelfSent(group.getSelfSent());
                                List<String> imgs = new ArrayList<>();
                                imgs.add(detail.getMediaUrl());
                                actionInfo.setImgUrls(imgs);
                                List<String> ids = new ArrayList<>();
                                ids.add(detail.getId());
                                actionInfo.setImgIds(ids);
                                data.add(actionInfo);
                            } else {

                                // URLs and ids of every media in the group are collected in order
                                // for the action row, and each media gets the group's self-sent
                                // flag.
                                List<String> imgs = new ArrayList<>();
                                List<String> ids = new ArrayList<>();
                                for (BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail detail : group.getMedias()) {
                                    detail.setSelfSent(group.getSelfSent());
                                    imgs.add(detail.getMediaUrl());
                                    ids.add(detail.getId());
                                }
                                //多个媒体文件 从第一个文件的拍摄地址取位置信息
                                if (size > 3) {
                                    GrowMediaInfo mediaInfo1 = new GrowMediaInfo();
                                    mediaInfo1.setMediaDetailList(group.getMedias().subList(0, 3));
                                    mediaInfo1.setMediaDetailListAll(mediaDetailListAll);
                                    data.add(mediaInfo1);

                                    if (size > 6) {
                                        GrowMediaInfo growMedia = new GrowMediaInfo();
                                        growMedia.setMediaDetailList(group.getMedias().subList(3, 6));
                                        growMedia.setMediaDetailListAll(mediaDetailListAll);
                                        data.add(growMedia);

                                        GrowMediaInfo growMedia1 = new GrowMediaInfo();
                                        growMedia1.setMediaDetailList(group.getMedias().subList(6, size));
                                        growMedia1.setMediaDetailListAll(mediaDetailListAll);
                                        data.add(growMedia1);
                                    } else {
                                        GrowMediaInfo growMedia = new GrowMediaInfo();
                                        growMedia.setMediaDetailList(group.getMedias().subList(3, size));
                                        growMedia.setMediaDetailListAll(mediaDetailListAll);
                                        data.add(growMedia);
                                    }
                                } else {
                                    // Two or three medias fit in one row that holds the whole
                                    // list.
                                    GrowMediaInfo mediaInfo1 = new GrowMediaInfo();
                                    mediaInfo1.setMediaDetailList(group.getMedias());
                                    mediaInfo1.setMediaDetailListAll(mediaDetailListAll);
                                    data.add(mediaInfo1);
                                }
                                GrowActionInfo actionInfo = new GrowActionInfo();
                                // The address shown for a multi-media group is taken from its
                                // first media only.
                                actionInfo.setShotAddress(group.getMedias().get(0).getShotAddress());
                                actionInfo.setLabelInfo(group.getLabel());
                                actionInfo.setContent(group.getContent());
                                actionInfo.setGroupId(group.getId());
                                actionInfo.setShotDate(group.getShotDate());
                                actionInfo.setSelfSent(group.getSelfSent());
                                actionInfo.setImgUrls(imgs);
                                actionInfo.setImgIds(ids);
                                data.add(actionInfo);
                            }
                        }
                    }
                }
            }
            // A line row closes the feed, so the last adapter position, which itemClick uses for
            // birth, lands on it.
            mEmpty = false;
            //线
            GrowLineInfo growLineInfo = new GrowLineInfo();
            data.add(growLineInfo);
            mAdapter.setData(data);
        } else {
            // The empty state replaces the whole list with one row and turns off the swipe and
            // timeline actions.
            mEmpty = true;
            GrowEmptyInfo emptyInfo = new GrowEmptyInfo();
            data.add(emptyInfo);
            mAdapter.setData(data);
        }
    }

    @Override
    public void onAxisSuccess(BabyGrowAxis axis) {
        if (axis.getResData() != null && axis.getResData().size() > 0) {
            List<BabyGrowAxis.ResData> resData = axis.getResData();
            // The server's list is changed in place: [A, B] becomes [null, 今天, A, B, 出生]. The two
            // label strings must match the checks in itemClick.
            BabyGrowAxis.ResData today = new BabyGrowAxis.ResData();
            today.setAgeMonth("今天");
            resData.add(0, today);
            resData.add(0, null);
            BabyGrowAxis.ResData birth = new BabyGrowAxis.ResData();
            birth.setAgeMonth("出生");
            resData.add(birth);
            mAxisAdapter.setData(axis.getResData());
        } else {
            // No months clears the drawer list instead of keeping stale entries.
            mAxisAdapter.clearData();
        }
    }

    @Override
    public void onFail(final String msg) {
        // The callback is dropped when the fragment has no activity or the activity is finishing.
        // Otherwise the toast and spinner reset are posted to the UI thread.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty message falls back to the generic network error string.
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtils.show(getContext(), R.string.net_err);
                        } else {
                            ToastUtils.show(getContext(), msg);
                        }
                        mSRL.setRefreshing(false);
                    }
                });
            }
        }
    }

    @Override
    public void onTokenInvalid() {
        // An invalid token shows a toast and opens the login screen; the feed is left as it was.
        ToastUtils.show(getContext(), R.string.login_again);
        LoginActivity.startActivity(getContext());
    }

    @Override
    public void onDeleteSucess() {
        // The reload's onSuccess also dismisses the progress dialog that groupDelete showed.
        getGrowInfo();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the fragment goes away, and any exception from that is
        // swallowed.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
        // Unregistering stops the @Subscribe handlers, which use the view fields nulled below.
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            // Detaching the presenter and clearing the field makes later getGrowInfo calls do
            // nothing.
            mPresenter.detach();
            mPresenter = null;
        }
        // Clearing both adapters from their lists and nulling the view fields releases the views
        // and adapters along with the fragment.
        mRV.setAdapter(null);
        mAdapter = null;
        mRV = null;
        circle_menu_cancel_ids = null;
        navigationView = null;
        if (mMonthMap != null) {
            mMonthMap.clear();
            mMonthMap = null;
        }
        mDrawerLayout = null;
        mCircleImageView = null;
        mAppBarLayout = null;
        axisRV.setAdapter(null);
        mAxisAdapter = null;
        axisRV = null;
        mBgIV = null;
        constraintLayout = null;
        mNameTV = null;
        ageTV = null;
        mSRL = null;
    }

    @Override
    public void onClick(View v) {
        // Captured once per click for the plus button debounce; the toolbar branch reads its own
        // timestamp.
        long time = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.circle_menu_button_1:

                //如果生日为空，点击+弹出选择框，去编辑生日
                String currentStudentBirth = PreferenceUtil.getCurrentStudentBirth();

                // Without a birth date the plus button only shows the edit prompt and returns, so
                // the menu never opens.
                if (TextUtils.isEmpty(currentStudentBirth)) {

                    AlertDialog instance = AlertDialog.getInstance(null, getString(R.string.birth_empty), getString(R.string.setting_now), getString(R.string.cancel));
                    instance.setOkClickListener(new AlertDialog.OKClickListener() {
                        @Override
                        public void okClick() {
                            SubActivity.startActivity(getContext(), String.format(Constants.MY_BABY_EDIT, PreferenceUtil.getCurrentStudentId()), getString(R.string.baby_manager));
                        }
                    });
                    instance.show(getFragmentManager(), null);
                    return;
                }

                // Toggles at most once per second: a second tap 400 ms after an accepted one is
                // ignored.
                if (time - mLastClickTime > 1000) {
                    mLastClickTime = time;
                    if (mFlag) {
                        showExitAnim();
                    } else {
                        showEnterAnim();
                    }
                }
                break;
            case R.id.circle_menu_collection:
                // Each menu item first closes the fan, then opens its screen, then reports its own
                // fixed tag string through MelririaHook.setData.
                showExitAnim();
                // Opens the class collection screen; the extra arguments are passed through to
                // SubActivity unchanged.
                SubActivity.startActivity(getContext(), Constants.CLASS_COLLECTION, getString(R.string.class_collection), true, "choose", "选择", 2, false);
                MelririaHook.setData("CZ_30000_001_03");
                break;
            case R.id.circle_menu_pic:
                showExitAnim();
                // The picker is a shared instance, so all its options are set again here:
                // multi-select up to 9 images, with no crop, face upload or filter.
                ImagePicker instance = ImagePicker.getInstance();
                instance.setCrop(false);
                instance.setUpLoadFace(false);
                instance.setUseFilter(false);
                instance.setMultiMode(true);
                instance.setSelectLimit(9);
                Intent intent = new Intent(getContext(), ImageGridActivity.class);
                // The result comes back in onActivityResult under REQUEST_PIC.
                startActivityForResult(intent, REQUEST_PIC);
                MelririaHook.setData("CZ_30000_001_02");
                break;
            case R.id.circle_menu_video:
                showExitAnim();
                startVideoCrop();
                MelririaHook.setData("CZ_30000_001_01");
                break;
            // The header gallery icon and the collapsed-bar cloud icon open the same cloud gallery
            // screen.
            case R.id.gallery_iv:
            case R.id.cloud_gallery_iv:
                SubActivity.startActivity(getContext(), Constants.CHILDREN_FOLDER, getString(R.string.cloud_gallery), true, "batch", null, 1, false);
                break;
            case R.id.timeline_iv:
                //添加时间线点击事件
                if (mEmpty) {
                    return;
                }
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.toolbar:
                //双击标题栏回到顶部
                long now = System.currentTimeMillis();
                // Taps less than 800 ms apart scroll to the top and expand the app bar.
                // lastClickTime updates on every tap, so three quick taps trigger this twice.
                if (now - lastClickTime < 800) {
                    mRV.smoothScrollToPosition(0);
                    if (mAppBarLayout != null) {
                        mAppBarLayout.setExpanded(true, true);
                    }
                }

                lastClickTime = now;
                break;
        }

    }

    /**
     * 启动小视频录制
     */
    private void startVideoCrop() {

        // If storage, camera and audio permissions are all held, recording starts at once;
        // otherwise they are requested through XXPermissions.
        if (XXPermissions.isHasPermission(getContext().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            startCropVideo();
        } else {
            XXPermissions.with(getActivity()).permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean all) {
                    // Recording starts only when every permission was granted; a partial grant
                    // also reaches noPermission.
                    if (all) {
                        startCropVideo();
                    }
                }

                @Override
                public void noPermission(List<String> denied, boolean never) {

                    // A permanent denial shows a toast and opens the app's permission settings;
                    // any other denial only shows a toast.
                    if (never) {
                        ToastUtils.show(getContext(), "被永久拒绝授权，请手动授予权限");
                        XXPermissions.gotoPermissionSettings(getContext().getApplicationContext());
                    } else {
                        ToastUtils.show(getContext(), "获取权限失败");
                    }
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Declared outside the switch and used only by the video branch.
        String taskPath = null;
        switch (requestCode) {

            case REQUEST_CROP: {
                // A cancelled recording or a result without data does nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int type = data.getIntExtra("result_type", 0);
                    // Result types 4001 and 4002 carry the path under different extras; any other
                    // type leaves the path null and returns.
                    if (type == 4001) {
                        taskPath = data.getStringExtra("crop_path");
                    } else if (type == 4002) {
                        taskPath = data.getStringExtra("output_path");
                    }
                    if (taskPath == null) {
                        return;
                    }

                    // Coordinates start at 0 and are replaced by the location client's last known
                    // location when both the client and a location exist.
                    double lat = 0;
                    double lng = 0;

                    if (KinderGartenApplication.getInstance().getmLocationClient() != null) {
                        AMapLocation aMapLocation = KinderGartenApplication.getInstance().getmLocationClient().getLastKnownLocation();
                        if (aMapLocation != null) {
                            lat = aMapLocation.getLatitude();
                            lng = aMapLocation.getLongitude();
                        }
                    }

                    //视频使用第一帧封面图片作为路径
                    String videoThumbnail = FileUtils.getVideoThumbnail(taskPath);
                    // When no thumbnail comes back, path and thumb path stay unset; the video path
                    // is always set.
                    List<CookieInfo.MediaInfo> infoList = new ArrayList<>();

                    CookieInfo.MediaInfo mediaInfo = new CookieInfo.MediaInfo();
                    // A coordinate of exactly 0 is treated as unknown and sent as an empty string;
                    // any other value is sent as its number text, so 31.2 becomes "31.2".
                    mediaInfo.setLatitude(String.valueOf(lat == 0? "" : lat));
                    mediaInfo.setLongitude(String.valueOf(lng == 0? "" : lng));
                    if (!TextUtils.isEmpty(videoThumbnail)) {
                        mediaInfo.setPath(videoThumbnail);
                        mediaInfo.setThumbPath(videoThumbnail);
                    }
                    // The take time is the current time in milliseconds, because the recording was
                    // just made.
                    mediaInfo.setTakeTime(String.valueOf(System.currentTimeMillis()));
                    mediaInfo.setVideoPath(taskPath);
                    infoList.add(mediaInfo);
                    // A one-element list goes to the add screen with the video title.
                    SubActivity.startActivity(getContext(), Constants.GROW_ADD, getString(R.string.video_add), infoList);
                }

            }
            break;
            case REQUEST_PIC: {
                // The picker reports success with RESULT_CODE_ITEMS, not RESULT_OK. data is used
                // without a null check.
                if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images == null || images.size() == 0) {
                        return;
                    }

                    List<CookieInfo.MediaInfo> infoList = new ArrayList<>();
                    // One device location is read and shared by every image that has no
                    // coordinates of its own.
                    double lat = 0;
                    double lng = 0;

                    if (KinderGartenApplication.getInstance().getmLocationClient() != null) {
                        AMapLocation aMapLocation = KinderGartenApplication.getInstance().getmLocationClient().getLastKnownLocation();
                        if (aMapLocation != null) {
                            lat = aMapLocation.getLatitude();
                            lng = aMapLocation.getLongitude();
                        }
                    }
                    for (ImageItem info : images) {

                        //如果没有路径，过滤掉这些脏数据
                        String url = info.getPath();
                        // Images without a path are skipped, so infoList can end up smaller than
                        // images.
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }

                        // Only a coordinate that is exactly 0 is replaced with the device
                        // location.
                        if (info.getLongitude() == 0) {
                            info.setLongitude(lng);
                        }
                        if (info.getLatitude() == 0) {
                            info.setLatitude(lat);
                        }

                        CookieInfo.MediaInfo mediaInfo = new CookieInfo.MediaInfo();
                        mediaInfo.setImageId(info.getImageId());
                        // Below Android Q the file path is sent; from Q on the content URI is
                        // sent, because scoped storage limits direct file paths.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            mediaInfo.setPath(info.getPath());
                        } else {
                            mediaInfo.setPath(info.getFileUri());
                        }
                        mediaInfo.setThumbPath(info.getThumbPath());
                        mediaInfo.setLatitude(String.valueOf(info.getLatitude() == 0 ? "" : info.getLatitude()));
                        mediaInfo.setLongitude(String.valueOf(info.getLongitude() == 0 ? "" : info.getLongitude()));
                        // The picker's take time is in seconds and is turned into milliseconds, so
                        // 5 becomes 5000; a take time of 0 is replaced with the current time.
                        mediaInfo.setTakeTime(String.valueOf(info.getTakeTime() == 0 ? System.currentTimeMillis() : info.getTakeTime() * 1000L));
                        infoList.add(mediaInfo);
                    }
                    // If every image was skipped, the add screen is not opened.
                    if (infoList.size() > 0) {
                        SubActivity.startActivity(getContext(), Constants.GROW_ADD, getString(R.string.pic_add), infoList);
                    }
                }
            }
        }

    }

    /**
     * 启动视频录制
     */
    private void startCropVideo() {

        // Fixed recording settings: 25 fps, GOP 5, a 15 second maximum and a 3 second minimum. The
        // mode numbers are passed on as they are.
        AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                .setFrameRate(25)
                .setGop(5)
                .setCropMode(VideoDisplayMode.SCALE)
                .setVideoQuality(VideoQuality.HD)
                .setResolutionMode(3)
                .setRatioMode(0)
                .setSortMode(0)
                .setCropUseGPU(false)
                .setRecordMode(2)
                .setBeautyLevel(80)
                .setBeautyStatus(false)
                .setCameraType(CameraType.BACK)
                .setFlashType(FlashType.OFF)
                .setMaxDuration(15 * 1000)
                .setMinDuration(3000)
                .setNeedClip(true)
                .build();
        // getActivity serves only as the Intent context; startCropForResult uses the fragment's
        // own startActivityForResult.
        startCropForResult(getActivity(), REQUEST_CROP, recordParam);
    }

    private void startCropForResult(Activity activity, int requestCode,
                                    AliyunSnapVideoParam param) {

        // Extras are looked up by key string, so renaming any key here changes what the media
        // screen receives.
        Intent intent = new Intent(activity, MediaActivity.class);
        intent.putExtra("sort_mode", param.getSortMode());
        intent.putExtra("video_resolution", param.getResolutionMode());
        intent.putExtra("video_ratio", param.getRatioMode());
        intent.putExtra("need_record", param.isNeedRecord());
        intent.putExtra("video_quality", param.getVideoQuality());
        intent.putExtra("video_codec", param.getVideoCodec());
        intent.putExtra("video_gop", param.getGop());
        intent.putExtra("video_bitrate", param.getVideoBitrate());
        intent.putExtra("video_framerate", param.getFrameRate());
        intent.putExtra("crop_mode", param.getScaleMode());
        intent.putExtra("min_crop_duration",
                param.getMinCropDuration());
        intent.putExtra("min_video_duration",
                param.getMinVideoDuration());
        intent.putExtra("max_video_duration",
                param.getMaxVideoDuration());
        intent.putExtra("record_mode", param.getRecordMode());
        intent.putExtra("filter_list", param.getFilterList());
        intent.putExtra("beauty_level", param.getBeautyLevel());
        intent.putExtra("beauty_status", param.getBeautyStatus());
        intent.putExtra("camera_type", param.getCameraType());
        intent.putExtra("falsh_type", param.getFlashType());
        intent.putExtra("need_clip", param.isNeedClip());
        intent.putExtra("max_duration", param.getMaxDuration());
        intent.putExtra("min_duration", param.getMinDuration());
        intent.putExtra("crop_use_gpu", param.isCropUseGPU());

        // Starting from the fragment sends the result back to this fragment's onActivityResult
        // with REQUEST_CROP.
        startActivityForResult(intent, requestCode);

    }

    @Override
    public void itemClick(String needLocationMonth) {

        // The drawer closes before any scroll, even for a month that is not in mMonthMap.
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        // The 今天 entry scrolls to the top and expands the app bar; the 出生 entry scrolls to the
        // last row.
        if (TextUtils.equals("今天", needLocationMonth)) {
            mRV.scrollToPosition(0);
            if (mAppBarLayout != null) {
                mAppBarLayout.setExpanded(true, true);
            }
            return;
        }
        if (TextUtils.equals("出生", needLocationMonth)) {
            mRV.scrollToPosition(mAdapter.getItemCount() - 1);
            return;
        }
        // Positions come from onSuccess; a month that has no header row in the feed does nothing.
        Integer position = mMonthMap.get(needLocationMonth);
        if (position == null) {
            return;
        }
        // 默认打开第一个月为顶部
        if (position == 2) {
            // The first month header is stored as 2, so it scrolls to position 0 instead.
            position = 0;
        }
        mRV.scrollToPosition(position);

    }

    //删除成长记录以后，刷新成长页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelete(GrowInfoDeleteEvent event) {
        // The reload refreshes both the feed and the month axis.
        getGrowInfo();
    }

    //成功添加成长记录以后，刷新成长页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendSuccess(GrowSendSuccessEvent event) {
        getGrowInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        // Unlike onChildChangeEvent, this replaces the name as well as the avatar, sex icon and
        // age.
        if (TextUtils.isEmpty(event.getStudentPhoto())) {
            mCircleImageView.setImageResource(R.drawable.default_child_head);
        } else {
            ImageLoadUtil.displayRound(this, mCircleImageView, event.getStudentPhoto(), R.drawable.default_child_head);
        }
        mNameTV.setText(event.getStudentName());

        mNameTV.setCompoundDrawablesWithIntrinsicBounds(event.getStudentSex() == 0 ? R.drawable.icon_male : R.drawable.icon_female, 0, 0, 0);
        if (TextUtils.isEmpty(event.getStudentAge())) {
            ageTV.setVisibility(View.GONE);
        } else {
            ageTV.setVisibility(View.VISIBLE);
            ageTV.setText(event.getStudentAge());
        }
        // Fetches with the student and user ids from the event, not from preferences, and shows
        // the spinner until a result arrives.
        if (mPresenter != null) {
            mSRL.setRefreshing(true);
            mPresenter.getGrowInfo(event.getStudentId(), event.getUserId(), 1);
            mPresenter.getGrowAxis(event.getStudentId());
        }
    }

    /**
     * 获取成长记录信息
     */
    private void getGrowInfo() {
        // Sends two separate requests for the current student; their results arrive independently
        // in onSuccess and onAxisSuccess.
        if (mPresenter != null) {
            String currentStudentId = PreferenceUtil.getCurrentStudentId();
            mPresenter.getGrowInfo(currentStudentId, PreferenceUtil.getUserId(), 1);
            mPresenter.getGrowAxis(currentStudentId);
        }
    }

    private AppBarLayout mAppBarLayout;

    //删除成长记录组
    @Override
    public void groupDelete(final String groupId, final List<String> ids) {
        // Null button texts are passed, so the dialog's own defaults are used.
        AlertDialog instance = AlertDialog.getInstance(null, getString(R.string.group_delete_msg), null, null);
        instance.setOkClickListener(new AlertDialog.OKClickListener() {
            @Override
            public void okClick() {
                //调用删除接口
                if (mPresenter != null) {
                    try {
                        // The progress dialog is built once and reused; back can cancel it, but
                        // touches outside it cannot. Any exception while showing it is ignored so
                        // the delete still runs.
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog(getContext());
                            mProgressDialog.setCancelable(true);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.setMessage(getString(R.string.progress_wait));
                        }
                        mProgressDialog.show();
                    } catch (Exception e) {
                    }
                    // groupId and ids from the adapter go to the presenter unchanged; success
                    // comes back through onDeleteSucess.
                    mPresenter.deleteGrowInfo(groupId, ids);
                }
            }
        });
        instance.show(getFragmentManager(), null);
    }
}
