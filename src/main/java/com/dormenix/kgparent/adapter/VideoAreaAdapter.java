/*
 * Lists camera areas and marks one as selected: the row at currentPosition hides its mask and play
 * icon, while every other row shows both. A click moves the selection to that row, rebinds all
 * rows and passes the row's CameraAuthInfo to the VideoClick callback.
 */
package com.dormenix.kgparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.CameraAuthInfo;

import java.util.List;

public class VideoAreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list reference is stored as given; a null list shows no rows.
     */
    private List<CameraAuthInfo> cameraAuthInfos;
    private VideoClick videoClick;
    private int currentPosition;

    public VideoAreaAdapter(Context context,List<CameraAuthInfo> cameraAuthInfos,VideoClick videoClick) {
        this.context = context;
        this.cameraAuthInfos = cameraAuthInfos;
        this.videoClick = videoClick;
        // Row 0 starts out selected.
        currentPosition = 0;
    }

    /**
     * Rebinds every row, so the old selection gets its mask back and the new one loses it; a
     * position outside the list leaves every row masked.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHVideo(LayoutInflater.from(context).inflate(R.layout.item_video_area,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHVideo) {
            CameraAuthInfo cameraAuthInfo = cameraAuthInfos.get(position);
            ((VHVideo)holder).nameTV.setText(cameraAuthInfo.getPositionName());
            ((VHVideo)holder).maskView.setVisibility(currentPosition == position ? View.GONE : View.VISIBLE);
            ((VHVideo)holder).playIV.setVisibility(currentPosition != position ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new ItemClick(cameraAuthInfo,position));
        }
    }

    @Override
    public int getItemCount() {
        return cameraAuthInfos == null ? 0 : cameraAuthInfos.size();
    }

    public interface VideoClick{
        void videoClick(CameraAuthInfo cameraAuthInfo);
    }

    private class VHVideo extends RecyclerView.ViewHolder {

        private TextView nameTV;
        private ImageView playIV;
        private View maskView;

        public VHVideo(@NonNull View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.name_tv);
            maskView = itemView.findViewById(R.id.mask_view);
            playIV = itemView.findViewById(R.id.icon_play_iv);
        }
    }

    private class ItemClick implements View.OnClickListener {
        private CameraAuthInfo cameraAuthInfo;

        private int position;

        public ItemClick(CameraAuthInfo info,int position) {
            cameraAuthInfo = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The selection updates before the callback, so the list already marks the chosen area
            // when the caller reacts.
            setCurrentPosition(position);
            if (videoClick !=null ) {
                videoClick.videoClick(cameraAuthInfo);
            }
        }
    }
}
