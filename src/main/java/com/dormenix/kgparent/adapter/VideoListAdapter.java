/*
 * Shows a playlist of videos in which the row at index is marked as playing: it shows the play
 * icon and its title in the highlight color, while other rows show a 1-based number and the normal
 * color. setData swaps in a new list and resets the mark to row 0. A click moves the mark, rebinds
 * all rows and reports the video's media URL, cover URL, id and position to the OnItemClick
 * callback.
 */
package com.dormenix.kgparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.VideoWrap;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<VideoWrap.ResData.VideoInfo> videoInfos;
    private OnItemClick itemClick;
    /**
     * Position of the row marked as playing; 0 marks the first row, and a value outside the list
     * marks none.
     */
    private int index;

    public VideoListAdapter(Context context,OnItemClick itemClick) {
        mContext = context;
        this.itemClick = itemClick;
        index = 0;
    }

    public void setData(List<VideoWrap.ResData.VideoInfo> videoInfos) {
        index = 0;
        // The list is held by reference, so later changes to it appear only after another notify
        // call.
        this.videoInfos = videoInfos;
        notifyDataSetChanged();
    }

    /**
     * Lets the caller move the mark directly; every row is rebound so the old and new rows both
     * update.
     */
    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHItem(LayoutInflater.from(mContext).inflate(R.layout.item_music,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            VideoWrap.ResData.VideoInfo videoInfo = videoInfos.get(position);
            ((VHItem) holder).titleTV.setText(videoInfo.getName());
            // Exactly one row can match index, so at most one row shows the play icon at any time.
            if (index == position) {
                ((VHItem) holder).playIV.setVisibility(View.VISIBLE);
                ((VHItem) holder).indexTV.setVisibility(View.GONE);
                ((VHItem) holder).titleTV.setTextColor(ContextCompat.getColor(mContext, R.color._FE6C02));
            } else {
                ((VHItem) holder).playIV.setVisibility(View.GONE);
                ((VHItem) holder).indexTV.setVisibility(View.VISIBLE);
                ((VHItem) holder).indexTV.setText(position+1+".");
                ((VHItem) holder).titleTV.setTextColor(ContextCompat.getColor(mContext, R.color._4A4A4A));
            }
            // URL, cover and id are read at bind time, so the listener reports the values of the
            // video this row displayed.
            holder.itemView.setOnClickListener(new ItemClick(position,videoInfo.getMediaUrl(),videoInfo.getCoverUrl(),videoInfo.getId()));
        }
    }

    @Override
    public int getItemCount() {
        return videoInfos == null ? 0 : videoInfos.size();
    }

    private class VHItem extends RecyclerView.ViewHolder {
        private TextView titleTV,indexTV;
        private ImageView playIV;

        VHItem(@NonNull View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.title_tv);
            indexTV = itemView.findViewById(R.id.index_tv);
            playIV = itemView.findViewById(R.id.play_iv);
        }
    }

    public interface OnItemClick{
        void itemClick(String videoUrl,String coverUrl,String videoId,int position);
    }

    private class ItemClick implements View.OnClickListener {
        private String videoUrl;
        private String coverUrl;
        private int position;
        private String videoId;

        public ItemClick(int position,String url,String cover,String videoId) {
            this.position = position;
            this.videoUrl = url;
            this.coverUrl = cover;
            this.videoId = videoId;
        }

        @Override
        public void onClick(View v) {
            // The mark moves and all rows rebind before the callback runs, so the new row is
            // already highlighted when the caller handles the click.
            index = position;
            notifyDataSetChanged();
            if (itemClick != null) {
                itemClick.itemClick(videoUrl,coverUrl,videoId,position);
            }
        }
    }

}
