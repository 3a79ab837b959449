/*
 * Shows the picked images in a RecyclerView, each drawn with an optional color filter stored on
 * its ImageItem. It keeps the caller's list itself rather than a copy, so setColorFilter and
 * removeImage change that list in place and then tell RecyclerView which rows to redraw.
 * onBindViewHolder loads each image and applies or clears that item's filter.
 */
package com.ixvafen.imagepicker.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvafen.imagepicker.bean.ImageItem;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import java.util.ArrayList;

public class ImageEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ImageItem> imageItems;
    private Context context;

    public ImageEditAdapter(ArrayList<ImageItem> imageItems, Context context) {
        this.imageItems = imageItems;
        this.context = context;
    }

    // posi == -1 applies the filter to every image
    public void setColorFilter(ColorMatrix colorMatrix, int posi) {
        if (posi == -1) {
            for (ImageItem imageItem : imageItems) {
                imageItem.setColorMatrix(colorMatrix);
            }
            notifyDataSetChanged();
        } else {
            // Any other posi must be a valid index, or ArrayList.get throws
            // IndexOutOfBoundsException. For example, posi 2 on a three-item list sets the filter
            // on the third item only and rebinds just that row.
            imageItems.get(posi).setColorMatrix(colorMatrix);
            notifyItemChanged(posi);
        }
    }

    public void removeImage(int posi) {
        // The list must shrink before the notify, so that getItemCount already matches the row
        // count RecyclerView expects after the removal.
        imageItems.remove(posi);
        notifyItemRemoved(posi);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new VHImage(LayoutInflater.from(context).inflate(R.layout.item_img_edit, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHImage) {
            ImageItem imageItem = imageItems.get(position);
            ImageView imageView = ((VHImage) holder).iv;
            // Below API 29 (Q) the image loads from its file path. From Q on it loads from the
            // item's content Uri.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ImageLoadUtil.display(context, imageView, imageItem.getPath());
            } else {
                ImageLoadUtil.display(context, imageView, imageItem.getFileUri());
            }
            ColorMatrix colorMatrix = imageItem.getColorMatrix();
            // The filter is cleared explicitly because a recycled ImageView can still hold the
            // filter of the item it showed before.
            if (colorMatrix == null) {
                imageView.clearColorFilter();
            } else {
                imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return imageItems == null ? 0 : imageItems.size();
    }

    private class VHImage extends RecyclerView.ViewHolder {
        private ImageView iv;

        VHImage(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
        }
    }
}
