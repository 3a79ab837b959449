/*
 * Offers a bottom sheet with five social platforms and shares the text, image and link given at
 * creation to whichever one the user taps. getInstance puts the three values into the arguments,
 * and onViewCreated reads them into fields. share then builds a OnekeyShare request for the chosen
 * platform from those fields, filling in defaults for empty values. Each platform tap closes the
 * sheet once the share has been shown.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.aliyun.video.common.utils.ScreenUtils;
import com.dormenix.kgparent.R;

import java.net.URLEncoder;

public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Rebuilt on every share call and released in onDestroy.
     */
    private OnekeyShare oks;
    private View mWechat;
    private View mWechatMo;
    private View mQQ;
    private View mQQzone;
    private View mSina;
    private Bundle bundle;
    private String mText;
    private String mImageUrl;
    private String mLinkUrl;

    public static ShareDialog getInstance(String text, String imageUrl, String linkUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putString("image_url", imageUrl);
        bundle.putString("link_url", linkUrl);
        ShareDialog fragment = new ShareDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom_BG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_platform, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the window to the full screen width each time the dialog resumes, while the
        // height follows the content.
        getDialog().getWindow()
                .setLayout(ScreenUtils.getWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWechat = view.findViewById(R.id.wechat_tv);
        mWechat.setOnClickListener(this);
        mWechatMo = view.findViewById(R.id.wechatmoments_tv);
        mWechatMo.setOnClickListener(this);
        mQQ = view.findViewById(R.id.qq_tv);
        mQQ.setOnClickListener(this);
        mQQzone = view.findViewById(R.id.qqzone_tv);
        mQQzone.setOnClickListener(this);
        mSina = view.findViewById(R.id.weibo_tv);
        mSina.setOnClickListener(this);

        bundle = getArguments();
        if (bundle == null) return;
        mText = bundle.getString("text");
        mImageUrl = bundle.getString("image_url");
        mLinkUrl = bundle.getString("link_url");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Anchors the window to the bottom edge and lets a tap outside cancel it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wechat_tv:
                share(Wechat.NAME);
                break;
            case R.id.wechatmoments_tv:
                share(WechatMoments.NAME);
                break;
            case R.id.qq_tv:
                share(QQ.NAME);
                break;
            case R.id.qqzone_tv:
                share(QZone.NAME);
                break;
            case R.id.weibo_tv:
                share(SinaWeibo.NAME);
                break;
        }
        // Runs after every click, once the share for that platform has been shown.
        dismissAllowingStateLoss();
    }

    private void share(String platform) {
        oks = new OnekeyShare();
        String appName = getString(R.string.android_app_name);
        oks.setTitle(appName);
        // Empty text falls back to the app name, which is also stored in mText for any later call.
        if (TextUtils.isEmpty(mText)) {
            mText = appName;
        }
        oks.setText(mText);
        // An empty image URL is replaced by a fixed logo image.
        if (TextUtils.isEmpty(mImageUrl)) {
            oks.setImageUrl("http://assets.example:9120/share/static/img/logo2.png");
        } else {
            oks.setImageUrl(mImageUrl);
        }
        oks.setSite(appName);
        // The link is set only when one is given. The app name is URL-encoded and appended as an
        // extra query parameter, so the link is expected to already have a query string. For an
        // app name "My App", the suffix is "&appName=My+App". The same link goes to the title,
        // site and content URLs.
        if (!TextUtils.isEmpty(mLinkUrl)) {
            try {
                mLinkUrl = mLinkUrl + "&appName=" + URLEncoder.encode(appName, "UTF-8");
                oks.setTitleUrl(mLinkUrl);
                oks.setSiteUrl(mLinkUrl);
                oks.setUrl(mLinkUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 指定分享平台
        oks.setPlatform(platform);
         // Shows the prepared share for the platform chosen above, using the fragment's context.
         oks.show(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        oks = null;
        mQQzone = null;
        mSina = null;
        mQQ = null;
        mWechatMo = null;
        mWechat = null;
        bundle = null;
    }
}
