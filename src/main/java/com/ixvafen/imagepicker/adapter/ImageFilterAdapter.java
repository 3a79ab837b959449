/*
 * Lists the available color filters as labelled preview images and highlights one as selected. A
 * tap goes to an ItemClick bound to that row. It moves the highlight to the row, rebinds every
 * row, then passes the row's ColorMatrix to the FilterClick callback. selectedPosi starts at 0, so
 * the first filter appears selected before any tap. A null matrix leaves the preview unfiltered
 * and is passed to the callback as null.
 */
package com.ixvafen.imagepicker.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvafen.imagepicker.bean.ColorFilterItem;
import com.dormenix.kgparent.R;

import java.util.List;

public class ImageFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ColorFilterItem> colorFilterItems;
    private Context context;
    private FilterClick filterClick;
    /**
     * Adapter index of the highlighted row. It is compared against each bound position to show or
     * hide that row's marker.
     */
    private int selectedPosi;

    public ImageFilterAdapter(Context context, List<ColorFilterItem> colorFilterItems, FilterClick filterClick) {
        this.context = context;
        this.colorFilterItems = colorFilterItems;
        this.filterClick = filterClick;
        this.selectedPosi = 0;
    }

    private void setSelected(int posi) {
        selectedPosi = posi;
        // A full refresh is needed because the old index is not kept, yet both the old and the new
        // selected rows must redraw their markers.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHFilter(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderView, int position) {
        if (holderView instanceof VHFilter) {
            ColorFilterItem filterItem = colorFilterItems.get(position);
            VHFilter vhFilter = (VHFilter) holderView;
            vhFilter.tv.setText(filterItem.getName());
            ColorMatrix colorMatrix = filterItem.getColorMatrix();
            // A fresh listener is set on every bind. It captures this row's matrix and the
            // position it was bound at, so a recycled view never reports the item it showed
            // before.
            holderView.itemView.setOnClickListener(new ItemClick(colorMatrix, position));
            if (colorMatrix == null) {
                vhFilter.imageView.clearColorFilter();
            } else {
                vhFilter.imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
            // GONE rather than INVISIBLE, so the marker takes no space on rows that are not
            // selected.
            vhFilter.selectView.setVisibility(selectedPosi == position ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return colorFilterItems == null ? 0 : colorFilterItems.size();
    }

    private class VHFilter extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private View selectView;
        private TextView tv;

        public VHFilter(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.filter_iv);
            selectView = itemView.findViewById(R.id.select_view);
            tv = itemView.findViewById(R.id.name_tv);
        }
    }

    /**
     * Carries one row's matrix and bound position from bind time to the moment of the tap.
     */
    private class ItemClick implements View.OnClickListener {
        private ColorMatrix colorMatrix;
        private int posi;

        public ItemClick(ColorMatrix colorMatrix, int posi) {
            this.colorMatrix = colorMatrix;
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            // The highlight changes even when no listener was supplied. The callback fires only
            // after the selection has been updated.
            setSelected(posi);
            if (filterClick != null) {
                filterClick.filterClick(colorMatrix);
            }
        }
    }

    /**
     * Receives the tapped filter's matrix, which is null for a filter that has no matrix.
     */
    public interface FilterClick {
        void filterClick(ColorMatrix colorMatrix);
    }
}
