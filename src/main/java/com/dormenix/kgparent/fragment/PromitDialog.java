/*
 * Shows a frameless full-screen overlay from dialog_promit and dismisses it when its root view is
 * tapped.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormenix.kgparent.R;

/**
 * description: 提示遮罩
 * A full-screen guide mask over the web page (postMessage "promptWindow"); a tap anywhere closes it.
 */
public class PromitDialog extends BaseDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the frameless style is in place before the dialog is created.
        setStyle(STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_promit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only root_view takes the click, so the overlay closes on any tap that reaches that view.
        view.findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Both dimensions match the parent, so the overlay covers the whole window and not
            // just its content size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
