/*
 * Shows a paged feed of posts in a staggered grid and lets the user start a new post from photos
 * or video. The scroll listener and pull-to-refresh ask XiuPresenter for a page, and the XiuView
 * callbacks onSuccess, onFail and onTokenInvalid settle the result; all of these share mPageNum,
 * mLoading and mHasMore. The add button opens XiuActionDialog, whose itemClick starts the image
 * picker or the video recorder; onActivityResult turns what comes back into MediaInfo items and
 * opens the note editor. onViewCreated must build the presenter and set mPrepared before
 * setUserVisibleHint may load, and the EventBus registration from onCreate is undone in onDestroy.
 */
package com.dormenix.kgparent.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.demo.crop.MediaActivity;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.aliyun.video.common.utils.ToastUtils;
import com.ixvafen.imagepicker.ImagePicker;
import com.ixvafen.imagepicker.bean.ImageItem;
import com.ixvafen.imagepicker.ui.ImageGridActivity;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.LoginActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.adapter.XiuAdapter;
import com.dormenix.kgparent.bean.CookieInfo;
import com.dormenix.kgparent.bean.XiuInfo;
import com.dormenix.kgparent.event.LikeEvent;
import com.dormenix.kgparent.mvp.XiuPresenter;
import com.dormenix.kgparent.mvp.XiuView;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.FileUtils;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XiuFragment extends Fragment implements XiuActionDialog.OnItemClick, XiuView, XiuAdapter.LikeClicklistener {

    /**
     * onActivityResult uses these codes to tell picked images apart from a recorded or cropped
     * video.
     */
    private static final int REQUEST_PIC = 100;
    private static final int REQUEST_CROP = 101;

    private SwipeRefreshLayout mSRL;
    private RecyclerView mRV;
    private ImageView mAddIV;
    private XiuAdapter mAdapter;

    /**
     * mPrepared turns true once the views and presenter exist, and mLoaded stops the visible hint
     * from loading twice; onViewCreated resets both each time the view is rebuilt.
     */
    private boolean mPrepared;
    private boolean mLoaded;
    /**
     * mLoading blocks a second load-more while one is pending, and mHasMore comes from the
     * server's page count; the scroll listener reads both.
     */
    private boolean mLoading;
    private boolean mHasMore;
    /**
     * mPageNum is the page last requested; a failed load-more steps it back by one.
     */
    private int mPageNum;

    /**
     * Time of the last tap on the title, used to detect a double tap.
     */
    private long lastClickTime;

    private XiuPresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so like events can arrive before the view
        // exists; onLikeEvent checks mAdapter for null for that reason.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xiu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSRL = view.findViewById(R.id.srl);
        mRV = view.findViewById(R.id.rv);
        mAddIV = view.findViewById(R.id.add_iv);

        mSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes onSuccess replace the list through setData instead of
                // appending.
                mPageNum = 1;
                mPresenter.getXiuInfo(PreferenceUtil.getUserId(), mPageNum);
            }
        });

        mRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Items in span 0 get 20 on the left and 10 on the right, and other spans get the
                // mirror; two 10s meet between columns, giving a 20 gap like the outer edges.
                int position = ((StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams()).getSpanIndex();
                outRect.top = 20;
                if (position == 0) {
                    outRect.left = 20;
                    outRect.right = 10;
                } else {
                    outRect.right = 20;
                    outRect.left = 10;
                }
            }
        });
        mAdapter = new XiuAdapter(getContext(), this, this);
        mRV.setAdapter(mAdapter);

        mRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Needs more pages on the server and no request in flight, and the check runs
                    // only once scrolling has stopped.
                    if (mHasMore && !mLoading) {
                        // True at the bottom: with range 3000 and extent 1000, an offset of 2000
                        // gives 3000 >= 3000 and loads the next page.
                        if((recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >= recyclerView.computeVerticalScrollRange()) {
                            // The loading footer goes in first; onSuccess and onFail remove it
                            // whenever mPageNum > 1.
                            mAdapter.addFoot();
                            mPageNum++;
                            mPresenter.getXiuInfo(PreferenceUtil.getUserId(), mPageNum);
                            mLoading = true;
                        }
                    }
                }
            }
        });

        // This only shows the spinner and does not fire onRefresh; the first load comes from
        // setUserVisibleHint, and every presenter callback clears the spinner.
        mSRL.setRefreshing(true);

        mAddIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the button down 300 px while the dialog is open; showAddBtn plays the
                // reverse slide.
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, 300).setDuration(300);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
                XiuActionDialog dialog = new XiuActionDialog();
                dialog.setItemClick(XiuFragment.this);
                dialog.show(getFragmentManager(), null);
            }
        });

        view.findViewById(R.id.title_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeOfClick = System.currentTimeMillis();
                // Two taps within 800 ms scroll to the top; taps at 1000 and 1500 give 500 < 800.
                // The time updates on every tap, so a quick third tap scrolls again.
                if (timeOfClick - lastClickTime < 800) {
                    mRV.smoothScrollToPosition(0);
                }
                lastClickTime = timeOfClick;
            }
        });

        // The listeners above read mPresenter only when they fire, so creating it here is in time
        // for every one of them.
        mPresenter = new XiuPresenter();
        mPresenter.attach(this);

        // The visibility hint can arrive before the view exists, so mPrepared tells
        // setUserVisibleHint that the views and presenter are ready, and such a hint is applied
        // here.
        mPrepared = true;
        // Paging state starts fresh whenever the view is recreated.
        mLoaded = false;
        mLoading = false;
        mHasMore = false;
        mPageNum = 1;
        // Replays a visible hint that arrived while mPrepared was still false.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onViewCreated, mPrepared is false, so the null presenter is never touched;
        // afterwards mLoaded limits this to one load per view.
        if (isVisibleToUser && mPrepared && !mLoaded) {
            mPresenter.getXiuInfo(PreferenceUtil.getUserId(), mPageNum);
            mLoaded = true;
        }
    }

    /**
     * Called by XiuActionDialog with the chosen action.
     */
    @Override
    public void itemClick(int type) {
        // Type 1 opens the photo picker in multi mode with at most 9 images and no crop. Any other
        // type goes to video.
        if (type == 1) {
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.setCrop(false);
            imagePicker.setUpLoadFace(false);
            imagePicker.setUseFilter(true);
            imagePicker.setMultiMode(true);
            imagePicker.setSelectLimit(9);
            Intent intent = new Intent(getContext(), ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_PIC);
        } else {
            startVideoCrop();
        }
    }

    //裁剪视频
    private void startVideoCrop() {
        // If all four permissions are already held the recorder opens at once; otherwise it opens
        // only after all four are granted.
        if (XXPermissions.isHasPermission(getContext().getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO")) {
            startCropVideo();
        } else {
            XXPermissions.with(getActivity())
                    .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO").request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    // A partial grant also reaches noPermission; the recorder needs all four.
                    if (isAll) {
                        startCropVideo();
                    }
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    // When quick is true the toast says the permission was permanently refused,
                    // and the user is sent to the app's settings page to grant it by hand.
                    if (quick) {
                        ToastUtils.show(getContext(), "被永久拒绝授权，请手动授予权限");
                        //如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.gotoPermissionSettings(getContext().getApplicationContext());
                    } else {
                        ToastUtils.show(getContext(), "获取权限失败");
                    }
                }
            });
        }
    }

    private void startCropVideo() {
        // The limits are in milliseconds: recordings last 2000 to 15000 ms, that is 2 to 15
        // seconds, at 25 frames per second with a key frame every 5 frames.
        AliyunSnapVideoParam cropParam = new AliyunSnapVideoParam.Builder()
                //帧率
                .setFrameRate(25)
                //关键帧间隔
                .setGop(5)
                //等比缩放
                .setCropMode(VideoDisplayMode.SCALE)
                //录制视频质量
                .setVideoQuality(VideoQuality.HD)
                //分辨率
                .setResolutionMode(1)
                //尺寸比例
                .setRatioMode(0)
                //排序方式
                .setSortMode(0)
                //是否使用GPU裁剪
                .setCropUseGPU(false)
                //设置录制的模式
                .setRecordMode(2)
                //设置美颜值
                .setBeautyLevel(80)
                //设置美颜状态
                .setBeautyStatus(false)
                //设置首选摄像头
                .setCameraType(CameraType.BACK)
                //设置闪光灯状态
                .setFlashType(FlashType.OFF)
                //设置录制最大时长
                .setMaxDuration(15000)
                //设置录制的最小时长
                .setMinDuration(2000)
                //设置视频是否需要裁剪
                .setNeedClip(true)
                .build();
        startCropForResult(getActivity(), REQUEST_CROP, cropParam);
    }

    /**
     * Copies the builder's values into extras under the keys MediaActivity reads;
     * use_system_camera is always true and does not come from the builder.
     */
    private void startCropForResult(Activity activity,int requestCode, AliyunSnapVideoParam crop) {
        Intent intent = new Intent(activity, MediaActivity.class);
        intent.putExtra("sort_mode", crop.getSortMode());//排序类型
        intent.putExtra("video_resolution", crop.getResolutionMode());//分辨率
        intent.putExtra("video_ratio", crop.getRatioMode());//尺寸类型
        intent.putExtra("need_record", crop.isNeedRecord());//是否可录制
        intent.putExtra("video_quality", crop.getVideoQuality());//视频质量
        intent.putExtra("video_codec", crop.getVideoCodec());//编码器
        intent.putExtra("video_gop", crop.getGop());//gop
        intent.putExtra("video_bitrate", crop.getVideoBitrate());//码率
        intent.putExtra("video_framerate", crop.getFrameRate());//帧率
        intent.putExtra("crop_mode", crop.getScaleMode());//裁剪方式
        intent.putExtra("min_crop_duration", crop.getMinCropDuration());//最小裁剪时长
        intent.putExtra("min_video_duration", crop.getMinVideoDuration());//最小视频时长
        intent.putExtra("max_video_duration", crop.getMaxVideoDuration());//最大视频时长
        intent.putExtra("record_mode", crop.getRecordMode());//录制模式
        intent.putExtra("filter_list", crop.getFilterList());//滤镜
        intent.putExtra("beauty_level", crop.getBeautyLevel());//美颜等级
        intent.putExtra("beauty_status", crop.getBeautyStatus());//美颜状态
        intent.putExtra("camera_type", crop.getCameraType());//摄像头方向
        intent.putExtra("falsh_type", crop.getFlashType());//闪光灯
        intent.putExtra("need_clip", crop.isNeedClip());//录制视频是否需要裁剪
        intent.putExtra("max_duration", crop.getMaxDuration());//录制最大时长
        intent.putExtra("min_duration", crop.getMinDuration());//录制最小时长
        intent.putExtra("crop_use_gpu", crop.isCropUseGPU());//是否使用GPU裁剪
        intent.putExtra("use_system_camera", true);//是否使用系统相机拍摄
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showAddBtn() {
        // Reverses the 0 to 300 slide from the add button's click, using an overshoot so the
        // button bounces into place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mAddIV, "translationY", 300, 0).setDuration(300);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> images;

        // The result comes back as a path under a key that depends on result_type; any other type,
        // or a missing path, returns without opening the editor.
        if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                // 获取裁剪方式
                final int type = data.getIntExtra("result_type", 0);
                String coverPath = null;
                if (type == 4001) {
                    // 返回的是裁剪对象
                    coverPath = data.getStringExtra("crop_path");
                } else if (type == 4002) {
                    // 返回的是录制对象
                    coverPath = data.getStringExtra("output_path");
                }

                if (coverPath == null) {
                    return;
                }

                // 缩略图信息格式: 路径,宽,高
                String tempPath = FileUtils.getVideoThumbnailWithWH(coverPath);
                List<CookieInfo.MediaInfo> mediaInfos = new ArrayList<>();
                CookieInfo.MediaInfo media = new CookieInfo.MediaInfo();
                if (!TextUtils.isEmpty(tempPath)) {
                    String[] ps = tempPath.split(",");
                    String path = ps[0];
                    media.setPath(path);
                    media.setThumbPath(path);
                    media.setWidth(Integer.parseInt(ps[1]));
                    media.setHeight(Integer.parseInt(ps[2]));
                }
                media.setVideoPath(coverPath);
                mediaInfos.add(media);

                SubActivity.startActivity(getContext(), Constants.ADDNOTES, getString(R.string.note_edit_title), mediaInfos);
            }
        } else if (requestCode == REQUEST_PIC && resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
            //添加图片返回
            images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images == null || images.size() == 0) {
                return;
            }

            List<CookieInfo.MediaInfo> mediaInfos = new ArrayList<>();
            for (ImageItem item : images) {
                if (TextUtils.isEmpty(item.getPath())) {
                    continue;
                }
                CookieInfo.MediaInfo media = new CookieInfo.MediaInfo();
                // Before Android Q the item holds a file path; from Q on it holds a content URI
                // string, which the Exif read below opens through the ContentResolver.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    media.setPath(item.getPath()); //本地文件路径
                } else {
                    media.setPath(item.getFileUri()); //ContentUri形式
                }
                media.setThumbPath(item.getThumbPath());
                int orientation = 0;
                int width = 0;
                int height = 0;
                try {
                    ExifInterface exif = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? new ExifInterface(media.getPath())
                            : new ExifInterface(getContext().getContentResolver().openInputStream(Uri.parse(media.getPath())));
                    // TAG_IMAGE_LENGTH goes into width and TAG_IMAGE_WIDTH into height, and the
                    // branch below swaps them back except for ROTATE_90. A 4000 by 3000 stored
                    // image therefore stays 4000 by 3000, or becomes 3000 wide and 4000 high when
                    // rotated 90.
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only ORIENTATION_ROTATE_90 takes the swapped branch; every other value,
                // including 0, takes the else branch.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    media.setHeight(height);
                    media.setWidth(width);
                } else {
                    media.setHeight(width);
                    media.setWidth(height);
                }
                mediaInfos.add(media);
            }
            // Items with an empty path were skipped, so the editor opens only if at least one
            // image survived.
            if (mediaInfos.size() > 0) {
                SubActivity.startActivity(getContext(), Constants.ADDNOTES, getString(R.string.note_edit_title), mediaInfos);
            }
        }
    }

    @Override
    public void onFail(final String err) {
        // A detached or finishing fragment has no activity to post to, so the result is dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Switches to the UI thread, since the views and adapter are only touched there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                // With mHasMore false, scrolling asks for no more pages, and only pull-to-refresh
                // loads again.
                mHasMore = false;
                // Rolls back a failed load-more: if page 3 fails, the footer goes and mPageNum
                // returns to 2.
                if (mPageNum > 1) {
                    mAdapter.removeFoot();
                    mPageNum--;
                }
                if (TextUtils.isEmpty(err)) {
                    ToastUtils.show(getContext(), R.string.net_err);
                } else {
                    ToastUtils.show(getContext(), err);
                }
                mSRL.setRefreshing(false);
            }
        });
    }

    @Override
    public void onTokenInvalid() {
        // Unlike onFail, this runs on the calling thread, leaves mHasMore unchanged, and then
        // opens the login screen.
        mLoading = false;
        if (mPageNum > 1) {
            mAdapter.removeFoot();
            mPageNum--;
        }
        mSRL.setRefreshing(false);
        ToastUtils.show(getContext(), R.string.login_again);
        LoginActivity.startActivity(getContext());
    }

    @Override
    public void onSuccess(XiuInfo info) {
        mLoading = false;
        if (mPageNum > 1) {
            mAdapter.removeFoot();
        }
        mSRL.setRefreshing(false);
        // If the server reports page 2 of 5 this is true, and on page 5 of 5 it is false.
        mHasMore = info.getResData().getPageNum() < info.getResData().getPageTotal();
        // Page 1, from the first load or a refresh, replaces the list; later pages append.
        if (mPageNum == 1) {
            mAdapter.setData(info.getResData().getResultList());
        } else {
            mAdapter.removeFoot();
            mAdapter.addData(info.getResData().getResultList());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent event) {
        if (mAdapter == null) {
            return;
        }
        // Applies the like to the item at the given position only while this fragment is the one
        // visible to the user.
        if (getUserVisibleHint()) {
            mAdapter.setItemLike(event.getLiked(), event.getPosition());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // EventBus is unregistered first, then the presenter is detached, so no callbacks reach
        // the views nulled below.
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        mRV.setAdapter(null);
        mAdapter = null;
        mRV = null;
        mAddIV = null;
        mSRL = null;
    }

    @Override
    public void lickClick(String id, int type) {
        // Forwards a like from an adapter item with the current user id; after onDestroy the
        // presenter is null and the tap is ignored.
        if (mPresenter != null) {
            mPresenter.like(id, PreferenceUtil.getUserId(), type);
        }
    }
}
