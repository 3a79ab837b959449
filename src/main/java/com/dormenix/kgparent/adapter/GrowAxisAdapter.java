/*
 * Shows a vertical age timeline from a list of BabyGrowAxis entries, with a spacer at position 0
 * and an item row at every later position. setData stores the list and captures today's date and
 * the current student's birth date, which are appended to the two special entries when rows are
 * bound. Tapping an entry's text sends its age label to the AxisClick callback.
 */
package com.dormenix.kgparent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.bean.BabyGrowAxis;
import com.dormenix.kgparent.utils.DateUtils;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.util.List;

public class GrowAxisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SPACE = 1;
    private static final int TYPE_ITEM = 2;
    private AxisClick axisClick;
    private List<BabyGrowAxis.ResData> resDataList;
    private Context mContext;
    /**
     * Both dates are captured in setData rather than on each bind, so they keep the values from
     * the last time data was set.
     */
    private String todayDate;
    private String birthDay;

    public interface AxisClick {
        void itemClick(String age);
    }


    public GrowAxisAdapter(Context mContext, AxisClick axisClick) {
        this.mContext = mContext;
        this.axisClick = axisClick;
    }


    /**
     * The list is kept by reference, and clearData later empties this same list.
     */
    public void setData(List<BabyGrowAxis.ResData> resDataList) {
        this.resDataList = resDataList;
        todayDate = DateUtils.formatTime1(System.currentTimeMillis());
        birthDay = PreferenceUtil.getCurrentStudentBirth();
        notifyDataSetChanged();
    }

    /**
     * Empties the caller's list in place, because the adapter shares that reference. It does
     * nothing before the first setData.
     */
    public void clearData() {
        if (resDataList != null) {
            resDataList.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_ITEM ? new VHItem(LayoutInflater.from(mContext).inflate(R.layout.grow_axis_item,
            parent, false)) : new VHSpace(LayoutInflater.from(mContext).inflate(R.layout.space_view1,
            parent, false));


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            BabyGrowAxis.ResData monthInfo = resDataList.get(position);
            TextView textView = ((VHItem) holder).monthTV;
            ImageView iconView = ((VHItem) holder).iconView;
            // The icon and both connector lines are reset on every bind, because a recycled holder
            // may have been changed by a birth or today entry.
            iconView.setImageResource(R.drawable.icon_bluetime);
            ((VHItem) holder).line1.setVisibility(View.VISIBLE);
            ((VHItem)holder).line.setVisibility(View.VISIBLE);
            // The birth entry hides line1, shows the label and birth date separated by two spaces,
            // and switches to the birth icon. For example, label L with birth B reads "L  B".
            if (TextUtils.equals("出生", monthInfo.getAgeMonth())) {
                ((VHItem) holder).line1.setVisibility(View.GONE);
                textView.setText(monthInfo.getAgeMonth() + "  " + birthDay);
                iconView.setImageResource(R.drawable.icon_birth);
            } else if (TextUtils.equals("今天", monthInfo.getAgeMonth())) {
                ((VHItem)holder).line.setVisibility(View.GONE);
                // The today entry hides line instead, and appends the date captured in setData.
                textView.setText(monthInfo.getAgeMonth() + "  " + todayDate);


            } else {
                textView.setText(monthInfo.getAgeMonth());
            }
            // The click carries the raw age label, including the special birth and today labels.
            textView.setOnClickListener(new ItemClick(monthInfo.getAgeMonth()));
        }
    }

    @Override
    public int getItemCount() {
        return resDataList == null ? 0 : resDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the spacer whatever element sits there, so the list's first entry
        // is never shown as an item; an empty list has no rows at all.
        if (position == 0) {
            return TYPE_SPACE;
        } else {
            return TYPE_ITEM;
        }

    }

    private class VHItem extends RecyclerView.ViewHolder {
        private TextView monthTV;
        private ImageView iconView;
        private View line;
        private View line1;

        VHItem(View itemView) {
            super(itemView);
            monthTV = itemView.findViewById(R.id.month_tv);
            iconView = itemView.findViewById(R.id.icon_iv);
            line = itemView.findViewById(R.id.line);
            line1 = itemView.findViewById(R.id.line1);
        }
    }



    private class VHSpace extends RecyclerView.ViewHolder {
        VHSpace(View itemView) {
            super(itemView);
        }
    }

    private class ItemClick implements View.OnClickListener {
        private String age;

        ItemClick(String age) {
            this.age = age;
        }

        @Override
        public void onClick(View v) {
            // If no callback was given, the tap is ignored.
            if (axisClick != null) {
                axisClick.itemClick(age);
            }
        }
    }


}
