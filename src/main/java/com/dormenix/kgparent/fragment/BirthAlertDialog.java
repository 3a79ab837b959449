/*
 * Centered dialog that greets the current child by name and shows the child's photo, both read
 * from preferences when the view is created. The static getInstance both builds and shows the
 * dialog, so callers get one that is already showing and must not call show again. Two controls
 * close it, and one of them first opens a SubActivity page. The width is set in onStart, once the
 * window exists.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dormenix.kgparent.R;
import com.dormenix.kgparent.activity.SubActivity;
import com.dormenix.kgparent.utils.Constants;
import com.dormenix.kgparent.utils.ImageLoadUtil;
import com.dormenix.kgparent.utils.PreferenceUtil;

/**
 * description: 生日提醒
 * Birthday greeting for the current child. "See the card" opens the birthday card page, the same
 * page as the cake icon on the home tab.
 */
public class BirthAlertDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Creates the dialog and shows it at once; HomeFragment decides how often (once a day).
     */
    public static BirthAlertDialog getInstance(FragmentManager manager) {
        BirthAlertDialog dialog = new BirthAlertDialog();
        // Shown with a null tag, so it cannot be found again by tag; calling getInstance twice
        // shows two dialogs.
        dialog.show(manager, null);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, so the layout draws its own card; the look comes from R.style.updateDialog.
        setStyle(STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_birth_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView headIV = view.findViewById(R.id.head_iv);
        TextView msgTV = view.findViewById(R.id.message_tv);
        view.findViewById(R.id.ok_tv).setOnClickListener(this);
        view.findViewById(R.id.close_iv).setOnClickListener(this);
        // The current child's name fills the format argument of R.string.birth_wish.
        msgTV.setText(getString(R.string.birth_wish, PreferenceUtil.getCurrentStudentName()));
        String photo = PreferenceUtil.getCurrentStudentPhoto();
        // With no stored photo, the bundled default head is shown directly. Otherwise
        // ImageLoadUtil loads the photo round and is given the same default drawable.
        if (TextUtils.isEmpty(photo)) {
            headIV.setImageResource(R.drawable.default_child_head);
        } else {
            ImageLoadUtil.displayRound(getContext(), headIV, photo, R.drawable.default_child_head);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Skipped when there is no dialog or window yet, which leaves the default size.
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Three quarters of the display width: a 1080-pixel-wide screen gives 1080 * 3 / 4 =
            // 810, and the height follows the content.
            dialog.getWindow().setLayout(dm.widthPixels * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                // The page is started before the dialog is dismissed, so getContext() is read
                // while the fragment is still attached; it receives the BIRTHDAY_CARD address and
                // the birth_card title.
                SubActivity.startActivity(getContext(), Constants.BIRTHDAY_CARD, getString(R.string.birth_card));
                dismissAllowingStateLoss();
                break;
            // The close icon only dismisses; any other id matches no case and does nothing.
            case R.id.close_iv:
                dismissAllowingStateLoss();
                break;
        }
    }
}
