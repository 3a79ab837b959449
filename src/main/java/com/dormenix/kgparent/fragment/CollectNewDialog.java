/*
 * Shows a small input dialog for naming a collection folder. getInstance puts the prefill name in
 * the arguments and the listener in a field. onViewCreated fills the input and wires the two
 * buttons. onClick either rejects a blank name with a toast or dismisses the dialog and hands the
 * trimmed name on. The window is sized in onStart, once the dialog exists.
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
import android.widget.EditText;

import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgparent.R;
import com.dormenix.kgparent.utils.OnCollectFolderClickListener;

/**
 * description: 新建收藏夹
 * Asks for a folder name, prefilled with the given one. OK with a non-blank name reports
 * (name, null, null) to the listener; creating the folder is the caller's part.
 */
public class CollectNewDialog extends BaseDialogFragment implements View.OnClickListener {

    private OnCollectFolderClickListener mItemClick;
    private EditText mNameET;

    /**
     * The listener lives only in this field, not in the arguments, so a dialog the system
     * recreates has none, and OK then just closes it.
     */
    public static CollectNewDialog getInstance(String name, OnCollectFolderClickListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        CollectNewDialog dialog = new CollectNewDialog();
        dialog.setArguments(bundle);
        dialog.mItemClick = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the frameless style to take
        // effect.
        setStyle(STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_collect_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNameET = view.findViewById(R.id.name_et);
        view.findViewById(R.id.ok_tv).setOnClickListener(this);
        view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("name"))) {
            mNameET.setText(bundle.getString("name"));
            // Puts the cursor after the prefilled text so typing appends to it.
            mNameET.setSelection(mNameET.length());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is three quarters of the screen: on a 1080-pixel-wide display that is 1080 * 3
            // / 4 = 810 pixels. Height follows the content.
            dialog.getWindow().setLayout(dm.widthPixels * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tv:
                // The input is trimmed, so text of only spaces counts as empty: the toast shows
                // and the dialog stays open.
                String name = mNameET.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(getContext(), R.string.collect_name_empty);
                    return;
                }
                // Dismissed before the callback runs. The state-loss variant avoids an exception
                // when the click lands after the host has saved its state.
                dismissAllowingStateLoss();
                if (mItemClick != null) {
                    mItemClick.onItemClick(name, null, null);
                }
                break;
            case R.id.cancel_tv:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mItemClick = null;
        mNameET = null;
    }
}
