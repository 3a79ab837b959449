/*
 * Shows a playlist of Music titles and marks one row, held in index, as current. setData sets the
 * list and the marked row, and setMusic moves the mark to a given track. A row tap hands the whole
 * list to the shared AudioPlayer, plays that position, moves the mark and notifies an optional
 * callback. Each change rebinds every row through notifyDataSetChanged.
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
import com.dormenix.kgparent.audio.AudioPlayer;
import com.dormenix.kgparent.audio.Music;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClick itemClick;
    private List<Music> musicList;
    private Context mContext;
    /**
     * Position of the marked row; a value outside 0 to size minus 1 marks no row.
     */
    private int index;

    public MusicListAdapter(Context context, OnItemClick listener) {
        this.mContext = context;
        this.itemClick = listener;
    }

    public void setData(List<Music> list, int index) {
        this.musicList = list;
        this.index = index;
        notifyDataSetChanged();
    }

    /**
     * Moves the mark only when the list is non-empty and contains the track, found through
     * Music.equals by contains and indexOf; otherwise index stays as it was.
     */
    public void setMusic(Music music) {
        if (musicList != null && musicList.size() > 0) {
            if (musicList.contains(music)) {
                index = musicList.indexOf(music);
                notifyDataSetChanged();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHItem(LayoutInflater.from(mContext).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            Music music = musicList.get(position);
            VHItem vh = (VHItem) holder;
            TextView titleTV = vh.titleTV;
            titleTV.setText(music.getName());
            // The marked row shows the play icon and the highlight colour in place of its number;
            // other rows show a one-based number, so position 0 reads "1.".
            if (index == position) {
                vh.playIV.setVisibility(View.VISIBLE);
                vh.indexTV.setVisibility(View.GONE);
                titleTV.setTextColor(ContextCompat.getColor(mContext, R.color._FE6C02));
            } else {
                vh.playIV.setVisibility(View.GONE);
                vh.indexTV.setVisibility(View.VISIBLE);
                vh.indexTV.setText((position + 1) + ".");
                titleTV.setTextColor(ContextCompat.getColor(mContext, R.color._4A4A4A));
            }
            // A new listener capturing this position is attached on each bind; the full rebind
            // after every change keeps it in step.
            holder.itemView.setOnClickListener(new ItemClick(position));
        }
    }

    @Override
    public int getItemCount() {
        return musicList == null ? 0 : musicList.size();
    }

    private class VHItem extends RecyclerView.ViewHolder {

        private TextView titleTV;
        private TextView indexTV;
        private ImageView playIV;

        VHItem(View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.title_tv);
            indexTV = itemView.findViewById(R.id.index_tv);
            playIV = itemView.findViewById(R.id.play_iv);
        }

    }

    private class ItemClick implements View.OnClickListener {
        private int position;

        public ItemClick(int index) {
            this.position = index;
        }

        @Override
        public void onClick(View v) {
            // The player receives this adapter's list before play is called with a row position
            // from that same list.
            AudioPlayer.get().setMusicList(musicList);
            AudioPlayer.get().play(position);
            index = position;
            notifyDataSetChanged();
            if (itemClick != null) {
                itemClick.itemClick();
            }
        }
    }

    public interface OnItemClick {
        void itemClick();
    }
}
