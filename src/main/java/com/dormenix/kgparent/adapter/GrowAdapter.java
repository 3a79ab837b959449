/*
 * Renders a baby-growth timeline from a mixed list of beans, where each element's class picks its
 * row: age header, date header, text, a single photo or video, a strip of up to three photos, an
 * action row with label, location and delete and share icons, an empty-state row, or a plain
 * spacer for anything else. getItemViewType maps the element's class to a type constant,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder dispatches on the holder's
 * class and casts the element at that position back to its bean. Click listeners built while
 * binding open an image viewer, a video player behind a storage-permission check or a share
 * dialog, or they report a group delete to the GroupDeleteListener. The Context passed in must be
 * an AppCompatActivity, because every dialog is shown through its support fragment manager.
 */
package com.dormenix.kgparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.video.common.utils.ToastUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.BabyGrowInfo;
import com.dormenix.kgparent.bean.GrowActionInfo;
import com.dormenix.kgparent.bean.GrowAgeInfo;
import com.dormenix.kgparent.bean.GrowContentInfo;
import com.dormenix.kgparent.bean.GrowDateInfo;
import com.dormenix.kgparent.bean.GrowEmptyInfo;
import com.dormenix.kgparent.bean.GrowMediaInfo;
import com.dormenix.kgparent.bean.GrowSingleInfo;
import com.dormenix.kgparent.bean.ImageAllInfo;
import com.dormenix.kgparent.fragment.ImgViewDiaglog;
import com.dormenix.kgparent.fragment.ShareDialog;
import com.dormenix.kgparent.fragment.VideoBrowserFragment;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import java.util.List;

