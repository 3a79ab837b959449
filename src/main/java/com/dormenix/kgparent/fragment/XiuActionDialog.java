/*
 * Shows a bottom sheet with a picture-text option, a video option and a cancel button, animating
 * the three in one after another when the view is created. A tapped option is reported to the
 * OnItemClick listener as type 1 or 2 before the dialog dismisses itself. Every dismissal, however
 * caused, calls showAddBtn on that listener. Both calls happen only if a listener was set through
 * setItemClick.
 */
package com.dormenix.kgparent.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.video.common.utils.ScreenUtils;
import com.dormenix.kgparent.R;

/**
 * 秀电视 更多操作弹框
 */
public class XiuActionDialog extends BaseDialogFragment implements View.OnClickListener {

    private LinearLayout pic;
    private LinearLayout video;
    private ImageView cancel;

    private OnItemClick mItemClick;

    public void setItemClick(OnItemClick mItemClick) {
        this.mItemClick = mItemClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.action_xiu_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the screen width at a fixed height of 240 dp, applied once the dialog window
        // exists.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()), ScreenUtils.dp2px(getContext(), 240f));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pic = view.findViewById(R.id.pic_ll);
        pic.setOnClickListener(this);
        video = view.findViewById(R.id.video_ll);
        video.setOnClickListener(this);
        cancel = view.findViewById(R.id.iv_cancel);
        cancel.setOnClickListener(this);

        try {
            // Each view starts 300 pixels below its place and fully transparent.
            // AnimatorSet.setDuration(500) applies to all child animations, so the 300 ms set on
            // the alpha animator is replaced. Start delays are 200, 400 and 600 ms, and the
            // overshoot interpolator makes each view move slightly past its place before settling.
            // Any exception here is swallowed, leaving the views unanimated.
            View[] mImageViewList = new View[]{pic, video, cancel};
            AnimatorSet mAnimatorSet;
            for (int i = 0; i < mImageViewList.length; i++) {
                mAnimatorSet = new AnimatorSet();
                View item = mImageViewList[i];
                mAnimatorSet.playTogether(ObjectAnimator.ofFloat(item, "translationY", 300, 0),
                        ObjectAnimator.ofFloat(item, "alpha", 0, 1).setDuration(300));
                mAnimatorSet.setInterpolator(new OvershootInterpolator());
                mAnimatorSet.setDuration(500).setStartDelay(200 * (i + 1));
                mAnimatorSet.start();
            }
        } catch (Exception ignored) {
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Anchors the window at the bottom; a touch outside cancels it, which also leads to
        // onDismiss.
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the cancel button and outside touches, not only after
        // a choice.
        if (mItemClick != null) {
            mItemClick.showAddBtn();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pic_ll:
                // The listener hears the choice before dismissal, and showAddBtn follows through
                // onDismiss.
                if (mItemClick != null) {
                    mItemClick.itemClick(1);
                }
                dismissAllowingStateLoss();
                break;
            case R.id.video_ll:
                if (mItemClick != null) {
                    mItemClick.itemClick(2);
                }
                dismissAllowingStateLoss();
                break;
            case R.id.iv_cancel:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pic = null;
        video = null;
        cancel = null;
    }

    public interface OnItemClick {
        /**
         * @param type 1:图文  2：视频
         */
        void itemClick(int type);

        /**
         * Called from onDismiss after any dismissal, whether or not an option was chosen.
         */
        void showAddBtn();
    }
}
