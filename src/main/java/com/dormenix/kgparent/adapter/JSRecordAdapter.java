/*
 * Renders a mixed list of JSRecordInfo objects in three row layouts: a combined record with a
 * sender half and a reciever half, a sender-only row and a reciever-only row. getItemViewType
 * picks the layout from each element's runtime class, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder then fills it by checking the holder class. Every half is filled the
 * same way: the time text, a name line built from a string resource and the relation text, and a
 * round avatar loaded through the fragment or else a default head.
 */
package com.dormenix.kgparent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvafen.imagepicker.util.Utils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.JSRecordInfo;
import com.dormenix.kgparent.utils.ImageLoadUtil;

import java.util.List;

public class JSRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder only tests TYPE_ALL and
     * TYPE_RECIEVER, so any other code, TYPE_SENDER included, gets the sender layout.
     */
    private static final int TYPE_SENDER = 1;
    private static final int TYPE_RECIEVER = 2;
    private static final int TYPE_ALL = 3;
    /**
     * Passed to ImageLoadUtil.displayRound for avatar loads in place of mContext.
     */
    private Fragment fragment;
    /**
     * Elements are expected to be RecordResult, Sender or Reciever instances, since
     * getItemViewType and onBindViewHolder cast by class.
     */
    private List<Object> moduleList;
    private Context mContext;

    public JSRecordAdapter(Context context, Fragment fragment) {
        this.mContext = context;
        this.fragment = fragment;
    }

    /**
     * Replaces the list reference and redraws all rows; null leaves the list empty.
     */
    public void setModuleList(List<Object> data) {
        this.moduleList = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ALL) {
            return new VHItem(LayoutInflater.from(mContext).inflate(R.layout.item_jiesong_record, parent, false));
        } else if (viewType == TYPE_RECIEVER) {
            return new VHReciever(LayoutInflater.from(mContext).inflate(R.layout.item_jiesong_reciever, parent, false));
        }

        return new VHSender(LayoutInflater.from(mContext).inflate(R.layout.item_jiesong_sender, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            // A combined row fills its unsuffixed views from getSender() and its views with the 1
            // suffix from getReciever().
            JSRecordInfo.ResData.RecordResult result = (JSRecordInfo.ResData.RecordResult) moduleList.get(position);
            VHItem viewholder = (VHItem) holder;
            viewholder.timeTV.setText(result.getSender().getTime());
            // With no sender name, js_name_1 is formatted with the relation text alone; otherwise
            // js_name takes the name followed by the relation text.
            if (TextUtils.isEmpty(result.getSender().getSenderName())) {
                viewholder.nameTV.setText(mContext.getString(R.string.js_name_1, Utils.getRelation(result.getSender().getSenderRelationType())));
            } else {
                viewholder.nameTV.setText(mContext.getString(R.string.js_name, result.getSender().getSenderName(), Utils.getRelation(result.getSender().getSenderRelationType())));
            }
            // An empty or null photo URL sets the default head directly; otherwise the round load
            // also gets that drawable as its last argument.
            if (TextUtils.isEmpty(result.getSender().getSenderPhotoUrl())) {
                viewholder.headIV.setImageResource(R.drawable.default_user_head);
            } else {
                ImageLoadUtil.displayRound(fragment, viewholder.headIV, result.getSender().getSenderPhotoUrl(), R.drawable.default_user_head);
            }
            viewholder.timeTV1.setText(result.getReciever().getTime());
            if (TextUtils.isEmpty(result.getReciever().getRecieverName())) {
                viewholder.nameTV1.setText(mContext.getString(R.string.js_name_1, Utils.getRelation(result.getReciever().getRecieverRelationType())));
            } else {
                viewholder.nameTV1.setText(mContext.getString(R.string.js_name, result.getReciever().getRecieverName(), Utils.getRelation(result.getReciever().getRecieverRelationType())));
            }
            if (TextUtils.isEmpty(result.getReciever().getRecieverPhotoUrl())) {
                viewholder.headIV1.setImageResource(R.drawable.default_user_head);
            } else {
                ImageLoadUtil.displayRound(fragment, viewholder.headIV1, result.getReciever().getRecieverPhotoUrl(), R.drawable.default_user_head);
            }
        } else if (holder instanceof VHReciever) {
            // getItemViewType types as reciever anything that is neither a RecordResult nor a
            // Sender, so this cast expects a Reciever.
            JSRecordInfo.ResData.RecordResult.Reciever result = (JSRecordInfo.ResData.RecordResult.Reciever) moduleList.get(position);
            VHReciever viewholder = (VHReciever) holder;
            viewholder.timeTV1.setText(result.getTime());
            if (TextUtils.isEmpty(result.getRecieverName())) {
                viewholder.nameTV1.setText(mContext.getString(R.string.js_name_1, Utils.getRelation(result.getRecieverRelationType())));
            } else {
                viewholder.nameTV1.setText(mContext.getString(R.string.js_name, result.getRecieverName(), Utils.getRelation(result.getRecieverRelationType())));
            }
            if (TextUtils.isEmpty(result.getRecieverPhotoUrl())) {
                viewholder.headIV1.setImageResource(R.drawable.default_user_head);
            } else {
                ImageLoadUtil.displayRound(fragment, viewholder.headIV1, result.getRecieverPhotoUrl(), R.drawable.default_user_head);
            }
        } else if (holder instanceof VHSender) {
            // Uses the same name and avatar rules as the sender half of a combined row.
            JSRecordInfo.ResData.RecordResult.Sender result = (JSRecordInfo.ResData.RecordResult.Sender) moduleList.get(position);
            VHSender viewholder = (VHSender) holder;
            viewholder.timeTV.setText(result.getTime());
            if (TextUtils.isEmpty(result.getSenderName())) {
                viewholder.nameTV.setText(mContext.getString(R.string.js_name_1, Utils.getRelation(result.getSenderRelationType())));
            } else {
                viewholder.nameTV.setText(mContext.getString(R.string.js_name, result.getSenderName(), Utils.getRelation(result.getSenderRelationType())));
            }
            if (TextUtils.isEmpty(result.getSenderPhotoUrl())) {
                viewholder.headIV.setImageResource(R.drawable.default_user_head);
            } else {
                ImageLoadUtil.displayRound(fragment, viewholder.headIV, result.getSenderPhotoUrl(), R.drawable.default_user_head);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is 0 while no list has been set, so no row type is asked for before
        // setModuleList runs.
        return moduleList == null ? 0 : moduleList.size();
    }

    /**
     * Checks RecordResult first, then Sender, and returns TYPE_RECIEVER for any other element; for
     * example, a list of RecordResult, Sender and Reciever gives types 3, 1 and 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (moduleList.get(position) instanceof JSRecordInfo.ResData.RecordResult) {
            return TYPE_ALL;
        } else if (moduleList.get(position) instanceof JSRecordInfo.ResData.RecordResult.Sender) {
            return TYPE_SENDER;
        }
        return TYPE_RECIEVER;
    }

    /**
     * Sender-only row from item_jiesong_sender, holding the avatar, name and time views.
     */
    private class VHSender extends RecyclerView.ViewHolder {

        private ImageView headIV;
        private TextView nameTV;
        private TextView timeTV;

        VHSender(View itemView) {
            super(itemView);
            headIV = itemView.findViewById(R.id.head_iv);
            nameTV = itemView.findViewById(R.id.name_tv);
            timeTV = itemView.findViewById(R.id.time_tv);
        }
    }

    /**
     * Reciever-only row; its view ids carry the _1 suffix, as in the lower half of the combined
     * layout.
     */
    private class VHReciever extends RecyclerView.ViewHolder {

        private ImageView headIV1;
        private TextView nameTV1;
        private TextView timeTV1;

        VHReciever(View itemView) {
            super(itemView);
            headIV1 = itemView.findViewById(R.id.head_1_iv);
            nameTV1 = itemView.findViewById(R.id.name_1_tv);
            timeTV1 = itemView.findViewById(R.id.time_1_tv);
        }
    }

    /**
     * Combined row that binds both halves: the unsuffixed ids for the sender and the _1 ids for
     * the reciever.
     */
    private class VHItem extends RecyclerView.ViewHolder {

        private ImageView headIV;
        private TextView nameTV;
        private TextView timeTV;
        private ImageView headIV1;
        private TextView nameTV1;
        private TextView timeTV1;

        VHItem(View itemView) {
            super(itemView);
            headIV = itemView.findViewById(R.id.head_iv);
            nameTV = itemView.findViewById(R.id.name_tv);
            timeTV = itemView.findViewById(R.id.time_tv);
            headIV1 = itemView.findViewById(R.id.head_1_iv);
            nameTV1 = itemView.findViewById(R.id.name_1_tv);
            timeTV1 = itemView.findViewById(R.id.time_1_tv);
        }
    }
}
