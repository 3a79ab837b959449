/*
 * Single-button notice dialog fragment built by getInstance, which stores title, message and
 * button text as arguments. onViewCreated binds the views, wires the button and then fills the
 * texts, using string resources for an empty title or button label; onStart sizes the window to
 * two thirds of the screen width. The button dismisses the dialog and, if a CallbackContext was
 * set through setCallback, reports success to it. onDestroy drops the view references.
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
import android.widget.TextView;

import com.dormenix.kgparent.R;

import org.apache.cordova.CallbackContext;

/**
 * description: 一个按钮的弹窗
 */

public class AlertDialogOneBtn extends BaseDialogFragment {
    private TextView titleTV;
    private TextView msgTV;
    private TextView okTV;
    private CallbackContext callbackContext;
    private Bundle bundle;

    /**
     * Texts go in through setArguments and are read again if the fragment is recreated; the
     * CallbackContext is not among them and must be set separately through setCallback.
     */
    public static AlertDialogOneBtn getInstance(String title, String msg, String ok) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("ok", ok);
        AlertDialogOneBtn alertDialog = new AlertDialogOneBtn();
        alertDialog.setArguments(bundle);
        return alertDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_alert_one_btn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTV = view.findViewById(R.id.title_tv);
        msgTV = view.findViewById(R.id.message_tv);
        okTV = view.findViewById(R.id.ok_tv);

        // The listener is attached before the arguments check, so the button still dismisses the
        // dialog when there are no arguments.
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, allowing state loss so a tap after state saving does not throw,
                // then reports success only if a context was set.
                dismissAllowingStateLoss();
                if (callbackContext != null) {
                    callbackContext.success();
                }
            }
        });

        // Kept until onDestroy; without arguments the layout texts remain.
        bundle = getArguments();
        if (bundle == null) {
            return;
        }

        String title = bundle.getString("title");
        if (TextUtils.isEmpty(title)) {
            titleTV.setText(getString(R.string.tip));
        } else {
            titleTV.setText(title);
        }
        // No fallback for the message; a null msg leaves it empty.
        msgTV.setText(bundle.getString("msg"));
        String ok = bundle.getString("ok");
        if (TextUtils.isEmpty(ok)) {
            okTV.setText(getString(R.string.ok));
        } else {
            okTV.setText(ok);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dialog.getWindow() != null) {
                // Two thirds of the screen width with integer math, e.g. 720 px on a 1080 px
                // display; the height follows the content.
                dialog.getWindow().setLayout(dm.widthPixels * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void setCallback(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references; callbackContext stays set.
        titleTV = null;
        msgTV = null;
        okTV = null;

        // Same object as the fragment's arguments, which a recreated dialog reads again, so it is
        // dropped, not cleared.
        bundle = null;
    }
}
