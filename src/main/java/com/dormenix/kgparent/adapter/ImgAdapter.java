/*
 * Shows images in zoomable PhotoView rows and reports taps and long presses to two callbacks.
 * setData supplies plain URLs, while setData4Browth takes growth-record media details and derives
 * the URL list from them, so both lists share indices. Each bind cancels the holder's previous
 * Glide request. It then loads a resized remote image, shows a placeholder for a detail flagged as
 * deleted, or hands a non-http string to ImageLoadUtil. removeItem drops one index from both
 * lists.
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
import com.dormenix.kgparent.bean.BabyGrowInfo;
import com.dormenix.kgparent.utils.GlideApp;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class ImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<String> mImageUrls;
    /**
     * Details that match mImageUrls index by index; null until setData4Browth runs, and setData
     * leaves it as it was.
     */
    private List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> mImageAllList;
    private OnImgClickListener mClickListener;
    private OnImgLongClickListener mLongClickListener;

    public ImgAdapter(Context context, OnImgClickListener listener, OnImgLongClickListener longclickListener) {
        this.mContext = context;
        this.mClickListener = listener;
        this.mLongClickListener = longclickListener;
    }

    public void setData(List<String> list) {
        this.mImageUrls = list;
        notifyDataSetChanged();
    }

    /**
     * Builds a fresh URL list in detail order, so a row's position also finds its detail; for
     * example, three details give URLs at indices 0 to 2.
     */
    public void setData4Browth(List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> all) {
        this.mImageAllList = all;
        mImageUrls = new ArrayList<>();
        for (BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail mediaDetail : all) {
            mImageUrls.add(mediaDetail.getMediaUrl());
        }
        notifyDataSetChanged();
    }

    /**
     * Any exception, such as one from an out-of-range position, is caught and ignored.
     */
    public void removeItem(int position) {
        try {
            if (mImageAllList != null && mImageAllList.size() > 0) {
                mImageAllList.remove(position);
            }
            if (mImageUrls != null && mImageUrls.size() > 0) {
                mImageUrls.remove(position);
                // The range starts at the removed position and runs to the new end: removing
                // position 1 of four URLs leaves three, so rows 1 and 2 are rebound.
                notifyItemRemoved(position);
                // Later rows are rebound so their long-press listeners capture their new positions.
                notifyItemRangeChanged(position, mImageUrls.size() - position);
            }
        } catch (Exception e) {
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHImg(LayoutInflater.from(mContext).inflate(R.layout.img_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHImg) {
            VHImg vh = (VHImg) holder;
            // A load still pending for the item this holder showed before must not land on it.
            GlideApp.with(mContext).clear(vh.target);
            vh.iv.setOnClickListener(new ImgClick());
            String imgUrl = mImageUrls.get(position);

            // Hidden first and shown only on the remote-load path, where the target hides it again
            // when the drawable arrives.
            vh.progressBar.setVisibility(View.GONE);
            ImageView iv = vh.iv;
            // Strings starting with "http" load through Glide here; anything else, null included,
            // goes to ImageLoadUtil.display with long press turned off.
            if (imgUrl != null && imgUrl.startsWith("http")) {
                try {
                    // A detail whose getSourceFileDelete() is 1 gets the publisher_delete drawable
                    // and no long-press action; without a detail list, every http URL is loaded.
                    if (mImageAllList != null && mImageAllList.get(position).getSourceFileDelete() == 1) {
                        iv.setImageResource(R.drawable.publisher_delete);
                        iv.setOnLongClickListener(null);
                    } else {
                        iv.setOnLongClickListener(new ImgLongClick(imgUrl, position));
                        vh.progressBar.setVisibility(View.VISIBLE);
                        SimpleTarget target = new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                iv.setImageDrawable(resource);
                                vh.progressBar.setVisibility(View.GONE);
                            }
                        };
                        // Kept on the holder so its next bind can clear this request first.
                        vh.target = target;
                        // Both branches ask for height 1080 in WebP through a query string; URLs
                        // containing the checked host use the x-image-process name and all others
                        // use x-oss-process.
                        if (imgUrl.contains("myhuaweicloud.com")) {
                            GlideApp.with(mContext).asDrawable().load(imgUrl.concat("?x-image-process=image/resize,h_1080/format,webp")).into(target);
                        } else {
                            GlideApp.with(mContext).asDrawable().load(imgUrl.concat("?x-oss-process=image/resize,h_1080/format,webp")).into(target);
                        }
                    }

                } catch (Exception e) {
                }
            } else {
                iv.setOnLongClickListener(null);
                ImageLoadUtil.display(mContext, iv, imgUrl);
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
         * Target of this holder's last remote load, null until its first one.
         */
        private SimpleTarget<Drawable> target;

        VHImg(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    private class ImgClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.onImgClick();
            }
        }
    }

    private class ImgLongClick implements View.OnLongClickListener {
        private String imageUrl;
        private int position;

        public ImgLongClick(String imgUrl, int index) {
            this.imageUrl = imgUrl;
            this.position = index;
        }

        @Override
        public boolean onLongClick(View v) {
            if (mLongClickListener != null) {
                BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail mediaDetail = null;
                if (mImageAllList != null && mImageAllList.size() > 0) {
                    // A stored position equal to the list size, one past the end, is stepped back:
                    // with three details, position 3 reports the detail at index 2. The field
                    // itself changes, so later presses keep the new value.
                    if (position == mImageAllList.size()) {
                        position--;
                    }
                    mediaDetail = mImageAllList.get(position);
                }
                mLongClickListener.onLongClick(imageUrl, mediaDetail, position);
            }
            // Returning false leaves the long press unconsumed by this listener.
            return false;
        }
    }

    public interface OnImgClickListener {
        void onImgClick();
    }

    public interface OnImgLongClickListener {
        void onLongClick(String url, BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail mediaDetail, int index);
    }
}
