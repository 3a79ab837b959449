/*
 * Shows the user's students as cards in a RecyclerView and routes taps on them to their handlers.
 * The list is passed in through the constructor, and a null list shows no cards. Tapping a card's
 * photo or name hands that student to the HeadClickListener. Tapping its edit label opens the edit
 * page in SubActivity and then notifies the EditClickListener. Each card's width is set when its
 * holder is created, from the item count at that moment.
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

import com.aliyun.video.common.utils.ScreenUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.bean.UserInfo;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.PreferenceUtil;

import java.util.List;

public class BabyManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context mContext;
  private EditClickListener clickListener;
  private HeadClickListener headClickListener;
  /**
   * Kept as the list passed to the constructor; the adapter has no setter, so changes must go
   * through that same list object.
   */
  private List<UserInfo.Student> studentList;

  public BabyManagerAdapter(Context context, EditClickListener listener,
      HeadClickListener headListener, List<UserInfo.Student> students) {
    mContext = context;
    clickListener = listener;
    headClickListener = headListener;
    studentList = students;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new VHItem(LayoutInflater.from(mContext)
        .inflate(R.layout.item_baby_manager, parent, false));
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof VHItem) {
      UserInfo.Student student = studentList.get(position);
      VHItem vhItem = (VHItem) holder;
      ImageView head = vhItem.headIV;
      // The photo and the name each get their own BabyChangeClick for the same student, so both
      // taps lead to headClick.
      head.setOnClickListener(new BabyChangeClick(student));
      // A student with an empty or null photo URL gets the default head image instead of a network
      // load.
      if (TextUtils.isEmpty(student.getPhotoUrl())) {
        head.setImageResource(R.drawable.default_child_head);
      } else {
        ImageLoadUtil.displayRound(mContext, head, student.getPhotoUrl(),
            R.drawable.default_child_head);
      }
      vhItem.nameTV.setText(student.getName());
      vhItem.nameTV.setOnClickListener(new BabyChangeClick(student));
      vhItem.editTV.setOnClickListener(new ItemClick(student));
    }
  }

  @Override public int getItemCount() {
    return studentList == null ? 0 : studentList.size();
  }

  private class VHItem extends RecyclerView.ViewHolder {
    private ImageView headIV;
    private TextView nameTV;
    private TextView editTV;

    /**
     * The width is set once, here; rebinding the holder for another position does not change it.
     */
    VHItem(View itemView) {
      super(itemView);
      // item width depends on how many students are shown
      int itemCount = getItemCount();
      if (itemCount > 3) {
        // Division happens before multiplying, so on a 1080 px screen this is 1080 / 34 = 31, then
        // 310 px, about 3.4 cards per screen width. With one student or none, the layout's own
        // width is kept.
        itemView.getLayoutParams().width = ScreenUtils.getWidth(mContext) / 34 * 10;
      } else if (itemCount == 3) {
        itemView.getLayoutParams().width = ScreenUtils.getWidth(mContext) / 3;
      } else if (itemCount == 2) {
        itemView.getLayoutParams().width = ScreenUtils.getWidth(mContext) / 2;
      }
      headIV = itemView.findViewById(R.id.head_iv);
      nameTV = itemView.findViewById(R.id.name_tv);
      editTV = itemView.findViewById(R.id.edit_tv);
    }
  }

  private class ItemClick implements View.OnClickListener {

    private UserInfo.Student student;

    ItemClick(UserInfo.Student stu) {
      this.student = stu;
    }

    @Override public void onClick(View v) {
      // The edit page always gets the student id in its URL. It gets the student object only when
      // this student is not the current one.
      if (TextUtils.equals(PreferenceUtil.getCurrentStudentId(), student.getId())) {
        SubActivity.startActivity4Student(mContext,
            String.format(Constants.MY_BABY_EDIT, student.getId()),
            mContext.getString(R.string.baby_manager), null);
      } else {
        SubActivity.startActivity4Student(mContext,
            String.format(Constants.MY_BABY_EDIT, student.getId()),
            mContext.getString(R.string.baby_manager), student);
      }
      // Runs after the activity start, so the listener is told after the edit page has been
      // requested.
      if (clickListener != null) {
        clickListener.editClick();
      }
    }
  }

  private class BabyChangeClick implements View.OnClickListener {

    private UserInfo.Student student;

    BabyChangeClick(UserInfo.Student student) {
      this.student = student;
    }

    @Override public void onClick(View v) {
      if (headClickListener != null) {
        headClickListener.headClick(student);
      }
    }
  }

  public interface EditClickListener {
    void editClick();
  }

  public interface HeadClickListener {
    void headClick(UserInfo.Student student);
  }
}