public class GrowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The type constants are compared only with each other inside this adapter. TYPE_SPACE is the
     * fallback for any element whose class getItemViewType does not recognise.
     */
    private static final int TYPE_AGE = 1;
    private static final int TYPE_DATE = 2;
    private static final int TYPE_CONTENT = 3;
    private static final int TYPE_SINGLE = 4;
    private static final int TYPE_PIC = 5;
    private static final int TYPE_FLAG = 6;
    private static final int TYPE_SPACE = 7;
    private static final int TYPE_EMPTY = 8;
    private Context mContext;
    /**
     * The list is held by reference, so changes the caller makes to it show up on the next bind.
     * It stays null until setData, and getItemCount treats null as zero rows.
     */
    private List<Object> objectList;
    private Fragment mFragment;

    public interface GroupDeleteListener {
        void groupDelete(String groupId, List<String> imgId);
    }

    /**
     * This listener may be null; ItemClick checks for null before calling it, so delete taps then
     * do nothing.
     */
    private GroupDeleteListener groupDeleteListener;

    /**
     * mFragment is passed to ImageLoadUtil.display for every image load, while mContext is used
     * for inflating layouts, reading strings and showing dialogs.
     */
    public GrowAdapter(Context mContext, Fragment mFragment, GroupDeleteListener groupDeleteListener) {
        this.mContext = mContext;
        this.mFragment = mFragment;
        this.groupDeleteListener = groupDeleteListener;
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item diffing.
     */
    public void setData(List<Object> objectList) {
        this.objectList = objectList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type not matched by the branches below, TYPE_SPACE included, gets the plain
        // line layout.
        if (viewType == TYPE_AGE) {
            return new VHAgeTitle(LayoutInflater.from(mContext).inflate(R.layout.grow_title_age, parent,
                false));
        } else if (viewType == TYPE_DATE) {
            return new VHDateTitle(LayoutInflater.from(mContext).inflate(R.layout.grow_item_date, parent,
                false));

        } else if (viewType == TYPE_SINGLE) {
            return new VHSingle(LayoutInflater.from(mContext).inflate(R.layout.grow_item_pic_single, parent,
                false));
        } else if (viewType == TYPE_PIC) {
            return new VHPic(LayoutInflater.from(mContext).inflate(R.layout.grow_item_pic, parent,
                false));

        } else if (viewType == TYPE_FLAG) {
            return new VHFlag(LayoutInflater.from(mContext).inflate(R.layout.grow_item_flag_action, parent,
                false));

        } else if (viewType == TYPE_CONTENT) {
            return new VHContent(LayoutInflater.from(mContext).inflate(R.layout.grow_item_content, parent,
                false));
        } else if (viewType == TYPE_EMPTY) {

            return new VHEmpty(LayoutInflater.from(mContext).inflate(R.layout.grow_item_empty, parent,
                false));
        } else {
            return new VHSpace(LayoutInflater.from(mContext).inflate(R.layout.grow_item_line, parent, false));
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is on the holder's class rather than the view type, so each cast relies on
        // getItemViewType having made that holder from the same bean class at this position.
        // VHSpace and VHEmpty need no binding.
        if (holder instanceof VHAgeTitle) {
            GrowAgeInfo growAgeInfo = (GrowAgeInfo) objectList.get(position);
            ((VHAgeTitle) holder).ageTV.setText(growAgeInfo.getAge());
        } else if (holder instanceof VHDateTitle) {
            GrowDateInfo growDateInfo = (GrowDateInfo) objectList.get(position);
            ((VHDateTitle) holder).ageTV.setText(growDateInfo.getDay());
            ((VHDateTitle) holder).dateTV.setText(mContext.getString(R.string.date_str, growDateInfo.getDateTime()));

        } else if (holder instanceof VHContent) {
            GrowContentInfo growContentInfo = (GrowContentInfo) objectList.get(position);
            ((VHContent) holder).contentTV.setText(growContentInfo.getContent());

        } else if (holder instanceof VHSingle) {
            GrowSingleInfo growSingleInfo = (GrowSingleInfo) objectList.get(position);
            ImageView imageView = ((VHSingle) holder).iv;
            // When sourceFileDelete is 1, the deleted placeholder is shown instead of loading the
            // thumbnail. A photo still opens the viewer, while a video's click is removed so the
            // missing file is never played.
            if (growSingleInfo.getSourceFileDelete() == 1) {
                // An item counts as a photo only when both the video id and the video URL are
                // empty; if either is present it is treated as a video and the play overlay is
                // shown.
                if (TextUtils.isEmpty(growSingleInfo.getVideoId()) && TextUtils.isEmpty(growSingleInfo.getVideoUrl())) {
                    ((VHSingle) holder).playIV.setVisibility(View.GONE);
                    imageView.setOnClickListener(new PicClick(growSingleInfo));

                } else {
                    ((VHSingle) holder).playIV.setVisibility(View.VISIBLE);
                    // The listener has to be cleared because holders are recycled and may still
                    // carry a click from an earlier row.
                    imageView.setOnClickListener(null);
                }

                imageView.setImageResource(R.drawable.publisher_delete);
            } else {

                if (TextUtils.isEmpty(growSingleInfo.getVideoId()) && TextUtils.isEmpty(growSingleInfo.getVideoUrl())) {
                    ((VHSingle) holder).playIV.setVisibility(View.GONE);
                    imageView.setOnClickListener(new PicClick(growSingleInfo));
                } else {
                    ((VHSingle) holder).playIV.setVisibility(View.VISIBLE);
                    // The media URL goes to the player as its cover image.
                    imageView.setOnClickListener(new VideoClick(growSingleInfo.getVideoId(),
                        growSingleInfo.getVideoUrl(), growSingleInfo.getMediaUrl()));
                }
                // If the media URL is null, no image load is started.
                if (growSingleInfo.getMediaUrl() != null) {

                    // A URL that already carries a processing query is loaded unchanged. Otherwise
                    // a 300x300 fill-crop in webp is requested by appending a query whose
                    // parameter name depends on the host. For example, a plain URL on
                    // myhuaweicloud.com gets
                    // ?x-image-process=image/resize,m_fill,h_300,w_300/format,webp, and any other
                    // host gets the same with x-oss-process.
                    if (growSingleInfo.getMediaUrl().contains("?x-oss-process") || growSingleInfo.getMediaUrl().contains("?x-image-process")) {
                        ImageLoadUtil.display(mFragment, imageView, growSingleInfo.getMediaUrl());
                    } else {
                        if (growSingleInfo.getMediaUrl().contains("myhuaweicloud.com")) {
                            ImageLoadUtil.display(mFragment, imageView, growSingleInfo.getMediaUrl() + "?x-image-process=image/resize,m_fill,h_300,w_300" +
                                "/format,webp");
                        } else {
                            ImageLoadUtil.display(mFragment, imageView, growSingleInfo.getMediaUrl() + "?x-oss-process=image/resize,m_fill,h_300,w_300" +
                                "/format,webp");
                        }
                    }
                }


            }


        } else if (holder instanceof VHPic) {
            GrowMediaInfo growMediaInfo = (GrowMediaInfo) objectList.get(position);
            // The slots are filled in list order: detail 0 goes into iv1, detail 1 into iv2 and
            // detail 2 into iv3.
            ImageView[] imageViews = new ImageView[3];
            imageViews[0] = ((VHPic) holder).iv1;
            imageViews[1] = ((VHPic) holder).iv2;
            imageViews[2] = ((VHPic) holder).iv3;
            List<BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail> detailList = growMediaInfo.getMediaDetailList();
            int size = detailList.size();
            // Visibility is reset on every bind because holders are reused. A group of 2 shows iv1
            // and iv2 and hides iv3; any other size shows all three.
            if (size == 1) {
                imageViews[1].setVisibility(View.GONE);
                imageViews[2].setVisibility(View.GONE);
            } else if (size == 2) {
                imageViews[1].setVisibility(View.VISIBLE);
                imageViews[2].setVisibility(View.GONE);

            } else {
                imageViews[1].setVisibility(View.VISIBLE);
                imageViews[2].setVisibility(View.VISIBLE);
            }
            // index tracks which of the three slots the current detail fills.
            int index = 0;
            for (BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail detail : detailList) {
                ImageView imageView = imageViews[index];
                // A deleted detail shows the placeholder but still gets the viewer click below.
                if (detail.getSourceFileDelete() == 1) {
                    imageView.setImageResource(R.drawable.publisher_delete);
                } else {
                    if (detail.getMediaUrl() != null) {
                        // The URL rule is the same as for a single item, but with a 180x180
                        // fill-crop.
                        if (detail.getMediaUrl().contains("?x-oss-process") || detail.getMediaUrl().contains("?x-image-process")) {
                            ImageLoadUtil.display(mFragment, imageView, detail.getMediaUrl());
                        } else {
                            if (detail.getMediaUrl().contains("myhuaweicloud.com")) {
                                ImageLoadUtil.display(mFragment, imageView, detail.getMediaUrl() + "?x-image-process=image/resize,m_fill,h_180,w_180" +
                                    "/format,webp");
                            } else {
                                ImageLoadUtil.display(mFragment, imageView, detail.getMediaUrl() + "?x-oss-process=image/resize,m_fill,h_180,w_180" +
                                    "/format,webp");
                            }
                        }
                    }
                }

                // The listener keeps the tapped detail so the viewer can open on it.
                imageView.setOnClickListener(new PicsClick(growMediaInfo, detail));

                index++;
            }
        } else if (holder instanceof VHFlag) {
            GrowActionInfo growActionInfo = (GrowActionInfo) objectList.get(position);
            // The label is hidden when there is no label object or when its text is empty.
            if (growActionInfo.getLabelInfo() == null || TextUtils.isEmpty(growActionInfo.getLabelInfo().getLabel())) {
                ((VHFlag) holder).labelTV.setVisibility(View.GONE);
            } else {
                TextView textView = ((VHFlag) holder).labelTV;
                textView.setVisibility(View.VISIBLE);
                textView.setText(growActionInfo.getLabelInfo().getLabel());
            }
            // The location line is hidden when the shot address is null or empty.
            if (TextUtils.isEmpty(growActionInfo.getShotAddress())) {
                ((VHFlag) holder).locationTV.setVisibility(View.GONE);
            } else {
                TextView textView = ((VHFlag) holder).locationTV;

                textView.setVisibility(View.VISIBLE);
                textView.setText(growActionInfo.getShotAddress());
            }
            ImageView imageView = ((VHFlag) holder).deleteIV;
            // The delete icon is shown only when selfSent is exactly "1"; TextUtils.equals returns
            // false for null, so a missing value also hides it.
            imageView.setVisibility(TextUtils.equals("1",
                growActionInfo.getSelfSent()) ? View.VISIBLE : View.GONE);
            // The listener is attached even when the icon is gone, but a gone view cannot be
            // tapped.
            imageView.setOnClickListener(new ItemClick(growActionInfo.getGroupId()
                , growActionInfo.getImgIds()));
            ((VHFlag) holder).shareIV.setOnClickListener(new ItemShareClick(growActionInfo));

        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls the other methods before
        // setData.
        return objectList == null ? 0 : objectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any unrecognised object, null included, fails every instanceof check and becomes a
        // spacer.
        Object object = objectList.get(position);
        if (object instanceof GrowAgeInfo) {
            return TYPE_AGE;
        } else if (object instanceof GrowDateInfo) {
            return TYPE_DATE;
        } else if (object instanceof GrowContentInfo) {
            return TYPE_CONTENT;
        } else if (object instanceof GrowSingleInfo) {
            return TYPE_SINGLE;
        } else if (object instanceof GrowMediaInfo) {
            return TYPE_PIC;
        } else if (object instanceof GrowActionInfo) {
            return TYPE_FLAG;
        } else if (object instanceof GrowEmptyInfo) {
            return TYPE_EMPTY;
        } else {
            return TYPE_SPACE;
        }

    }

    private class VHAgeTitle extends RecyclerView.ViewHolder {
        private TextView ageTV;

        VHAgeTitle(View itemView) {
            super(itemView);
            ageTV = itemView.findViewById(R.id.age_title_tv);
        }
    }

    private class VHDateTitle extends RecyclerView.ViewHolder {
        private TextView ageTV;
        private TextView dateTV;

        VHDateTitle(View itemView) {
            super(itemView);
            ageTV = itemView.findViewById(R.id.date_tv_1);
            dateTV = itemView.findViewById(R.id.date_tv_2);
        }
    }

    private class VHContent extends RecyclerView.ViewHolder {
        private TextView contentTV;

        VHContent(View itemView) {
            super(itemView);
            contentTV = itemView.findViewById(R.id.content_tv);
        }
    }

    private class VHSingle extends RecyclerView.ViewHolder {
        private ImageView iv;
        private ImageView playIV;

        VHSingle(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            playIV = itemView.findViewById(R.id.play_iv);
        }
    }

    private class VHPic extends RecyclerView.ViewHolder {
        private ImageView iv1;
        private ImageView iv2;
        private ImageView iv3;

        VHPic(View itemView) {
            super(itemView);
            iv1 = itemView.findViewById(R.id.iv_1);
            iv2 = itemView.findViewById(R.id.iv_2);
            iv3 = itemView.findViewById(R.id.iv_3);
        }
    }

    private class VHFlag extends RecyclerView.ViewHolder {
        private TextView labelTV;
        private TextView locationTV;
        private ImageView deleteIV;
        private ImageView shareIV;

        VHFlag(View itemView) {
            super(itemView);
            labelTV = itemView.findViewById(R.id.lab_tv);
            locationTV = itemView.findViewById(R.id.location_tv);
            deleteIV = itemView.findViewById(R.id.delete_iv);
            shareIV = itemView.findViewById(R.id.share_iv);
            // The share icon is hidden as soon as each holder is built, so the share listener
            // attached during binding cannot be tapped while the icon stays gone.
            shareIV.setVisibility(View.GONE);
        }
    }


    private class VHSpace extends RecyclerView.ViewHolder {
        VHSpace(View itemView) {
            super(itemView);
        }
    }

    private class VHEmpty extends RecyclerView.ViewHolder {
        VHEmpty(View itemView) {
            super(itemView);
            ImageView imageView = itemView.findViewById(R.id.empty_iv);
            // The empty-state image never changes, so it is set once when the holder is created
            // rather than on every bind.
            imageView.setImageResource(R.drawable.nodata_baby_grow);
        }
    }

    private class ItemClick implements View.OnClickListener {
        private String groupId;
        private List<String> imgIds;

        ItemClick(String groupId, List<String> imgIds) {
            this.groupId = groupId;
            this.imgIds = imgIds;
        }

        @Override
        public void onClick(View v) {
            // With no listener registered the tap is ignored; otherwise the group id and its image
            // ids are passed on unchanged.
            if (groupDeleteListener != null) {
                groupDeleteListener.groupDelete(groupId, imgIds);
            }
        }
    }

    private class ItemShareClick implements View.OnClickListener {
        private GrowActionInfo growActionInfo;

        ItemShareClick(GrowActionInfo growActionInfo) {
            this.growActionInfo = growActionInfo;
        }

        @Override
        public void onClick(View v) {
            // The title falls back to a fixed default when content is null. The image is the first
            // URL, or null when the list is null or empty. The link is GROW_SHARE_URL formatted
            // with the group id and then the shot date.
            ShareDialog.getInstance(growActionInfo.getContent() == null ? "宝贝成长分享"
                    : growActionInfo.getContent()
                , growActionInfo.getImgUrls() == null || growActionInfo.getImgUrls().size() == 0 ? null
                    : growActionInfo.getImgUrls().get(0)
                , String.format(Constants.GROW_SHARE_URL, growActionInfo.getGroupId(),
                    growActionInfo.getShotDate()))
                .show(((AppCompatActivity) mContext).getSupportFragmentManager(), null);
        }
    }

    private class PicClick implements View.OnClickListener {

        private GrowSingleInfo growSingleInfo;

        PicClick(GrowSingleInfo growSingleInfo) {
            this.growSingleInfo = growSingleInfo;
        }

        @Override
        public void onClick(View v) {
            // The viewer receives this item's media list, with collection turned off and delete
            // turned on.
            ImageAllInfo allInfo = new ImageAllInfo();
            allInfo.setCollection(false);
            allInfo.setDelete(true);
            allInfo.setImages(growSingleInfo.getMediaDetailList());
            // A probe detail carrying only the item's id is built for the lookup. indexOf uses
            // equals, so the index is found only if MediaDetail equality matches on id; otherwise
            // it is -1.
            BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail detail = new BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail();
            detail.setId(growSingleInfo.getId());
            allInfo.setIndex(growSingleInfo.getMediaDetailList().indexOf(detail));
            ImgViewDiaglog.getInstance(allInfo).
                show(((AppCompatActivity) mContext).getSupportFragmentManager(), null);

        }
    }

    private class PicsClick implements View.OnClickListener {

        private GrowMediaInfo growMediaInfo;
        private BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail currentMedia;

        PicsClick(GrowMediaInfo growMediaInfo, BabyGrowInfo.DataInfo.MediaInfo.MediaData.MediaDetail currentMedia) {
            this.growMediaInfo = growMediaInfo;
            this.currentMedia = currentMedia;
        }

        @Override
        public void onClick(View v) {
            ImageAllInfo allInfo = new ImageAllInfo();
            allInfo.setCollection(false);
            allInfo.setDelete(true);
            allInfo.setImages(growMediaInfo.getMediaDetailListAll());
            // indexOf locates the tapped detail by equals in the list from getMediaDetailListAll,
            // which need not be the list this row displays.
            allInfo.setIndex(growMediaInfo.getMediaDetailListAll().indexOf(currentMedia));
            ImgViewDiaglog.getInstance(allInfo).
                show(((AppCompatActivity) mContext).getSupportFragmentManager(), null);

        }
    }

    private class VideoClick implements View.OnClickListener {

        private String vid;
        private String videoUrl;
        private String imgPath;


        VideoClick(String vid, String videoUrl, String imgPath) {
            this.vid = vid;
            this.videoUrl = videoUrl;
            this.imgPath = imgPath;

        }

        @Override
        public void onClick(View v) {
            // Playback is delegated to the adapter so that the permission check lives in one
            // place.
            playVideo(vid, videoUrl, imgPath);
        }


    }

    private void playVideo(String vid, String videoUrl, String imgPath) {
        // If the storage permission group is already granted, the player opens at once; otherwise
        // the group is requested and the player opens from the grant callback.
        if (XXPermissions.isHasPermission(mContext.getApplicationContext(), Permission.Group.STORAGE)) {
            VideoBrowserFragment.getInstance(vid, videoUrl, imgPath, false).show(((AppCompatActivity) mContext).
                getSupportFragmentManager(), null);
        } else {
            XXPermissions.with((Activity) mContext)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        VideoBrowserFragment.getInstance(vid, videoUrl, imgPath, false).show(((AppCompatActivity) mContext).
                            getSupportFragmentManager(), null);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // When quick is true the denial is treated as permanent, so a toast is
                        // shown and the app's permission settings are opened; otherwise only a
                        // failure toast appears.
                        if (quick) {
                            ToastUtils.show(mContext, "被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(mContext.getApplicationContext());
                        } else {
                            ToastUtils.show(mContext, "获取权限失败");
                        }
                    }
                });
        }
    }
}
