/*
 * Shows a full-screen, swipeable image pager with a page counter and a caption, plus a long-press
 * sheet to save, collect or delete the pressed image. It is built either from a plain URL list
 * with one shared caption, or from an ImageAllInfo whose items each carry their own caption and a
 * getSelfSent value; the two getInstance methods pack one or the other into the arguments.
 * onViewCreated fills ImgAdapter, scrolls to the start index and, when there is more than one
 * image, attaches a PagerSnapHelper that keeps mCurrentPosition, the counter and the caption in
 * step. Delete and collect go through ImgViewPresenter, which answers through the ImgViewView
 * callbacks; a successful delete also posts GrowInfoDeleteEvent on EventBus.
 */
package com.dormenix.kgparent.fragment;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.video.common.utils.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.LoginActivity;
import com.dormenix.kgparent.adapter.ImgAdapter;
import com.dormenix.kgparent.bean.BabyGrowInfo;
import com.dormenix.kgparent.bean.ImageAllInfo;
import com.dormenix.kgparent.event.GrowInfoDeleteEvent;
import com.dormenix.kgparent.mvp.ImgViewPresenter;
import com.dormenix.kgparent.mvp.ImgViewView;
import com.dormenix.kgparent.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImgViewDiaglog extends BaseDialogFragment implements ImgAdapter.OnImgClickListener, ImgAdapter.OnImgLongClickListener, ImgViewView {

    private TextView mCountTV, mContentTV;
    private RecyclerView mRV;
    private ImgAdapter mAdapter;
    /**
     * Index of the page on screen. It is read from the arguments, then updated by the snap helper,
     * and moved back by one whenever it equals mImagesCount.
     */
    private int mCurrentPosition;
    private boolean mHasDelete;
    private boolean mHasCollect;

    private Bundle bundle;
    private PagerSnapHelper mSnapHelper;
    private BottomSheetDialog mBottomSheetDialog;
    private View mCancelView, mSaveTV, mLineView, mCollectTV;
    private TextView deleteTV;
    /**
     * Adapter position of the last long-pressed image; onDeleteSucess removes this item, which
     * need not be mCurrentPosition.
     */
    private int mPosition;
    private ProgressDialog mProgressDialog;
    /**
     * Images still shown. It drives the counter text, the single-image case and the dismiss after
     * the last delete.
     */
    private int mImagesCount;
    private ImgViewPresenter mPresenter;
    /**
     * Set only when the dialog is built from ImageAllInfo and null in URL mode, so per-image
     * captions are read only there.
     */
    private List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> mImageAllList;

    /**
     * URL mode: position is the page to open on, and hasDelete and hasCollect choose which actions
     * the long-press sheet offers.
     */
    public static ImgViewDiaglog getInstance(ArrayList<String> urls, String content, int position, boolean hasDelete, boolean hasCollect) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("img_urls", urls);
        bundle.putString("content", content);
        bundle.putInt("position", position);
        bundle.putBoolean("has_delete", hasDelete);
        bundle.putBoolean("has_collect", hasCollect);

        ImgViewDiaglog result = new ImgViewDiaglog();
        result.setArguments(bundle);

        return result;
    }

    /**
     * Item mode: the flags, start index and images are read from ImageAllInfo in onViewCreated.
     */
    public static ImgViewDiaglog getInstance(ImageAllInfo imgViewInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("image_all_info", imgViewInfo);
        ImgViewDiaglog result = new ImgViewDiaglog();
        result.setArguments(bundle);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_img, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCountTV = view.findViewById(R.id.counter_tv);
        mContentTV = view.findViewById(R.id.content_tv);
        mRV = view.findViewById(R.id.rv);
        mRV.setHasFixedSize(true);
        mAdapter = new ImgAdapter(getContext(), this, this);
        mRV.setAdapter(mAdapter);
        bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // Checked first, so when an ImageAllInfo is present the URL-list arguments are ignored.
        ImageAllInfo imgViewInfo = (ImageAllInfo) bundle.getSerializable("image_all_info");
        if (imgViewInfo == null) {
            List<String> urls = bundle.getStringArrayList("img_urls");
            if (urls == null) {
                return;
            }
            // A missing or empty list returns before the pager, counter and presenter are set up.
            mImagesCount = urls.size();
            if (mImagesCount == 0) {
                return;
            }
            mAdapter.setData(urls);
            mCurrentPosition = bundle.getInt("position", 0);
            String content = bundle.getString("content");
            if (TextUtils.isEmpty(content)) {
                mContentTV.setVisibility(View.GONE);
            } else {
                mContentTV.setVisibility(View.VISIBLE);
                mContentTV.setText(content);
            }

            mHasDelete = bundle.getBoolean("has_delete");
            mHasCollect = bundle.getBoolean("has_collect");
        } else {
            mHasDelete = imgViewInfo.isDelete();
            mHasCollect = imgViewInfo.isCollection();
            mCurrentPosition = imgViewInfo.getIndex();
            mImageAllList = imgViewInfo.getImages();
            if (mImageAllList == null) {
                return;
            }
            mImagesCount = mImageAllList.size();
            if (mImagesCount == 0) {
                return;
            }
            mAdapter.setData4Browth(mImageAllList);
            // The start index comes straight from the data. The try keeps an index outside the
            // list from throwing, and in that case the caption keeps the state it has in the
            // layout.
            try {
                String content = mImageAllList.get(mCurrentPosition).getContent();
                if (TextUtils.isEmpty(content)) {
                    mContentTV.setVisibility(View.GONE);
                } else {
                    mContentTV.setVisibility(View.VISIBLE);
                    mContentTV.setText(content);
                }
            } catch (Exception e) {

            }
        }

        // Lets a long caption scroll inside its TextView; onDestroy removes this movement method
        // again.
        mContentTV.setMovementMethod(ScrollingMovementMethod.getInstance());

        mRV.scrollToPosition(mCurrentPosition);
        // With a single image there is nothing to page through, so the counter is hidden and no
        // snap helper is attached.
        if (mImagesCount == 1) {
            mCountTV.setVisibility(View.GONE);
        } else {
            mSnapHelper = new PagerSnapHelper() {
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                    int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                    mCurrentPosition = position;
                    // A target equal to mImagesCount is moved back to the last index. With 5
                    // images a target of 5 becomes index 4, and the counter shows 5 of 5. The
                    // unchanged position is still returned to the snap helper.
                    if (mCurrentPosition == mImagesCount) {
                        mCurrentPosition--;
                    }
                    showCurrentPosition();
                    return position;
                }

                @Override
                public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                    // A slow drag snaps without findTargetSnapPosition, so the page it settles on
                    // also sets the position, the counter and the caption.
                    View snapView = super.findSnapView(layoutManager);
                    if (snapView != null && mCountTV != null) {
                        mCurrentPosition = layoutManager.getPosition(snapView);
                        showCurrentPosition();
                    }
                    return snapView;
                }
            };
            mSnapHelper.attachToRecyclerView(mRV);
            // The counter is 1-based: opening on index 2 of 7 passes 3 and 7 to count_format.
            mCountTV.setText(getString(R.string.count_format, mCurrentPosition + 1, mImagesCount));
        }

        // Attached last, so it exists only when at least one image is shown; each call into the
        // presenter checks it for null.
        mPresenter = new ImgViewPresenter();
        mPresenter.attach(this);
    }

    /** Shows the counter and the caption of mCurrentPosition. */
    private void showCurrentPosition() {
        mCountTV.setText(getString(R.string.count_format, mCurrentPosition + 1, mImagesCount));
        if (mImageAllList != null) {
            try {
                // A negative position reads the first image's caption, and the catch covers an
                // index past the end of the list.
                String content = mImageAllList.get(mCurrentPosition < 0 ? 0 : mCurrentPosition).getContent();
                if (TextUtils.isEmpty(content)) {
                    mContentTV.setVisibility(View.GONE);
                } else {
                    mContentTV.setVisibility(View.VISIBLE);
                    mContentTV.setText(content);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is read in onStart, after the dialog exists; a null window skips all of the
        // styling below.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.BottomDialogAnimation);

        // Hides the navigation bar and lays content out behind it; IMMERSIVE keeps the bar hidden
        // until the user swipes in from the edge.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);

        // The cutout mode field exists only from Android P; with SHORT_EDGES the window may extend
        // into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onDestroy() {
        // The caption and the presenter are released before super.onDestroy. The presenter is
        // detached and nulled, and later presenter calls check for null.
        if (mContentTV != null) {
            mContentTV.setMovementMethod(null);
            mContentTV = null;
        }
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        super.onDestroy();
        mRV.setAdapter(null);
        mAdapter = null;
        mRV = null;
        mCountTV = null;
        bundle = null;
        // The action sheet and the progress dialog are separate windows, so they are dismissed
        // here before their references are dropped.
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mBottomSheetDialog = null;
        mProgressDialog = null;
        mSnapHelper = null;
        mCancelView = null;
        mSaveTV = null;
        mLineView = null;
        mCollectTV = null;
        deleteTV = null;
    }

    @Override
    public void onImgClick() {
        // A tap on any image closes the whole viewer.
        dismissAllowingStateLoss();
    }

    @Override
    public void onLongClick(String path, BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail mediaDetail, int position) {
        // Kept so that onDeleteSucess can remove this adapter position once the presenter reports
        // success.
        mPosition = position;

        // The sheet is built once and reused, with its layout chosen by mHasDelete at that time.
        // The listeners below are set again on each long press, so they capture this press's path
        // and item.
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(getContext());
            if (mHasDelete) {
                mBottomSheetDialog.setContentView(R.layout.dialog_action);
            } else {
                mBottomSheetDialog.setContentView(R.layout.dialog_action_without_del);
            }
        }

        if (mHasDelete) {
            deleteTV = mBottomSheetDialog.findViewById(R.id.delete_tv);
            // Delete is enabled only when the item exists and its getSelfSent equals "1";
            // otherwise the entry is greyed out and disabled.
            if (mediaDetail != null && TextUtils.equals("1", mediaDetail.getSelfSent())) {
                deleteTV.setTextColor(ContextCompat.getColor(getContext(), R.color._333333));
                deleteTV.setEnabled(true);
                deleteTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomSheetDialog.dismiss();
                        deleteImg(mediaDetail);
                    }
                });
            } else {
                deleteTV.setTextColor(ContextCompat.getColor(getContext(), R.color._999999));
                deleteTV.setEnabled(false);
            }
        }

        mSaveTV = mBottomSheetDialog.findViewById(R.id.save_tv);
        mCollectTV = mBottomSheetDialog.findViewById(R.id.collect_tv);
        // When collect is offered, save gets a white background; when it is not, the collect row
        // and its divider line are hidden.
        if (mHasCollect) {
            mSaveTV.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));

            mCollectTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    addCollection(path);
                }
            });
        } else {
            mCollectTV.setVisibility(View.GONE);
            mLineView = mBottomSheetDialog.findViewById(R.id.line_view);
            mLineView.setVisibility(View.GONE);
        }

        mSaveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // Saves at once if storage access is already granted. Otherwise it asks through
                // XXPermissions and saves in the granted callback.
                if (XXPermissions.isHasPermission(getContext(), Permission.Group.STORAGE)) {
                    FileUtils.saveBitmapFromWeb(getContext(), path);
                    return;
                }
                XXPermissions.with(getActivity())
                        .permission(Permission.Group.STORAGE)
                        .request(new OnPermission() {

                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                FileUtils.saveBitmapFromWeb(getContext(), path);
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                // The non-quick branch only shows a toast and does not open the
                                // settings page.
                                if (quick) {
                                    ToastUtils.show(getContext(), "被永久拒绝授权，请手动授予权限");
                                    //如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.gotoPermissionSettings(getContext());
                                } else {
                                    ToastUtils.show(getContext(), "获取权限失败");
                                }
                            }
                        });
            }
        });

        mCancelView = mBottomSheetDialog.findViewById(R.id.cancel_tv);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        // 找到design_bottom_sheet
        View bottomSheet = mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
        // 背景设置为透明
        bottomSheet.setBackgroundResource(android.R.color.transparent);

        mBottomSheetDialog.show();
    }

    private void addCollection(String url) {
        if (mPresenter != null) {
            mPresenter.addCollection(url);
        }
    }

    /**
     * The progress dialog is built once and reused. The try keeps a failing show from stopping the
     * delete request, which is sent with the item's id and group id.
     */
    private void deleteImg(BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail mediaDetail) {
        if (mPresenter != null) {
            try {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(getContext());
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage(getString(R.string.progress_wait));
                }
                mProgressDialog.show();
            } catch (Exception e) {
            }

            mPresenter.deleteImage(mediaDetail.getId(), mediaDetail.getGroupId());
        }
    }

    @Override
    public void onDeleteSucess() {
        // Each presenter result first dismisses the progress dialog inside a try, so a dialog that
        // is already gone does not stop the rest of the handler.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        try {
            // Subscribers to GrowInfoDeleteEvent are told before this view updates itself.
            EventBus.getDefault().post(new GrowInfoDeleteEvent());
            if (mAdapter != null) {
                mAdapter.removeItem(mPosition);
            }
            // After removal, a count of 0 closes the viewer, and 1 hides the counter and shows the
            // remaining item's caption. Otherwise, a current index that now equals the count moves
            // back one: with 4 images on index 3, a delete leaves 3, so the index becomes 2 and
            // the counter shows 3 of 3.
            mImagesCount--;
            if (mImagesCount == 0) {
                dismissAllowingStateLoss();
            } else if (mImagesCount == 1){
                mCountTV.setVisibility(View.GONE);
                String content = mImageAllList.get(0).getContent();
                if (TextUtils.isEmpty(content)) {
                    mContentTV.setVisibility(View.GONE);
                } else {
                    mContentTV.setVisibility(View.VISIBLE);
                    mContentTV.setText(content);
                }
            } else {
                if (mCurrentPosition == mImagesCount) {
                    mCurrentPosition--;
                }
                mCountTV.setText(getString(R.string.count_format, mCurrentPosition + 1, mImagesCount));

                String content = mImageAllList.get(mCurrentPosition).getContent();
                if (TextUtils.isEmpty(content)) {
                    mContentTV.setVisibility(View.GONE);
                } else {
                    mContentTV.setVisibility(View.VISIBLE);
                    mContentTV.setText(content);
                }
            }
        } catch (Exception e) {
        }

    }


    @Override
    public void onTokenInvalid() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        // A rejected token closes the viewer and opens LoginActivity so the user can sign in
        // again.
        ToastUtils.show(getContext(), R.string.login_again);
        dismissAllowingStateLoss();

        LoginActivity.startActivity(getContext());
    }

    @Override
    public void onFail(String msg) {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        // An empty message from the presenter falls back to the generic network error text.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(getContext(), R.string.net_err);
        } else {
            ToastUtils.show(getContext(), msg);
        }
    }

    @Override
    public void onCollectSuccess() {
        // A successful collect only shows a toast; the pager, counter and caption stay as they
        // are.
        ToastUtils.show(getContext(), R.string.collect_ok);
    }
}
