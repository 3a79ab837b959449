/*
 * Shows a full-width reply box anchored to the bottom of the screen, whose send button hands the
 * trimmed text to a listener. getInstance stores the hint in the arguments Bundle. onCreate picks
 * a frameless bottom theme, onCreateDialog pins the window to the bottom and lets an outside touch
 * cancel it, and onResume widens it to the screen width. onViewCreated focuses the field, opens
 * the keyboard and wires both listeners. setSendClick has to be called before the user taps send,
 * or the text is dropped while the dialog still closes.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgparent.R;

public class EditDialog extends BaseDialogFragment {

    private Bundle bundle;
    private EditText mReplyET;
    private TextView mSendTV;
    /**
     * Optional; while it is null, a valid send only closes the dialog.
     */
    private OnSendClickListener mSendClick;

    /**
     * The hint travels in the fragment arguments, which the framework restores when the fragment
     * is recreated; a null msg leaves the field without a hint.
     */
    public static EditDialog getInstance(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("hint_msg", msg);
        EditDialog dialog = new EditDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getDialog() is only non-null after onCreateDialog has run, so the size is set here: the
        // width comes from the screen and the height wraps the inflated layout.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is the same Bundle that getArguments() returned, which a recreated dialog reads
        // again, so it is dropped, not cleared.
        bundle = null;
        mReplyET = null;
        mSendTV = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mReplyET = view.findViewById(R.id.reply_et);
        mReplyET.requestFocus();
        // ALWAYS_VISIBLE opens the soft keyboard when the window takes focus, so the user can type
        // straight into the field focused above.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mSendTV = view.findViewById(R.id.send_tv);
        bundle = getArguments();
        // Without arguments the hint and both listeners are skipped, so the send button never
        // reacts.
        if (bundle == null) {
            return;
        }
        mReplyET.setHint(bundle.getString("hint_msg"));
        mReplyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled while the field holds at least one character; whitespace alone
                // still enables it, which is why the click handler trims and checks again.
                if (s.length() > 0) {
                    mSendTV.setEnabled(true);
                } else {
                    mSendTV.setEnabled(false);
                }
            }
        });
        mSendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so "  hi " is sent as "hi", and input made only of spaces ends at
                // the empty-message toast with the dialog still open.
                String msg = mReplyET.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show(getContext(), R.string.msg_empty);
                } else {
                    if (mSendClick != null) {
                        mSendClick.onSendClick(msg);
                    }
                    // The dialog closes after the listener has run; the state-loss variant lets
                    // the dismiss go through even if the activity has already saved its state.
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public void setSendClick(OnSendClickListener sendClick) {
        mSendClick = sendClick;
    }

    public interface OnSendClickListener {
        void onSendClick(String msg);
    }
}
