/*
 * Displays cloud album images in zoomable rows, one CloudImgInfo.ImageInfo per row, from the list
 * passed at construction. Each bind cancels the holder's previous Glide request, clears the image
 * and shows the progress bar. It then starts a new load into a target kept on the holder, which
 * hides the bar on success or failure.
 */
package com.dormenix.kgparent.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.CloudImgInfo;
import com.dormenix.kgparent.utils.GlideApp;

import java.util.List;

public class ImgAdapter4Cloud extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference from the constructor; getItemCount reports 0 when it is null.
     */
    private List<CloudImgInfo.ImageInfo> mImageUrls;

    public ImgAdapter4Cloud(Context context, List<CloudImgInfo.ImageInfo> list) {
        this.mContext = context;
        this.mImageUrls = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHImg(LayoutInflater.from(mContext).inflate(R.layout.img_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHImg) {
            // A null URL makes the endsWith check below throw.
            String imgUrl = mImageUrls.get(position).getImageUrl();
            VHImg vh = (VHImg) holder;
            ImageView iv = vh.iv;
            ProgressBar progressBar = vh.progressBar;
            // A load still pending for the item this holder showed before must not land on it, nor
            // its image stay while this one loads.
            GlideApp.with(mContext).clear(vh.target);
            iv.setImageDrawable(null);
            // Shown on every bind and hidden when the drawable is delivered or the load fails, so a
            // recycled holder always starts in the loading state.
            progressBar.setVisibility(View.VISIBLE);
            // Created on each bind and bound to this holder's views, so results reach whichever
            // item the holder showed when the load began; clearing it on the next bind keeps late
            // results away.
            SimpleTarget target = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    iv.setImageDrawable(resource);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    progressBar.setVisibility(View.GONE);
                }
            };
            // Stored so the next bind of this holder can cancel this request through clear.
            vh.target = target;
            // URLs ending in "gif" are loaded as given, without the resize query. Other URLs get a
            // query asking for height 1080 in WebP, and whether the URL contains the checked host
            // decides the parameter name.
            if (imgUrl.endsWith("gif")) {
                GlideApp.with(mContext).asDrawable().load(imgUrl).into(target);
            } else {
                if (imgUrl.contains("myhuaweicloud.com")) {
                    GlideApp.with(mContext).asDrawable().load(imgUrl.concat("?x-image-process=image/resize,h_1080/format,webp")).into(target);
                } else {
                    GlideApp.with(mContext).asDrawable().load(imgUrl.concat("?x-oss-process=image/resize,h_1080/format,webp")).into(target);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mImageUrls == null ? 0 : mImageUrls.size();
    }

    private class VHImg extends RecyclerView.ViewHolder {
        private PhotoView iv;
        private ProgressBar progressBar;
        /**
         * Target of the most recent load into this holder; it is null before the first bind, which
         * Glide's clear accepts.
         */
        private SimpleTarget<Drawable> target;

        public VHImg(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
