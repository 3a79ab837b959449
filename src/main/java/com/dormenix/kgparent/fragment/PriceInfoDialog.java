/*
 * Shows a pricing tip in a frameless dialog that is 4/5 of the screen wide, with part of the text
 * tinted. Both buttons only close the dialog, and nothing is reported back to the caller.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dormenix.kgparent.R;

public class PriceInfoDialog extends BaseDialogFragment {

    private TextView msgTV;
    private SpannableStringBuilder spannableStringBuilder;
    private View mOkView;
    private View mCancelView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no frame, the updateDialog style alone sets the dialog's look.
        setStyle(STYLE_NO_FRAME , R.style.updateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_price_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCancelView = view.findViewById(R.id.cancel_tv);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allowing state loss lets the dialog close even after the host's state has been
                // saved, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        msgTV = view.findViewById(R.id.content_tv);
        spannableStringBuilder = new SpannableStringBuilder(getString(R.string.price_info_tip));
        // Tints the characters from index 9 up to but not including 13, which is four characters.
        // The tip string must be at least 13 characters long, or setSpan throws.
        // Exclusive-inclusive means text inserted right at index 13 would be tinted too.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color._FF7E00)), 9, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        msgTV.setText(spannableStringBuilder);

        mOkView = view.findViewById(R.id.ok_tv);
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager()
                         .getDefaultDisplay()
                         .getMetrics(dm);
            if (dialog.getWindow() != null) {
                dialog.getWindow()
                      .setLayout((dm.widthPixels * 4 / 5), ViewGroup.LayoutParams.WRAP_CONTENT);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOkView = null;
        mCancelView = null;
        msgTV = null;
        spannableStringBuilder = null;
    }

}
