/*
 * Shows a list of posts in a two-column staggered grid, with an optional full-width loading footer
 * at the end. Each card has a cover sized to the image's aspect ratio, the author's avatar and
 * name, a topic, an age range, a title or body text and a like count. The list lives in
 * detailInfos: setData replaces it, addData appends a page, and addFoot/removeFoot add or remove a
 * marker item whose isFootView flag picks the view type. Like changes from StarClick or
 * setItemLike edit the item in place and notify with payload 1, which lets the payload bind redraw
 * just the like view. addData, addFoot and removeFoot act on the list that setData stored, so
 * setData must run first.
 */
package com.dormenix.kgparent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aliyun.demo.crop.util.FastClickUtil;
import com.aliyun.video.common.utils.ScreenUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.MainActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.activity.XiuDetailActivity;
import com.dormenix.kgparent.bean.XiuInfo;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.text.DecimalFormat;
import java.util.List;

public class XiuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOT = 2;

    private Context context;
    private Fragment fragment;

    /**
     * Half the screen width minus 30 px, used both as each column's image width and as the resize
     * width requested in image URLs.
     */
    private int mWidth;

    private List<XiuInfo.ResData.DetailInfo> detailInfos;

    private LikeClicklistener likeClicklistener;

    public XiuAdapter(Context ctx, Fragment fragment, LikeClicklistener listener){
        this.context = ctx;
        this.fragment = fragment;
        this.likeClicklistener = listener;

        // For example, a 1080 px wide screen gives 540 - 30 = 510.
        mWidth = ScreenUtils.getWidth(ctx)/2-30;
    }

    /**
     * The first call keeps the caller's list object itself, so later calls clear and refill that
     * same list rather than a copy.
     */
    public void setData(List<XiuInfo.ResData.DetailInfo> details){
        try {
            if (detailInfos == null) {
                detailInfos = details;
            } else {
                detailInfos.clear();
                detailInfos.addAll(details);
            }

            notifyDataSetChanged();
        }catch (Exception e){}
    }

    /**
     * The old size is the index of the first new row, so with 20 rows and 10 new ones only rows 20
     * to 29 are announced as inserted.
     */
    public void addData(List<XiuInfo.ResData.DetailInfo> details){
        try {
            int position = detailInfos.size();
            detailInfos.addAll(details);
            notifyItemRangeInserted(position, details.size());
        }catch (Exception e){}
    }

    /**
     * The footer is an empty DetailInfo with only the foot flag set; getItemViewType maps it to
     * the loading layout.
     */
    public void addFoot(){
        try {
            XiuInfo.ResData.DetailInfo footView = new XiuInfo.ResData.DetailInfo();
            footView.setFootView(true);

            int position = detailInfos.size();

            detailInfos.add(footView);

            notifyItemInserted(position);
        }catch (Exception e){
        }
    }

    /**
     * Only a trailing footer is removed, so a second call with no footer changes nothing; on an
     * empty list get(-1) throws and the catch absorbs it.
     */
    public void removeFoot(){
        try {
            int position = detailInfos.size() - 1;

            if(detailInfos.get(position).isFootView()){
                detailInfos.remove(position);
                notifyItemRemoved(position);
            }
        }catch (Exception e){}

    }

    /**
     * A type of 1 marks the post liked and adds one; any other type unlikes it and subtracts one,
     * never going below zero (a count of 0 stays 0). Positions past the end are ignored.
     */
    public void setItemLike(int type, int position){

        if (detailInfos != null && detailInfos.size()>position){
            XiuInfo.ResData.DetailInfo detailInfo = detailInfos.get(position);
            detailInfo.setLiked(type);

            if (type == 1){
                detailInfo.setLikedNumber(detailInfo.getLikedNumber()+1);
            }else {
                detailInfo.setLikedNumber(detailInfo.getLikedNumber()<1?0:detailInfo.getLikedNumber()-1);
            }

            notifyItemChanged(position, 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOT) return new VHFoot(LayoutInflater.from(context).inflate(R.layout.foot_load_more, parent, false));
        return new VHItem(LayoutInflater.from(context).inflate(R.layout.item_xiu_layout, parent, false));
    }

    // Partial refresh: only the like state and count are updated
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The super call delegates to the two-argument bind, which draws the whole card; the block
        // below then sets the like view again whenever a payload is present.
        super.onBindViewHolder(holder, position, payloads);
        if (!payloads.isEmpty()){
            if (holder instanceof VHItem){
                XiuInfo.ResData.DetailInfo detailInfo = detailInfos.get(position);
                TextView view = ((VHItem) holder).starTV;
                view.setSelected(detailInfo.getLiked()==1);
                int num = detailInfo.getLikedNumber();
                // Counts under 10000 show as-is; larger ones show in units of ten thousand with
                // one decimal and a "w" suffix, e.g. 12345 becomes 1.2345 and shows as "1.2w".
                String numStr = num<10000?String.valueOf(num):new DecimalFormat("#.0").format(num/10000f)+"w";
                view.setText(numStr);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem){
            XiuInfo.ResData.DetailInfo detailInfo = detailInfos.get(position);
            VHItem vhItem = (VHItem) holder;

            vhItem.nameTV.setText(detailInfo.getNickName());
            vhItem.flagTV.setText(detailInfo.getTopicName());

            String imageUrl = null;
            String videoUrl = null;
            if (detailInfo.getBlogImageDTOList()!= null && !detailInfo.getBlogImageDTOList().isEmpty()){
                XiuInfo.ResData.DetailInfo.ImageInfo imageInfo = detailInfo.getBlogImageDTOList().get(0);
                imageUrl = imageInfo.getImageUrl();
                videoUrl = imageInfo.getVideoUrl();

                ImageView view = vhItem.imageView;
                // A missing width or height gives a square image; otherwise the ratio is kept,
                // e.g. a 400x600 image in a 510 px column gets 510 * 1.5 = 765 px of height.
                if (imageInfo.getWidth() == 0 || imageInfo.getHeight() == 0){
                    view.getLayoutParams().height = mWidth;
                }else {
                    float scale = imageInfo.getHeight()*1.0f/imageInfo.getWidth();
                    view.getLayoutParams().height = (int) (mWidth * scale);
                }

                if (imageUrl != null) {
                    // URLs that already carry a processing query are used unchanged. Other URLs
                    // get a query asking for a resize to mWidth, WebP output and quality 80: the
                    // x-image-process form for myhuaweicloud.com hosts, the x-oss-process form for
                    // all others.
                    if (imageUrl.contains("?x-oss-process") || imageUrl.contains("?x-image-process")){
                        ImageLoadUtil.displayWithError1(fragment, view, imageUrl);
                    }else {
                        if (imageUrl.contains("myhuaweicloud.com")){
                            ImageLoadUtil.displayWithError1(fragment, view, imageUrl + "?x-image-process=image/resize,w_"
                                    + mWidth + "/format,webp/quality,q_80");
                        }else {
                            ImageLoadUtil.displayWithError1(fragment, view, imageUrl + "?x-oss-process=image/resize,w_"
                                    + mWidth + "/format,webp/quality,q_80");
                        }
                    }
                }else {
                    // deer_head marks a post whose first image entry has no URL; xiu_default_image
                    // below marks a post with no image entries at all.
                    view.setImageResource(R.drawable.deer_head);
                }
            }else {
                vhItem.imageView.setImageResource(R.drawable.xiu_default_image);
            }

            String years;
            // An end age of "100" shows the apply-to-all text instead of a range; the resulting
            // string is also passed to the click handler as the age limit.
            if (!TextUtils.equals("100", detailInfo.getEndAge())) {
                years = context.getString(R.string.age_format, detailInfo.getBeginAge(),
                        detailInfo.getEndAge());
            } else {
                years = context.getString(R.string.apply_all);
            }
            vhItem.yearsTV.setText(years);

            TextView view = vhItem.starTV;
            view.setSelected(detailInfo.getLiked() == 1);
            int num = detailInfo.getLikedNumber();
            String numStr = num<10000?String.valueOf(num):new DecimalFormat("#.0").format(num/10000f)+"w";
            view.setText(numStr);
            // The listener holds the position and item from this bind, so a like tap updates and
            // refreshes that row.
            view.setOnClickListener(new StarClick(position, detailInfo));

            // An imageOrVideo value of "2" marks a video post, which shows the play badge and
            // sends taps to the video detail screen.
            boolean isVideo = TextUtils.equals("2", detailInfo.getImageOrVideo());

            vhItem.videoFlagIV.setVisibility(isVideo?View.VISIBLE:View.GONE);

            // The title is shown when present; the body text is the fallback.
            if(TextUtils.isEmpty(detailInfo.getTitle())){
                vhItem.contentTV.setText(detailInfo.getContent());
            }else{
                vhItem.contentTV.setText(detailInfo.getTitle());
            }

            // Avatars are asked for as a 60x60 filled crop with a radius-30 circle, using the same
            // host-based query form as covers; default_user_head is used when the URL is null and
            // is passed as the error image otherwise.
            if (detailInfo.getUserHeadImageUrl() == null) {
                vhItem.userHeadIV.setImageResource(R.drawable.default_user_head);
            }else {
                if (detailInfo.getUserHeadImageUrl().contains("myhuaweicloud.com")){
                    ImageLoadUtil.displayWithError(fragment, vhItem.userHeadIV, detailInfo.getUserHeadImageUrl()
                            + "?x-image-process=image/resize,m_fill,h_60,w_60/format,webp/circle,r_30", R.drawable.default_user_head);
                }else {
                    ImageLoadUtil.displayWithError(fragment, vhItem.userHeadIV, detailInfo.getUserHeadImageUrl()
                            + "?x-oss-process=image/resize,m_fill,h_60,w_60/format,webp/circle,r_30", R.drawable.default_user_head);
                }
            }

            // The values are captured at bind time so the tap can open the detail screen without
            // reading the list again.
            holder.itemView.setOnClickListener(new ItemClick(detailInfo.getId(), detailInfo.getNickName(),
                    detailInfo.getUserHeadImageUrl(), isVideo, imageUrl,
                    videoUrl, detailInfo.getTopicName(), years, detailInfo.getTitle(), detailInfo.getContent(), position));

        }else if (holder instanceof VHFoot){
            // The footer spans every column; this cast assumes the RecyclerView uses a
            // StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    @Override
    public int getItemCount() {
        return detailInfos == null?0:detailInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only called for positions below getItemCount, so the list is non-null here.
        return detailInfos.get(position).isFootView()?TYPE_FOOT:TYPE_ITEM;
    }

    private class VHItem extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView flagTV;
        private TextView yearsTV;
        private TextView starTV;
        private TextView contentTV;

        private ImageView userHeadIV;
        private TextView nameTV;

        private ImageView videoFlagIV;

        public VHItem(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
            imageView.getLayoutParams().width = mWidth;

            flagTV = itemView.findViewById(R.id.flag_tv);
            yearsTV = itemView.findViewById(R.id.years_tv);

            contentTV = itemView.findViewById(R.id.content_tv);

            userHeadIV = itemView.findViewById(R.id.user_iv);
            nameTV = itemView.findViewById(R.id.name_tv);
            starTV = itemView.findViewById(R.id.star_tv);

            videoFlagIV = itemView.findViewById(R.id.video_flag);
        }
    }

    private class VHFoot extends RecyclerView.ViewHolder{

        public VHFoot(View itemView) {
            super(itemView);
        }
    }

    private class ItemClick implements View.OnClickListener{

        private String id;
        private String nickName;
        private String headPic;
        private boolean isVideo;
        private String coverUrl;
        private String videoUrl;
        private String topicName;
        private String limit;
        private String title;
        private String content;
        private int position;

        public ItemClick(String id, String nickName, String headPic, boolean isVideo, String coverUrl, String videoUrl, String topicName, String limit, String title, String content, int position) {
            this.id = id;
            this.nickName = nickName;
            this.headPic = headPic;
            this.isVideo = isVideo;
            this.coverUrl = coverUrl;
            this.videoUrl = videoUrl;
            this.topicName = topicName;
            this.limit = limit;
            this.title = title;
            this.content = content;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Repeated taps in quick succession, keyed on the MainActivity name, are dropped so a
            // detail screen opens only once.
            if (FastClickUtil.isFastClickActivity(MainActivity.class.getSimpleName())) return;

            // Video posts open XiuDetailActivity with the video and cover URLs. Image posts open
            // SubActivity on a NOTEACTIVE address built from the id and position. When the
            // author's nick name matches the stored user's nick name, the screen opens without the
            // "moreAction" extras. An empty avatar URL is passed as "default".
            if (isVideo){
                //视频
                XiuDetailActivity.startActivity(context, nickName, headPic, videoUrl,
                        coverUrl, id, topicName, limit, title, content, position);
            }else {
                //图文
                if (TextUtils.equals(nickName, PreferenceUtil.getUserNickName())){
                    SubActivity.startActivity(context, String.format(Constants.NOTEACTIVE, id, position), nickName, false,
                            TextUtils.isEmpty(headPic)?"default":headPic);
                }else {
                    SubActivity.startActivity(context, String.format(Constants.NOTEACTIVE, id, position), nickName, false,
                            "moreAction", null, 1, TextUtils.isEmpty(headPic)?"default":headPic);
                }
            }
        }
    }

    private class StarClick implements View.OnClickListener{

        private int position;
        private XiuInfo.ResData.DetailInfo detailInfo;

        public StarClick(int position, XiuInfo.ResData.DetailInfo detailInfo) {
            this.position = position;
            this.detailInfo = detailInfo;
        }

        @Override
        public void onClick(View v) {
            // The state flips locally before the listener runs, so the listener gets the new state
            // (1 liked, 0 not) and the row redraws at once.
            if (detailInfo.getLiked() == 1){
                detailInfo.setLiked(0);
                detailInfo.setLikedNumber(detailInfo.getLikedNumber()-1);
            }else {
                detailInfo.setLiked(1);
                detailInfo.setLikedNumber(detailInfo.getLikedNumber()+1);
            }

            notifyItemChanged(position ,1);

            if (likeClicklistener != null){
                likeClicklistener.lickClick(detailInfo.getId(), detailInfo.getLiked());
            }
        }
    }

    /**
     * Receives the post id and the like state it should now have.
     */
    public interface LikeClicklistener{
        void lickClick(String id, int type);
    }
}
