/*
 * A RecyclerView adapter that always shows exactly two rows: position 0 is the main feature grid
 * (future_view) and position 1 is a smaller row (future_view_1). The view holder constructors do
 * all the wiring, since binding is empty. They copy their views into adapter fields so that
 * hideBabyOnline and showClassDymicNoti can restyle or rewire rows that are already on screen.
 * Every tappable icon and label gets a FeatureClick carrying an index, and its onClick maps that
 * index to a screen launch. The unread count in mClassDymicCount is shared state: it is loaded
 * when the main row is built, changed by the public methods, and read by the index 4 click.
 */
package com.dormenix.kgparent.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melriria.hook.MelririaHook;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.BabyOnLineActivity;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.PreferenceUtil;

public class FutureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType maps position 0 to TYPE_MAIN and every other position to TYPE_SUB, so with
     * two items position 1 is the sub row.
     */
    private static final int TYPE_MAIN = 1;
    private static final int TYPE_SUB = 2;

    private Context mContext;
    /**
     * These badge views are assigned only by the VHItem constructor and stay null until the main
     * row is created, which is why every public method null-checks them.
     */
    private TextView mClassDymicDotTV;
    private View mClassDymicDotIV;
    /**
     * Restored from PreferenceUtil when the main row is built, then overwritten by
     * showClassDymicNoti and clearClassDymicCount; case 4 formats it into the page address.
     */
    private int mClassDymicCount;
    /**
     * Read only when a holder is constructed, so flipping it alone does not change rows that
     * already exist.
     */
    private boolean hideBabyOnline;

    /**
     * Outer copies of the holders' views, assigned in the holder constructors. schoolIV and
     * schoolTV here come from VHSub, because VHItem declares same-named fields of its own that
     * shadow these.
     */
    private ImageView schoolIV, payIV, carIV, allIV, babyOnLineIV;
    private TextView schoolTV, payTV, carTV, allTV, babyOnLineTV;

    public FutureAdapter(Context context, boolean hideBabyOnline) {
        mContext = context;
        this.hideBabyOnline = hideBabyOnline;
    }

    /**
     * Sets the flag for holders created later. If the main row exists, it moves each of its last
     * three slots one step forward: the baby-online slot gets index 7, the all slot gets 8, and
     * the car slot gets 0. If the sub row also exists, its school slot becomes payment (index 10)
     * and the pay views are removed. The result matches the hidden branches of the holder
     * constructors.
     */
    public void hideBabyOnline() {
        hideBabyOnline = true;
        // The main row has not been built yet; the flag set above is enough for the constructors
        // to build the hidden layout.
        if(babyOnLineIV == null) {
            return;
        }
        babyOnLineIV.setImageResource(R.drawable.icon1);
        babyOnLineIV.setOnClickListener(new FeatureClick(7));
        allIV.setImageResource(R.drawable.icon_car);
        allIV.setOnClickListener(new FeatureClick(8));
        carIV.setImageResource(R.drawable.icon_school);
        carIV.setOnClickListener(new FeatureClick(0));
        babyOnLineTV.setText(R.string.all);
        babyOnLineTV.setOnClickListener(new FeatureClick(7));
        allTV.setText(R.string.car);
        allTV.setOnClickListener(new FeatureClick(8));
        carTV.setText(R.string.school_desc);
        carTV.setOnClickListener(new FeatureClick(0));

        if(schoolIV == null){
            return;
        }
        schoolIV.setImageResource(R.drawable.icon_pay);
        schoolIV.setOnClickListener(new FeatureClick(10));
        schoolTV.setText(R.string.pay);
        schoolTV.setOnClickListener(new FeatureClick(10));
        payIV.setVisibility(View.GONE);
        payTV.setVisibility(View.GONE);
    }

    /**
     * Zeroing the count means the next index 4 click formats 0 into the page address. Only the
     * numeric badge is hidden here; the dot keeps its current visibility.
     */
    public void clearClassDymicCount() {
        mClassDymicCount = 0;
        if (mClassDymicDotTV != null) mClassDymicDotTV.setVisibility(View.GONE);
    }

    /**
     * The count is stored before the null check, so a later click still uses it even if no row
     * exists yet. A positive count shows a number capped at "99" (150 shows "99", 42 shows "42");
     * zero or a negative count hides the number and shows the dot only when isClassDymicNoti is
     * true.
     */
    public void showClassDymicNoti(int count, boolean isClassDymicNoti) {
        mClassDymicCount = count;
        if (mClassDymicDotTV == null || mClassDymicDotIV == null) {
            return;
        }
        if (count > 0) {
            mClassDymicDotIV.setVisibility(View.GONE);
            mClassDymicDotTV.setVisibility(View.VISIBLE);
            if (count > 99) {
                mClassDymicDotTV.setText("99");
            } else {
                mClassDymicDotTV.setText(String.valueOf(count));
            }
        } else {
            mClassDymicDotTV.setVisibility(View.GONE);
            mClassDymicDotIV.setVisibility(isClassDymicNoti ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_MAIN yields the sub row.
        if (viewType == TYPE_MAIN) {
            return new VHItem(LayoutInflater.from(mContext)
                    .inflate(R.layout.future_view, parent, false));
        } else {
            return new VHSub(LayoutInflater.from(mContext)
                    .inflate(R.layout.future_view_1, parent, false));
        }
    }

    /**
     * Left empty because each holder sets up its content once, in its constructor; the rows hold
     * no per-position data.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Takes a comma-separated id list, for example "12,,34", and cancels 12 and 34 while skipping
     * empty pieces. Each non-empty piece goes to Integer.parseInt, which throws
     * NumberFormatException on non-numeric text such as " 34".
     */
    private void clearNotification(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            String[] idStr = ids.split(",");
            for (String s : idStr) {
                if (!TextUtils.isEmpty(s)) notificationManager.cancel(Integer.parseInt(s));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at the main grid plus the sub row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_MAIN;
        }
        return TYPE_SUB;
    }

    private class VHItem extends RecyclerView.ViewHolder {

        private TextView schoolTV, schoolNotiTV, classNotiTV, foodMenuTV, childDymicTV;
        private ImageView schoolIV, schoolNotiIV, classNotiIV, foodMenuIV, childDymicIV;

        /**
         * Puts the badge views into the adapter fields and then applies the same badge rules as
         * showClassDymicNoti, using the stored count and notification flag. The school slot is
         * wired to index 4, the class dynamic page, in this row.
         */
        public VHItem(View view) {
            super(view);

            mClassDymicDotTV = view.findViewById(R.id.class_dymic_dot_tv);
            mClassDymicDotIV = view.findViewById(R.id.class_dymic_dot_iv);
            mClassDymicCount = PreferenceUtil.getClassDymicCount();
            if (mClassDymicCount > 0) {
                mClassDymicDotIV.setVisibility(View.GONE);
                mClassDymicDotTV.setVisibility(View.VISIBLE);
                if (mClassDymicCount > 99) {
                    mClassDymicDotTV.setText("99");
                } else {
                    mClassDymicDotTV.setText(String.valueOf(mClassDymicCount));
                }
            } else {
                mClassDymicDotTV.setVisibility(View.GONE);
                mClassDymicDotIV.setVisibility(PreferenceUtil.isClassDymicNoti() ? View.VISIBLE : View.GONE);
            }

            schoolIV = view.findViewById(R.id.school_iv);
            schoolIV.setImageResource(R.drawable.icon2);
            schoolIV.setOnClickListener(new FeatureClick(4));
            schoolNotiIV = view.findViewById(R.id.school_noti_iv);
            schoolNotiIV.setImageResource(R.drawable.icon_school_noti);
            schoolNotiIV.setOnClickListener(new FeatureClick(1));   //1.校园公告
            classNotiIV = view.findViewById(R.id.class_noti_iv);
            classNotiIV.setImageResource(R.drawable.icon8);
            classNotiIV.setOnClickListener(new FeatureClick(2));    //1.班级公告
            foodMenuIV = view.findViewById(R.id.food_menu_iv);
            foodMenuIV.setImageResource(R.drawable.icon_food);
            foodMenuIV.setOnClickListener(new FeatureClick(3));     //1.营养食谱
            childDymicIV = view.findViewById(R.id.child_dymic_iv);
            childDymicIV.setImageResource(R.drawable.icon3);
            childDymicIV.setOnClickListener(new FeatureClick(5));   //1.亲子作业
            babyOnLineIV = view.findViewById(R.id.baby_on_line_iv);
            allIV = view.findViewById(R.id.all_iv);
            carIV = view.findViewById(R.id.car_iv);
            // When the flag is set, baby-online (index 6) is dropped, the all and car entries
            // shift forward, and school intro (index 0) moves here from the sub row to fill the
            // last slot.
            if (hideBabyOnline) {
                babyOnLineIV.setImageResource(R.drawable.icon1);
                babyOnLineIV.setOnClickListener(new FeatureClick(7));   //1.全部
                allIV.setImageResource(R.drawable.icon_car);
                allIV.setOnClickListener(new FeatureClick(8));     //1.乘车
                carIV.setImageResource(R.drawable.icon_school);
                carIV.setOnClickListener(new FeatureClick(0));     //1.学校简介
            } else {
                babyOnLineIV.setImageResource(R.drawable.icon4);
                babyOnLineIV.setOnClickListener(new FeatureClick(6));   //1.线上宝宝
                allIV.setImageResource(R.drawable.icon1);
                allIV.setOnClickListener(new FeatureClick(7));      //1.全部
                carIV.setImageResource(R.drawable.icon_car);
                carIV.setOnClickListener(new FeatureClick(8));     //1.乘车
            }

            schoolTV = view.findViewById(R.id.school_tv);
            schoolTV.setOnClickListener(new FeatureClick(4));
            schoolNotiTV = view.findViewById(R.id.school_noti_tv);
            schoolNotiTV.setOnClickListener(new FeatureClick(1));   //1.校园公告
            classNotiTV = view.findViewById(R.id.class_noti_tv);
            classNotiTV.setOnClickListener(new FeatureClick(2));    //1.班级公告
            foodMenuTV = view.findViewById(R.id.food_menu_tv);
            foodMenuTV.setOnClickListener(new FeatureClick(3));     //1.营养食谱
            childDymicTV = view.findViewById(R.id.child_dymic_tv);
            childDymicTV.setOnClickListener(new FeatureClick(5));   //1.亲子作业
            babyOnLineTV = view.findViewById(R.id.baby_on_line_tv);
            allTV = view.findViewById(R.id.all_tv);
            carTV = view.findViewById(R.id.car_tv);
            // Only the hidden branch sets label text; in the other branch the labels keep whatever
            // the layout defines.
            if (hideBabyOnline) {
                babyOnLineTV.setText(R.string.all);
                babyOnLineTV.setOnClickListener(new FeatureClick(7));   //1.全部
                allTV.setText(R.string.car);
                allTV.setOnClickListener(new FeatureClick(8));     //1.乘车
                carTV.setText(R.string.school_desc);
                carTV.setOnClickListener(new FeatureClick(0));     //1.学校简介
            } else {
                babyOnLineTV.setOnClickListener(new FeatureClick(6));   //1.线上宝宝
                allTV.setOnClickListener(new FeatureClick(7));     //1.全部
                carTV.setOnClickListener(new FeatureClick(8));     //1.乘车
            }
        }
    }

    private class VHSub extends RecyclerView.ViewHolder {

        /**
         * When the flag is set, school intro is already in the main row, so this row's school slot
         * becomes payment (index 10) and the pay slot is removed. Otherwise the row offers school
         * intro (0) and payment (10).
         */
        public VHSub(View view) {
            super(view);

            schoolIV = view.findViewById(R.id.school_iv);
            schoolTV = view.findViewById(R.id.school_tv);
            payIV = view.findViewById(R.id.pay_iv);
            payTV = view.findViewById(R.id.pay_tv);

            if (hideBabyOnline) {
                schoolIV.setImageResource(R.drawable.icon_pay);  //1.校园缴费
                schoolIV.setOnClickListener(new FeatureClick(10));
                schoolTV.setText(R.string.pay);
                schoolTV.setOnClickListener(new FeatureClick(10));
                payIV.setVisibility(View.GONE);
                payTV.setVisibility(View.GONE);
            } else {
                schoolIV.setImageResource(R.drawable.icon_school);
                schoolIV.setOnClickListener(new FeatureClick(0));   //1.学校简介
                schoolTV.setOnClickListener(new FeatureClick(0));
                payIV.setImageResource(R.drawable.icon_pay);    //1.校园缴费
                payIV.setOnClickListener(new FeatureClick(10));
                payTV.setOnClickListener(new FeatureClick(10));
            }
        }
    }

    /**
     * The index is fixed when the listener is attached. Cases 0 to 8 open a screen through
     * SubActivity or BabyOnLineActivity and then pass a fixed code to MelririaHook.setData. Cases
     * 9 and 10 only open a screen, and an unknown index does nothing.
     */
    private class FeatureClick implements View.OnClickListener {
        private int index;

        FeatureClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            switch (index) {
                case 0:
                    SubActivity.startActivity(mContext, Constants.SCHOOL_ABOUT, mContext.getString(R.string.school_desc));
                    MelririaHook.setData("XY_10000_001");
                    break;
                case 1:
                    SubActivity.startActivity(mContext, Constants.SCHOOL_NOTICE, mContext.getString(R.string.school_noti), true, false);
                    MelririaHook.setData("XY_10000_002");
                    break;
                case 2:
                    SubActivity.startActivity(mContext, Constants.CLASS_NOTICE, mContext.getString(R.string.class_noti), true, "chooseNotice", null, 1, false);
                    MelririaHook.setData("XY_10000_003");
                    break;
                case 3:
                    SubActivity.startActivity(mContext, Constants.RECIPES, mContext.getString(R.string.food_menu_week));
                    MelririaHook.setData("XY_10000_004");
                    break;
                case 4:
                    // String.format puts the current unread count into the CLASS_DYNAMIC address.
                    // After launching, this case hides the dot, clears the stored notify flag, and
                    // cancels the notifications whose ids were saved. It then empties the stored
                    // ids so a repeat click does not cancel them again. The numeric badge is not
                    // touched here.
                    SubActivity.startActivity(mContext, String.format(Constants.CLASS_DYNAMIC, mClassDymicCount), mContext.getString(R.string.class_dymic), true, "moreAction", null, 1, false);
                    if (mClassDymicDotIV != null) mClassDymicDotIV.setVisibility(View.GONE);
                    if (PreferenceUtil.isClassDymicNoti()) {
                        PreferenceUtil.setClassDymicNoti(false);
                    }
                    if (!TextUtils.isEmpty(PreferenceUtil.getClassDymicNotiId())) {
                        clearNotification(PreferenceUtil.getClassDymicNotiId());
                        PreferenceUtil.setClassDymicNotiId("");
                    }
                    MelririaHook.setData("XY_10000_005");
                    break;
                case 5:
                    SubActivity.startActivity(mContext, Constants.CHILD_TASK, mContext.getString(R.string.child_exchange), true, false);
                    // Works like the class dynamic case: cancels the saved child-task notification
                    // ids, then clears them.
                    if (!TextUtils.isEmpty(PreferenceUtil.getQinziNotiId())) {
                        clearNotification(PreferenceUtil.getQinziNotiId());
                        PreferenceUtil.setQinziNotiId("");
                    }
                    MelririaHook.setData("XY_10000_006");
                    break;
                case 6:
                    BabyOnLineActivity.startActivity(mContext);
                    MelririaHook.setData("XY_10000_007");
                    break;
                case 7:
                    SubActivity.startActivity(mContext, Constants.ATTENDANCE, mContext.getString(R.string.all));
                    MelririaHook.setData("XY_10000_008");
                    break;
                case 8:
                    SubActivity.startActivity(mContext, Constants.RIDE_BUS, mContext.getString(R.string.car), false, "rideRecords", null, 1, false);
                    MelririaHook.setData("XY_10000_009");
                    break;
                case 9:
                    // AI_PLAY, with a title, opens only when isJumpAIPhoto is true and there is no
                    // cartoon URL. Every other combination opens AI_COMPUTED with an empty title.
                    if(PreferenceUtil.isJumpAIPhoto()){
                        if(PreferenceUtil.hasCartoonUrl()){
                            SubActivity.startActivity(mContext, Constants.AI_COMPUTED, "", false, "aiHistory", null, 1, false);
                        }else{
                            SubActivity.startActivity(mContext, Constants.AI_PLAY, mContext.getString(R.string.q_photo), false, "aiHistory", null, 1, false);
                        }
                    }else{
                        SubActivity.startActivity(mContext, Constants.AI_COMPUTED, "", false, "aiHistory", null, 1, false);
                    }
                    break;
                case 10:
                    // The title is the current school name read from preferences, not a string
                    // resource.
                    SubActivity.startActivity(mContext, Constants.PAY, PreferenceUtil.getCurrentSchoolName(), true, false);
                    break;
                default:
                    break;
            }
        }
    }
}
