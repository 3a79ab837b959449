/*
 * Lists saved folders in a RecyclerView, showing each folder's name and a thumbnail built from its
 * first image URL. Callers hand in the data through setData, which also refreshes the list. Each
 * tap reports the folder's name, id and the thumbnail URL actually used to FolderClick.
 */
package com.dormenix.kgparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.CollectFolderInfo;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import java.util.List;

public class CollectFoldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private FolderClick folderClick;
  /**
   * Stays null until setData is called, and getItemCount treats null as zero rows.
   */
  private List<CollectFolderInfo.FolderInfo> folderInfos;

  public CollectFoldAdapter(Context context, FolderClick folderClick) {
    this.context = context;
    this.folderClick = folderClick;
  }

  public void setData(List<CollectFolderInfo.FolderInfo> infos) {
    folderInfos = infos;
    notifyDataSetChanged();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new VHItem(LayoutInflater.from(context).inflate(R.layout.item_collect_info, parent,
        false));
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof VHItem) {
      CollectFolderInfo.FolderInfo folderInfo = folderInfos.get(position);
      VHItem vhItem = (VHItem) holder;
      // Stays null when the folder has no images, and the click still passes that null to
      // folderClick.
      String imageUrl = null;
      vhItem.nameTV.setText(folderInfo.getFolderName());
      // A missing or empty image array shows the camera icon and skips the network load.
      if (folderInfo.getImageUrlList() == null || folderInfo.getImageUrlList().length == 0) {
        vhItem.picIV.setImageResource(R.drawable.icon_area_camera);
      } else {
        imageUrl = folderInfo.getImageUrlList()[0];
        // For video URLs, everything from "x-oss-process" on is replaced by a 120x120 JPG frame
        // taken at 1000 ms; the "?" or "&" before it stays.
        if (imageUrl.contains("x-oss-process=video/snapshot")) {
          // For example, "a.mp4?x-oss-process=video/snapshot,t_0" becomes
          // "a.mp4?x-oss-process=video/snapshot,t_1000,f_jpg,w_120,h_120".
          int index = imageUrl.indexOf("x-oss-process");
          imageUrl = imageUrl.substring(0, index)
              + "x-oss-process=video/snapshot,t_1000,f_jpg,w_" + 120 + ",h_" + 120;
        } else if (imageUrl.contains("myhuaweicloud.com")) {
          imageUrl =
              imageUrl + "?x-image-process=image/resize,m_fill,h_" + 120 + ",w_" + 120 + "/rounded-corners,r_" + 10 + "/format,webp";
        } else {
          imageUrl =
              imageUrl + "?x-oss-process=image/resize,m_fill,h_" + 120 + ",w_" + 120 + "/rounded-corners,r_" + 10 + "/format,webp";
        }
        ImageLoadUtil.displayWithErr(context, vhItem.picIV, imageUrl);
      }
      // The listener receives the processed URL, not the raw first entry of the array.
      holder.itemView.setOnClickListener(new ItemClick(folderInfo.getFolderName(), folderInfo.getId(), imageUrl));
    }
  }

  @Override public int getItemCount() {
    return folderInfos == null ? 0 : folderInfos.size();
  }

  private class VHItem extends RecyclerView.ViewHolder {

    private TextView nameTV;
    private ImageView picIV;

    public VHItem(View itemView) {
      super(itemView);
      nameTV = itemView.findViewById(R.id.name_tv);
      picIV = itemView.findViewById(R.id.iv);
    }
  }

  private class ItemClick implements View.OnClickListener {

    private String name;
    private String id;
    private String image;

    public ItemClick(String name, String id, String image) {
      this.name = name;
      this.id = id;
      this.image = image;
    }

    @Override public void onClick(View v) {
      if (folderClick != null) folderClick.folderClick(name, id, image);
    }
  }

  public interface FolderClick {
    void folderClick(String name, String id, String image);
  }
}
