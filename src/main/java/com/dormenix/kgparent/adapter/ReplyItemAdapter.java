/*
 * Shows a reply thread as one flat RecyclerView list that mixes four row kinds: top-level
 * ReplyInfo rows, their TwoReplyInfo second-level rows directly after them, a MoreInfo row when a
 * reply has more than three second-level replies, and a trailing FootInfo load-more row. setItems
 * and addItems build that layout, and the other mutators insert, relabel or remove rows by adapter
 * position, so callers must pass positions that match the current layout. getItemViewType maps
 * each row's class to a view type, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills the row and attaches a click listener that reports the row's data and
 * bind-time position to one of the three callback interfaces.
 */
package com.dormenix.kgparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.FootInfo;
import com.dormenix.kgparent.bean.MoreInfo;
import com.dormenix.kgparent.bean.XiuDetailInfoWithReply.ResData.ReplyInfo;
import com.dormenix.kgparent.bean.XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplyItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnReplyClick mClickListener;
    private OnSecondReplyClick mSecondClickListener;
    private OnMoreReplyClick mMoreClickListener;
    /**
     * Holds ReplyInfo, TwoReplyInfo, MoreInfo and FootInfo objects in display order. It stays null
     * until setItems, addItems or addItem(ReplyInfo) creates it, and getItemCount reports 0 until
     * then.
     */
    private List<Object> objectList;

    /**
     * View types returned by getItemViewType; any row that is not a TwoReplyInfo, FootInfo or
     * MoreInfo falls to TYPE_ITEM.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOT = 2;
    private static final int TYPE_SECOND = 3;
    private static final int TYPE_MORE = 4;


    public ReplyItemAdapter(Context context, OnReplyClick clickListener,
                            OnSecondReplyClick mSecondClickListener,OnMoreReplyClick moreClickListener) {
        mContext = context;
        mClickListener = clickListener;
        this.mSecondClickListener = mSecondClickListener;
        this.mMoreClickListener = moreClickListener;
    }

    /**
     * Replaces the whole list. Each reply is followed by all entries of its second-level list and,
     * when getTwoLevelReplyNumber exceeds 3, by a MoreInfo row. For example, a reply whose number
     * is 5 and whose list holds 3 entries becomes 5 rows: the reply, 3 children and More. Each
     * child gets its parent set, so removeItem and addItem(TwoReplyInfo, int) can reach the
     * parent's list later.
     */
    public void setItems(List<ReplyInfo> items) {
        objectList = new ArrayList<>();
        for (ReplyInfo replyInfo : items) {
            objectList.add(replyInfo);
            // The count from getTwoLevelReplyNumber, not the list size, decides both whether
            // children are added and whether a More row follows.
            if (replyInfo.getTwoLevelReplyNumber()>0) {
                objectList.addAll(replyInfo.getTwoLevelReplyList());
                for (TwoReplyInfo twoReplyInfo : replyInfo.getTwoLevelReplyList()) {
                    twoReplyInfo.setParentReply(replyInfo);
                }
            }
            if (replyInfo.getTwoLevelReplyNumber()>3) {
                replyInfo.setHasMore(true);
                objectList.add(new MoreInfo(replyInfo));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page with the same layout as setItems. position is the old size, so the inserted
     * range covers exactly the new rows; for example, 10 old rows plus 4 new ones gives an
     * insertion at 10 with count 4.
     */
    public void addItems(List<ReplyInfo> items) {
        if (objectList == null) {
            objectList = new ArrayList<>();
        }
        int position = objectList.size();
        for (ReplyInfo replyInfo : items) {
            objectList.add(replyInfo);
            if (replyInfo.getTwoLevelReplyNumber()>0) {
                objectList.addAll(replyInfo.getTwoLevelReplyList());
                for (TwoReplyInfo twoReplyInfo : replyInfo.getTwoLevelReplyList()) {
                    twoReplyInfo.setParentReply(replyInfo);
                }
            }
            if (replyInfo.getTwoLevelReplyNumber()>3) {
                replyInfo.setHasMore(true);
                objectList.add(new MoreInfo(replyInfo));
            }
        }
        notifyItemRangeInserted(position,objectList.size()-position);
        // Click listeners keep the position they were bound with, so rows from the insertion point
        // on are rebound to refresh it. The same call follows the other inserts and removals.
        notifyItemRangeChanged(position,objectList.size());
    }

    /**
     * Expands a More row, so position must point at a MoreInfo row; otherwise the cast throws
     * before anything changes. The fetched replies get the More row's reply as parent, are
     * appended to its list and take the More row's place. For example, a More row at 8 replaced by
     * 5 items yields rows 8 to 12. hasMore is cleared on the replyInfo argument.
     */
    public void addTwoItems(List<TwoReplyInfo> items,int position,ReplyInfo replyInfo) {
        try {
            MoreInfo moreInfo = (MoreInfo) objectList.get(position);
            for (TwoReplyInfo twoReplyInfo : items) {
                twoReplyInfo.setParentReply(moreInfo.getReplyInfo());
            }
            moreInfo.getReplyInfo().getTwoLevelReplyList().addAll(items);
            objectList.remove(position);
            notifyItemRemoved(position);
            objectList.addAll(position,items);
            notifyItemRangeInserted(position,items.size());
            notifyItemRangeChanged(position,objectList.size());
            replyInfo.setHasMore(false);
        }catch (Exception e) {

        }
    }

    /**添加一级评论**/
    public void addItem(ReplyInfo replyInfo) {
        // Puts a new top-level reply at row 0 with no children or More row. changeReplyItem later
        // reads row 0, so this reply must still be at the top when the real id arrives.
        if (objectList == null) {
            objectList = new ArrayList<>();
        }
        objectList.add(0, replyInfo);
        notifyItemInserted(0);
        notifyItemRangeChanged(0, objectList.size());
    }

    /**更改一级评论的id**/
    public void changeReplyItem(String id) {
        // Only row 0 is checked, and only an id starting with "temp" is replaced, so a second
        // call, or a call with another reply at the top, changes nothing.
        try {
            ReplyInfo replyInfo = (ReplyInfo) objectList.get(0);
            if (replyInfo.getId().startsWith("temp")) {
                replyInfo.setId(id);
                notifyItemChanged(0);
            }
        }catch (Exception e) {

        }
    }

    /**更改二级评论的id**/
    public void changeTwoReplyItem(String id,int position) {
        // Finds the second-level row just added next to the clicked row. From a second-level row
        // it is position+1, where addItem(TwoReplyInfo, int) put it. From a top-level row it is
        // position plus the child list size, matching addFirstItem: a parent at 4 with 2 children
        // gets the new reply at 7, its list grows to 3, and 4+3 = 7 is looked up. Only a "temp" id
        // is replaced.
        try {
            TwoReplyInfo twoReplyInfo = null;
            if (objectList.get(position) instanceof TwoReplyInfo) {
                twoReplyInfo = (TwoReplyInfo) objectList.get(position+1);
            } else if (objectList.get(position) instanceof ReplyInfo) {
                ReplyInfo replyInfo = (ReplyInfo) objectList.get(position);
                twoReplyInfo = (TwoReplyInfo) objectList.get(position+replyInfo.getTwoLevelReplyList().size());
            }
            if (twoReplyInfo !=null && twoReplyInfo.getId().startsWith("temp")) {
                twoReplyInfo.setId(id);
                notifyItemChanged(position);
            }
        }catch (Exception e) {

        }
    }

    /**
     * Answers a second-level reply, so position must hold a TwoReplyInfo. The new item is appended
     * to that row's parent list and shown directly below the clicked row, at position+1. If the
     * clicked row has no parent, the item still shows but joins no list.
     */
    public void addItem(TwoReplyInfo item,int position) {
        try {
            TwoReplyInfo twoReplyInfo = (TwoReplyInfo) objectList.get(position);
            ReplyInfo replyinfo = twoReplyInfo.getParentReply();
            if (replyinfo !=null) {
                replyinfo.getTwoLevelReplyList().add(item);
            }
            item.setParentReply(replyinfo);
            int pos = position+1;
            objectList.add(pos,item);
            notifyItemInserted(pos);
            notifyItemRangeChanged(pos, objectList.size());
        }catch (Exception e) {

        }
    }

    /**
     * Answers a top-level reply. pos is computed before the list grows, so the new row lands after
     * the existing children and before any More row; for example, a parent at 4 with 2 children
     * gives pos 7. Growing the list afterwards keeps changeTwoReplyItem's position+size lookup on
     * this same row.
     */
    public void addFirstItem(TwoReplyInfo item,int position) {
        try {
            ReplyInfo replyInfo = (ReplyInfo) objectList.get(position);
            int pos = position + replyInfo.getTwoLevelReplyList().size() + 1;
            replyInfo.getTwoLevelReplyList().add(item);
            item.setParentReply(replyInfo);
            objectList.add(pos,item);
            notifyItemInserted(pos);
            notifyItemRangeChanged(pos, objectList.size());
        }catch (Exception e) {

        }
    }


    public void removeItem(int pos) {
        try {
            // A second-level row is also dropped from its parent's list, so later position math
            // based on that list's size, as in addFirstItem, matches the rows shown. Only the one
            // row at pos is removed.
            if (objectList.get(pos) instanceof TwoReplyInfo) {
                TwoReplyInfo twoReplyInfo = (TwoReplyInfo) objectList.get(pos);
                twoReplyInfo.getParentReply().getTwoLevelReplyList().remove(twoReplyInfo);
            }
            objectList.remove(pos);
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, objectList.size());
        }catch (Exception e) {

        }
    }

    public void removeItems(int position,int itemCount) {
        try {
            // Each removal shifts later rows down, so removing at the same index itemCount times
            // drops the contiguous block from position to position+itemCount-1.
            for (int i=0;i<itemCount;i++) {
                objectList.remove(position);
            }
            notifyItemRangeRemoved(position,itemCount);
            notifyItemRangeChanged(position, objectList.size());
        }catch (Exception e) {

        }
    }

    /**添加加载更多**/
    public void addFoot() {
        // Appends a FootInfo row that uses the load-more layout. Calling it twice adds two
        // footers, and removeFoot looks only at the last row.
        try {
            int pos = objectList.size();
            objectList.add(new FootInfo());
            notifyItemInserted(pos);
        } catch (Exception e) {

        }
    }

    public void removeFoot() {
        try {
            // A FootInfo is removed only from the last row. On an empty list pos is -1, get
            // throws, and the catch leaves the list unchanged.
            int pos = objectList.size()-1;
            if (objectList.get(pos) instanceof FootInfo) {
                objectList.remove(pos);
                notifyItemRemoved(pos);
            }
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; TYPE_ITEM and any other value get the top-level
        // reply layout.
        if (viewType == TYPE_FOOT) {
            return new VHFoot(LayoutInflater.from(mContext).inflate(R.layout.foot_load_more, parent, false));
        } else if (viewType == TYPE_SECOND) {
            return new VHSecondItem(LayoutInflater.from(mContext).inflate(R.layout.xiu_reply_second_item, parent, false));
        } else if (viewType == TYPE_MORE) {
            return new VHMore(LayoutInflater.from(mContext).inflate(R.layout.more_item, parent, false));
        } else {
            return new VHItem(LayoutInflater.from(mContext).inflate(R.layout.xiu_reply_item, parent, false));
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReplyItemAdapter.VHItem) {
            ReplyInfo replyInfo = (ReplyInfo) objectList.get(position);
            // Avatar URLs containing the host checked here get an x-image-process query, and all
            // others get an x-oss-process query. Both request height 60, webp format and a circle
            // of radius 30, and a null URL shows the default head.
            if (replyInfo.getHeadImageUrl() != null) {
                if(replyInfo.getHeadImageUrl().contains("myhuaweicloud.com")) {
                    ImageLoadUtil.displayWithError(mContext, ((VHItem) holder).headIV,
                            replyInfo.getHeadImageUrl() + "?x-image-process=image/resize,h_60/format,webp/circle,r_30",
                            R.drawable.default_user_head);
                }else {
                    ImageLoadUtil.displayWithError(mContext, ((VHItem) holder).headIV,
                            replyInfo.getHeadImageUrl() + "?x-oss-process=image/resize,h_60/format,webp/circle,r_30",
                            R.drawable.default_user_head);
                }
            } else {
                ((VHItem) holder).headIV.setImageResource(R.drawable.default_user_head);
            }
            // Names longer than 10 characters are cut to their first 10 and passed through
            // R.string.flag; for example, a 12-character name keeps characters 0 to 9.
            String name = replyInfo.getReplyShowName();
            if (name.length() > 10) {
                name = mContext.getString(R.string.flag, name.substring(0, 10));
            }
            ((VHItem) holder).creatorTV.setVisibility(replyInfo.getReplyerIsPublisher() == 1 ? View.VISIBLE : View.GONE);
            ((VHItem) holder).nameTV.setText(name);
            ((VHItem) holder).contentTV.setText(replyInfo.getReplyContent());
            ((VHItem) holder).timeTV.setText(replyInfo.getCreateTimeDesc());
            // The listener keeps this bind-time position, which is why the mutators rebind rows
            // after each change.
            holder.itemView.setOnClickListener(new OnItemClick(replyInfo,position));
        } else if(holder instanceof VHSecondItem) {
            TwoReplyInfo replyInfo = (TwoReplyInfo) objectList.get(position);
            // Second-level avatars use the same host split at a smaller size: height 40 and circle
            // radius 20.
            if (replyInfo.getHeadImageUrl() != null) {
                if(replyInfo.getHeadImageUrl().contains("myhuaweicloud.com")) {
                    ImageLoadUtil.displayWithError(mContext, ((VHSecondItem) holder).headIV,
                            replyInfo.getHeadImageUrl() + "?x-image-process=image/resize,h_40/format,webp/circle,r_20",
                            R.drawable.default_user_head);
                }else {
                    ImageLoadUtil.displayWithError(mContext, ((VHSecondItem) holder).headIV,
                            replyInfo.getHeadImageUrl() + "?x-oss-process=image/resize,h_40/format,webp/circle,r_20",
                            R.drawable.default_user_head);
                }
            } else {
                ((VHSecondItem) holder).headIV.setImageResource(R.drawable.default_user_head);
            }
            String name = replyInfo.getReplyShowName();
            if (name.length() > 10) {
                name = mContext.getString(R.string.flag, name.substring(0, 10));
            }
            ((VHSecondItem) holder).creatorTV.setVisibility(replyInfo.getReplyerIsPublisher() == 1 ? View.VISIBLE : View.GONE);
            ((VHSecondItem) holder).nameTV.setText(name);

            // The text comes from R.string.reply_to_1 filled with the target name and the content.
            // The grey span runs from offset 2 up to name length + 3, for example offsets 2 to 6
            // for a 4-character name, so it lines up only when the format places the name at
            // offset 2. EXCLUSIVE_INCLUSIVE lets text inserted at the span's end join the span.
            SpannableStringBuilder style = new SpannableStringBuilder(mContext.getString(R.string.reply_to_1, replyInfo.getToReplyName(), replyInfo.getReplyContent()));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color._999999));
            style.setSpan(foregroundColorSpan, 2, replyInfo.getToReplyName().length() + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            ((VHSecondItem) holder).contentTV.setText(style);
            ((VHSecondItem) holder).timeTV.setText(replyInfo.getCreateTimeDesc());
            holder.itemView.setOnClickListener(new OnSecondItemClick(replyInfo,position));
        } else if (holder instanceof ReplyItemAdapter.VHMore) {
            // The More row reports its parent reply and its own position, which is the MoreInfo
            // position that addTwoItems expects.
            MoreInfo moreInfo = (MoreInfo) objectList.get(position);
            holder.itemView.setOnClickListener(new OnMoreClick(moreInfo.getReplyInfo(),position));
        }
    }

    @Override
    public int getItemCount() {
        return objectList == null ? 0 : objectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // ReplyInfo has no branch of its own: it and any other object become TYPE_ITEM, and
        // onBindViewHolder then casts the row to ReplyInfo.
        Object object = objectList.get(position);
        if (object instanceof TwoReplyInfo) {
            return TYPE_SECOND;
        } else if (object instanceof FootInfo) {
            return TYPE_FOOT;
        } else if (object instanceof MoreInfo) {
            return TYPE_MORE;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Holder for top-level rows; VHSecondItem looks up the same view ids in the second-level
     * layout.
     */
    private class VHItem extends RecyclerView.ViewHolder {

        private TextView nameTV, contentTV, timeTV, creatorTV;
        private ImageView headIV;

        public VHItem(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.name_tv);
            headIV = itemView.findViewById(R.id.head_iv);
            contentTV = itemView.findViewById(R.id.content_tv);
            timeTV = itemView.findViewById(R.id.time_tv);
            creatorTV = itemView.findViewById(R.id.creator_tv);
        }
    }

    private class VHSecondItem extends RecyclerView.ViewHolder {

        private TextView nameTV, contentTV, timeTV, creatorTV;
        private ImageView headIV;

        public VHSecondItem(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.name_tv);
            headIV = itemView.findViewById(R.id.head_iv);
            contentTV = itemView.findViewById(R.id.content_tv);
            timeTV = itemView.findViewById(R.id.time_tv);
            creatorTV = itemView.findViewById(R.id.creator_tv);
        }
    }

    private class VHFoot extends RecyclerView.ViewHolder {
        public VHFoot(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class VHMore extends RecyclerView.ViewHolder {
        public VHMore(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnReplyClick {
        void replyClick(ReplyInfo replyInfo,int position);
    }

    public interface OnSecondReplyClick {
        void secondReplyClick(TwoReplyInfo replyInfo,int position);
    }

    public interface OnMoreReplyClick {
        void moreReplyClick(ReplyInfo replyInfo,int position);
    }

    /**
     * Carries a top-level row's data and bind-time position; when mClickListener is null the click
     * does nothing.
     */
    private class OnItemClick implements View.OnClickListener {

        private ReplyInfo replyInfo;
        private int position;

        public OnItemClick(ReplyInfo replyInfo,int position) {
            this.replyInfo = replyInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.replyClick(replyInfo,position);
            }
        }
    }

    /**
     * Same pattern for second-level rows, reporting through mSecondClickListener when it is set.
     */
    private class OnSecondItemClick implements View.OnClickListener {

        private TwoReplyInfo replyInfo;
        private int position;

        public OnSecondItemClick(TwoReplyInfo replyInfo,int position) {
            this.replyInfo = replyInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mSecondClickListener != null) {
                mSecondClickListener.secondReplyClick(replyInfo,position);
            }
        }
    }

    /**
     * Same pattern for More rows, reporting the parent reply through mMoreClickListener.
     */
    private class OnMoreClick implements View.OnClickListener {

        private ReplyInfo replyInfo;
        private int position;

        public OnMoreClick(ReplyInfo replyInfo,int position) {
            this.replyInfo = replyInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mMoreClickListener != null) {
                mMoreClickListener.moreReplyClick(replyInfo,position);
            }
        }
    }
}
