/*
 * Wraps Glide so a caller loads a URL into an ImageView in one call, with the request tied to
 * either a Context or a Fragment, whose lifecycle then governs the request. Most overloads only
 * choose fixed placeholder and error drawables and pass them to the private load or loadRound
 * helpers. loadRound also crops the image to a circle. displayCornerWithPlace builds its own
 * options: it converts CORNER_DP to pixels through ScreenUtils, then center-crops the image and
 * rounds its corners.
 */
package com.dormenix.kgparent.utils;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dormenix.kgparent.R;

/**
 * Glide加载图片
 */
public class ImageLoadUtil {

    /**
     * 圆角半径（dp）
     */
    private static final int CORNER_DP = 10;

    public static void display(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 先加载按 thumb 比例缩小的缩略图
     */
    public static void display(Context context, ImageView imageView, String url, float thumb) {
        // Glide first shows the same image at thumb times the target size, so 0.1f gives a tenth,
        // then swaps in the full image.
        Glide.with(context).load(url).thumbnail(thumb).into(imageView);
    }

    public static void display(Fragment fragment, ImageView imageView, String url) {
        Glide.with(fragment).load(url).into(imageView);
    }

    public static void displayWithError(Context context, ImageView imageView, String url, @DrawableRes int errRes) {
        // The one drawable is used both while loading and on failure.
        load(Glide.with(context), imageView, url, errRes, errRes);
    }

    public static void displayWithError(Fragment fragment, ImageView imageView, String url, @DrawableRes int errRes) {
        load(Glide.with(fragment), imageView, url, errRes, errRes);
    }

    public static void displayWithError(Fragment fragment, ImageView imageView, String url) {
        load(Glide.with(fragment), imageView, url, R.drawable.utils_img_placeholder, R.drawable.utils_img_placeholder);
    }

    /**
     * 秀秀列表图：失败显示秀秀默认图
     */
    public static void displayWithError1(Fragment fragment, ImageView imageView, String url) {
        // While loading, the generic placeholder shows; only a failed load switches to
        // xiu_default_image.
        load(Glide.with(fragment), imageView, url, R.drawable.utils_img_placeholder, R.drawable.xiu_default_image);
    }

    public static void displayWithErr(Context context, ImageView imageView, String url) {
        load(Glide.with(context), imageView, url, R.drawable.utils_img_placeholder, R.drawable.utils_img_placeholder);
    }

    public static void displayRound(Context context, ImageView imageView, String url, @DrawableRes int placeholder) {
        loadRound(Glide.with(context), imageView, url, placeholder);
    }

    public static void displayRound(Fragment fragment, ImageView imageView, String url, @DrawableRes int placeholder) {
        loadRound(Glide.with(fragment), imageView, url, placeholder);
    }

    public static void displayRoundWithPlace(Fragment fragment, ImageView imageView, String url) {
        loadRound(Glide.with(fragment), imageView, url, R.drawable.utils_img_placeholder);
    }

    public static void displayCornerWithPlace(Context context, ImageView imageView, String url) {
        // The radius is worked out on every call from the context's density, so 10dp at density
        // 3.0 becomes 30px.
        int radius = ScreenUtils.dp2px(context, CORNER_DP);
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners(radius))
                        .placeholder(R.drawable.utils_img_placeholder)
                        .error(R.drawable.utils_img_placeholder))
                .into(imageView);
    }

    /**
     * Shared by every displayWithError variant; the RequestManager passed in decides whose
     * lifecycle owns the request.
     */
    private static void load(RequestManager manager, ImageView imageView, String url, @DrawableRes int placeholder, @DrawableRes int errRes) {
        manager.load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(errRes))
                .into(imageView);
    }

    private static void loadRound(RequestManager manager, ImageView imageView, String url, @DrawableRes int placeholder) {
        // The placeholder doubles as the error image, so a failed load looks the same as one still
        // loading.
        manager.load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
