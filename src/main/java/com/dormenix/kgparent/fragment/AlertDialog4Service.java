/*
 * Builds a single-button dialog from R.layout.dialog_service on top of BaseDialogFragment. The
 * host injects a ButtonClickListener through setCallback. The button first dismisses the dialog
 * and then calls the listener. onDestroy clears the reference, so a destroyed dialog cannot call
 * back into its host. The width is fixed in onStart, once the dialog's window exists.
 */
package com.dormenix.kgparent.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dormenix.kgparent.R;

/**
 * description: 服务停止提示
 * Shown when the server switches the service off. Its only button leaves the app through the
 * host's ButtonClickListener; the host makes it non-cancelable.
 */
public class AlertDialog4Service extends BaseDialogFragment {

    private ButtonClickListener mCallback;

    public interface ButtonClickListener {
        void onExitClick();
    }

    public void setCallback(ButtonClickListener callback) {
        this.mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the default dialog frame so the layout draws its own; the look
        // comes from R.style.updateDialog.
        setStyle(STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_service, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.exit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss, so a tap after the host has saved its state does not
                // throw; dismissing before the callback closes the dialog even if the listener
                // finishes the host.
                dismissAllowingStateLoss();
                // The listener is optional; with none set, the button only closes the dialog.
                if (mCallback != null) {
                    mCallback.onExitClick();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, and the window may be
        // missing; either case keeps the default size.
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // The width comes from the activity's display metrics: on a 1080-pixel-wide screen,
            // 1080 * 2 / 3 = 720, and integer division drops any remainder.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Two thirds of the screen width, like the other alerts.
            dialog.getWindow().setLayout(dm.widthPixels * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the fragment keeps no reference to its host's listener after destruction.
        mCallback = null;
    }
}
